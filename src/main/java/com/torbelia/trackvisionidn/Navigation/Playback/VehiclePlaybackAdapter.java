/*
 * Binds VehiclePlaybackDataModel rows to playback_vehicle_list_row views, showing only the plate.
 * The adapter first holds the caller's list object and, after updateItems, its own copy; getItem
 * and getItemCount then read that copy.
 */
package com.torbelia.trackvisionidn.Navigation.Playback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;

public class VehiclePlaybackAdapter extends RecyclerView.Adapter<VehiclePlaybackViewHolder> {

    private ArrayList<VehiclePlaybackDataModel> vehiclePlaybackList;
    private Context mContext;

    public VehiclePlaybackAdapter(ArrayList<VehiclePlaybackDataModel> vehiclePlaybackList, Context context) {
        this.vehiclePlaybackList = vehiclePlaybackList;
        mContext = context;
    }

    @Override
    public VehiclePlaybackViewHolder onCreateViewHolder(ViewGroup parent, int viewReplay) {

        LayoutInflater vehicleInflater = LayoutInflater.from(mContext);
        // attachToRoot is false so the RecyclerView adds the row itself while the parent still
        // supplies layout params.
        View vehicleView = vehicleInflater.inflate(R.layout.playback_vehicle_list_row, parent, false);
        return new VehiclePlaybackViewHolder(vehicleView);
    }

    @Override
    public void onBindViewHolder(VehiclePlaybackViewHolder holder, int position) {

        VehiclePlaybackDataModel vehiclePlaybackDataModel = vehiclePlaybackList.get(position);
        holder.vehicleNumber.setText(vehiclePlaybackDataModel.vehiclePlate);

    }

    @Override
    public int getItemCount() {
        return vehiclePlaybackList.size();
    }

    public Object getItem(int position) {

        // Positions index the adapter's current list, which is the filtered copy after a search.
        return vehiclePlaybackList.get(position);
    }

    public void updateItems(ArrayList<VehiclePlaybackDataModel> vehicleList) {
        // A fresh list is made and filled, so later changes to the passed list, such as the
        // fragment clearing vehicleList, no longer reach the adapter.
        vehiclePlaybackList = new ArrayList<>();
        vehiclePlaybackList.addAll(vehicleList);
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
