/*
 * Compares an old and a new list of vehicle rows for RecyclerView's DiffUtil. Two rows are the
 * same item when their deviceId values are equal. A matched row counts as unchanged when its
 * dateTime is equal, so only a different timestamp makes the adapter rebind it.
 */
package com.torbelia.trackvisionidn.DiffUtil;

import androidx.recyclerview.widget.DiffUtil;

import com.torbelia.trackvisionidn.Navigation.Track.VehicleListDataModel;

import java.util.List;

public class DiffUtilVehicle extends DiffUtil.Callback {
    private final List<VehicleListDataModel> mOldVehicleList;
    private final List<VehicleListDataModel> mNewVehicleList;

    public DiffUtilVehicle(List<VehicleListDataModel> oldVehicleList, List<VehicleListDataModel> newVehicleList) {
        this.mOldVehicleList = oldVehicleList;
        this.mNewVehicleList = newVehicleList;
    }

    @Override
    public int getOldListSize() {
        // A null list reports size zero, so DiffUtil never asks item questions about it or indexes
        // into it.
        return mOldVehicleList != null ? mOldVehicleList.size() : 0 ;
    }

    @Override
    public int getNewListSize() {
        return mNewVehicleList != null ? mNewVehicleList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return mOldVehicleList.get(oldItemPosition).deviceId.equals(mNewVehicleList.get(newItemPosition).deviceId);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return mOldVehicleList.get(oldItemPosition).dateTime.equals(mNewVehicleList.get(newItemPosition).dateTime);
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
