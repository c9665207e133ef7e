/*
 * Backs the More menu's RecyclerView with a list of MoreDataModel rows, each an icon and a label.
 * The list starts empty and grows only through addItem. onBindViewHolder copies a row's text and
 * image resource into MoreViewHolder.
 */
package com.torbelia.trackvisionidn.Navigation.MoreItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;

public class MoreAdapter extends RecyclerView.Adapter<MoreViewHolder> {
    /**
     * Built empty at construction, so getItemCount is zero until the fragment adds rows.
     */
    private ArrayList<MoreDataModel> moreList = new ArrayList<>();
    private Context mContext;

    public MoreAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Returns the row at that position and throws if it is out of range.
     */
    public Object getItem(int position){
        return moreList.get(position);
    }

    @Override
    public MoreViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View mView = inflater.inflate(R.layout.fragment_more_list_row, viewGroup, false);

        return new MoreViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(MoreViewHolder holder, int position) {
        MoreDataModel moreItem = moreList.get(position);

        holder.textValue.setText(moreItem.getRowText());
        holder.imageView.setImageResource(moreItem.getRowImage());
    }

    @Override
    public int getItemCount() {
        return moreList.size();
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Each add refreshes the whole list, so adding ten rows triggers ten full refreshes.
     */
    public void addItem(MoreDataModel itemObj) {
        this.moreList.add(itemObj);
        notifyDataSetChanged();
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
}
