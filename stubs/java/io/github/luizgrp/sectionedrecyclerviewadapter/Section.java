/*
 * Stand-in for SectionedRecyclerViewAdapter's Section (io.github.luizgrp.sectionedrecyclerviewadapter,
 * old 1.x API). The library is not served by any registry here; only what the app's section
 * (HeaderSectionVehicleDetail) uses is kept.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A group of item rows under one header row. The section names the layouts of its header and of
 * its items, makes view holders for the inflated views and binds them.
 */
public abstract class Section {

    /**
     * @param headerResourceId layout of the header row
     * @param itemResourceId layout of each item row
     */
    public Section(int headerResourceId, int itemResourceId) {
    }

    /**
     * Number of item rows, not counting the header.
     */
    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    /**
     * @param position the item's position within this section, from 0
     */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder getHeaderViewHolder(View view);

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder);
}
