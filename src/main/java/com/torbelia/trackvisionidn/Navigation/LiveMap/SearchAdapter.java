/*
 * Backs a RecyclerView list of vehicles. Each row is inflated from vehicle_search_row_layout into
 * a SearchViewHolder and shows the plateNo of the matching VehicleLocationDataModel. Row taps go
 * through the static mListener. setOnRecyclerViewItemClickListener writes that listener and
 * SearchViewHolder reads it, so one listener is shared by every adapter instance. updateItems
 * replaces the whole list and redraws every row.
 */
package com.torbelia.trackvisionidn.Navigation.LiveMap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter<SearchViewHolder> {
    public interface ItemListener {
        void onItemClicked(View view, String item);
    }

    private ArrayList<VehicleLocationDataModel> searchList;
    private Context mContext;
    /**
     * Being static, this is shared by all SearchAdapter objects, and the last setter call replaces
     * it for all of them.
     */
    public static ItemListener mListener;

    public void setOnRecyclerViewItemClickListener(ItemListener listener) {
        SearchAdapter.mListener = listener;
    }

    /**
     * Leaves searchList null, so updateItems must run before getItemCount or binding is reached.
     */
    public SearchAdapter() {

    }

    public SearchAdapter(ArrayList<VehicleLocationDataModel> list, Context context) {
        this.searchList = list;
        this.mContext = context;
    }


    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vehicle_search_row_layout, viewGroup, false);
        SearchViewHolder svh = new SearchViewHolder(view);
        return svh;
    }

    @Override
    public void onBindViewHolder(SearchViewHolder searchViewHolder, int i) {
        // Reads the item by the holder's adapter position rather than by the i argument.
        VehicleLocationDataModel mList = searchList.get(searchViewHolder.getAdapterPosition());
        searchViewHolder.vehicleNumber.setText(mList.plateNo);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return searchList.size();
    }

    public Object getItem(int p) {
        return searchList.get(p);
    }

    /**
     * Copies newList into a fresh list, so later changes to the caller's list do not reach the
     * adapter. notifyDataSetChanged then rebinds every visible row.
     */
    public void updateItems(ArrayList<VehicleLocationDataModel> newList) {
        searchList = new ArrayList<>();
        searchList.addAll(newList);
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

}
