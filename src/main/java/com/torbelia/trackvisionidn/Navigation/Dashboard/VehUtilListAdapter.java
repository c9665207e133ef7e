/*
 * Shows each VehUtilDataModel of one utilization tab as a row of veh_util_row_layout: plate
 * number, driver, last report time and address, in list order. The list is held by reference, not
 * copied, so changes to it appear only after the owner notifies the adapter.
 */
package com.torbelia.trackvisionidn.Navigation.Dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;

/**
 * Binds the vehicles of one utilization tab. The tag is the tab's argument key: "ac" for active,
 * "in" for inactive.
 */
public class VehUtilListAdapter extends RecyclerView.Adapter<VehUtilListAdapter.VehUtilViewHolder> {

    private ArrayList<VehUtilDataModel> vehList;
    private Context mContext;

    public VehUtilListAdapter(ArrayList<VehUtilDataModel> data, Context context, String tag) {
        vehList = data;
        mContext = context;
    }

    @Override
    public VehUtilViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.veh_util_row_layout, parent, false);
        return new VehUtilViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VehUtilViewHolder holder, int position) {
        // position indexes vehList directly, so the list must not shrink without a notify call, or
        // get throws IndexOutOfBoundsException.
        VehUtilDataModel currentItem = vehList.get(position);

        holder.vehicleNumber.setText(currentItem.vehiclePlateNum);
        holder.driverName.setText(currentItem.driverName);
        holder.dateTime.setText(currentItem.dateTime);
        holder.address.setText(currentItem.address);
    }

    @Override
    public int getItemCount() {
        return vehList.size();
    }

    /**
     * Looks up the four row views of veh_util_row_layout once per holder.
     */
    static class VehUtilViewHolder extends RecyclerView.ViewHolder {
        TextView vehicleNumber;
        TextView driverName;
        TextView dateTime;
        TextView address;

        VehUtilViewHolder(View itemView) {
            super(itemView);
            // These ids must exist in veh_util_row_layout. A missing id leaves its field null, and
            // binding then fails on setText.
            vehicleNumber = itemView.findViewById(R.id.vehiclePlateNum);
            driverName = itemView.findViewById(R.id.driverName);
            dateTime = itemView.findViewById(R.id.dateTime);
            address = itemView.findViewById(R.id.address);
        }
    }
}
