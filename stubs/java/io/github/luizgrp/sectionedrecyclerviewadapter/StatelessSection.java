/*
 * Stand-in for SectionedRecyclerViewAdapter's StatelessSection
 * (io.github.luizgrp.sectionedrecyclerviewadapter, old 1.x API with the (header layout, item
 * layout) constructor). The library is not served by any registry here.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

/**
 * A section whose rows have no loading or failed states: always a header and its items.
 */
public abstract class StatelessSection extends Section {

    /**
     * @param headerResourceId layout of the header row
     * @param itemResourceId layout of each item row
     */
    public StatelessSection(int headerResourceId, int itemResourceId) {
        super(headerResourceId, itemResourceId);
    }
}
