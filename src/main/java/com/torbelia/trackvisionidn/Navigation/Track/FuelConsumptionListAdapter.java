/*
 * Feeds a RecyclerView with one row per FuelReportDataModel, inflating
 * fuel_consumption_chart_row_layout and filling in the odometer, refuel amount, date-time and
 * address text. Numeric fields are parsed from strings and rounded to one decimal place, and any
 * null field shows "N/A".
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;

public class FuelConsumptionListAdapter extends RecyclerView.Adapter<FuelConsumptionListViewHolder> {
    private ArrayList<FuelReportDataModel> reportList;
    private Context mContext;

    // Constructor of the class
    public FuelConsumptionListAdapter(ArrayList<FuelReportDataModel> reportList, Context mContext) {
        this.reportList = reportList;
        this.mContext = mContext;
    }

    // get the size of the list
    @Override
    public int getItemCount() {
        // reportList must be non-null. The adapter keeps the caller's list reference, so later
        // changes to that list appear only after a notify call.
        return reportList.size();
    }

    // get the specific item according to its position
    public Object getItem(int position) {
        return reportList.get(position);
    }

    // every row has the id 0
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    // specify the row layout file for each row
    @NonNull
    @Override
    public FuelConsumptionListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(mContext).inflate(R.layout.fuel_consumption_chart_row_layout, parent, false);
        return new FuelConsumptionListViewHolder(listItem);
    }

    // load data in each row element
    @Override
    public void onBindViewHolder(@NonNull FuelConsumptionListViewHolder holder, final int position) {
        // Every view gets text in both branches, so a recycled holder never keeps the previous
        // row's value.
        FuelReportDataModel reportData = reportList.get(position);

        //set odometer
        if (reportData.rOdometer != null) {
            // The odometer value is divided by 1000 and rounded to one decimal. For example,
            // "12345" gives 12.345; times 10 is 123.45, Math.round gives 123, and divided by 10 it
            // shows as "12.3km". Non-numeric text makes parseDouble throw.
            double roundOff = Math.pow(10, 1);
            holder.odometer.setText(String.valueOf((
                    (double) Math.round((Double.parseDouble(reportData.rOdometer) / 1000) * roundOff)) / roundOff + "km"));
        } else holder.odometer.setText("N/A");

        //set refuel amount
        if (reportData.rFuelAmount != null) {
            // For example, "40.26" times 10 is 402.6, which rounds to 403 and then becomes 40.3,
            // shown as "40.3L".
            double roundOff = Math.pow(10, 1);
            holder.refuel.setText(String.valueOf((
                    (double) Math.round((Double.parseDouble(reportData.rFuelAmount)) * roundOff)) / roundOff + "L"));
        } else holder.refuel.setText("N/A");

        //set date & time
        if (reportData.rDateTime != null) {
            holder.dateTime.setText(reportData.rDateTime);
        } else holder.dateTime.setText("N/A");

        //set location
        if (reportData.rAddress != null) {
            holder.location.setText(reportData.rAddress);
        } else holder.location.setText("N/A");
    }
}
