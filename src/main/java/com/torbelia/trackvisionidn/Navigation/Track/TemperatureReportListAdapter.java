/*
 * Binds each TempChartDataModel in the supplied list to one temperature report row, turning the
 * raw text into display strings and showing "-" for any null field. Use the two-argument
 * constructor before the adapter is attached, because inflation uses the stored Context and
 * counting uses the list.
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

public class TemperatureReportListAdapter extends RecyclerView.Adapter<TemperatureReportListViewHolder> {
    private ArrayList<TempChartDataModel> tempList;
    private Context mContext;

    public TemperatureReportListAdapter() {
    }

    public TemperatureReportListAdapter(ArrayList<TempChartDataModel> tempList1,
                                        Context context){

        tempList = tempList1;
        mContext = context;
    }

    @NonNull
    @Override
    public TemperatureReportListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the row's layout params apply.
        View view = LayoutInflater.from(mContext).inflate(R.layout.temperature_report_row_layout, parent, false);
        return new TemperatureReportListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TemperatureReportListViewHolder holder, int position) {
        TempChartDataModel tempChartDataModel = tempList.get(position);

        if (tempChartDataModel.dateTime != null) {
            holder.dateTime.setText(tempChartDataModel.dateTime);
        } else
            holder.dateTime.setText("-");

        if (tempChartDataModel.ignition) {
            holder.ignition.setText("On");
        } else
            holder.ignition.setText("Off");

        if (tempChartDataModel.odometer != null) {
            // The odometer text is divided by 1000 and rounded, so "12345" becomes 12 KM and
            // "12500" becomes 13 KM.
            double distance = Double.parseDouble(tempChartDataModel.odometer);
            holder.odometer.setText(Math.round(distance / 1000.0) + " KM");
        } else
            holder.odometer.setText("-");

        if (tempChartDataModel.speed != null) {
            holder.speed.setText(tempChartDataModel.speed + " KM/H");
        } else
            holder.speed.setText("-");

        if (tempChartDataModel.temperature != null) {
            // A scale of 10 keeps one decimal: "23.46" gives round(234.6) = 235, then 23.5 °C.
            // Values "0" and "255" are shown as they are here, while the chart drops them.
            double scale = Math.pow(10, 1);
            holder.temp.setText(Math.round(Double.parseDouble(tempChartDataModel.temperature) * scale) / scale + " °C");
        } else
            holder.temp.setText("-");

        if (tempChartDataModel.temperature2 != null) {
            double scale = Math.pow(10, 1);
            holder.temp2.setText(Math.round(Double.parseDouble(tempChartDataModel.temperature2) * scale) / scale + " °C");
        } else
            holder.temp2.setText("-");
    }

    @Override
    public int getItemCount() {
        return tempList.size();
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    /**
     * Returns the model at that position, typed as Object.
     */
    public Object getItem(int position) {
        return tempList.get(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

}
