/*
 * Binds FuelConsumptionListDataModel items to dashboard_fuel_consumption_row views in a
 * RecyclerView. onCreateViewHolder inflates a row and wraps it in a FuelConsumptionListViewHolder.
 * onBindViewHolder copies the item at the given position into that holder's text views, formatting
 * fuel usage to three decimals. The adapter keeps the caller's list itself rather than a copy, so
 * its current size drives getItemCount.
 */
package com.torbelia.trackvisionidn.Navigation.Dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;
import java.util.Locale;

public class FuelConsumptionListAdapter extends RecyclerView.Adapter<FuelConsumptionListViewHolder> {

    private ArrayList<FuelConsumptionListDataModel> fuelConsumptionList;
    private Context mContext;

    public FuelConsumptionListAdapter(ArrayList<FuelConsumptionListDataModel> data, Context context) {
        fuelConsumptionList = data;
        mContext = context;
    }

    @Override
    public FuelConsumptionListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.dashboard_fuel_consumption_row, parent, false);
        FuelConsumptionListViewHolder vh = new FuelConsumptionListViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(FuelConsumptionListViewHolder holder, int position) {

        FuelConsumptionListDataModel currentItem = fuelConsumptionList.get(position);

        holder.vehicleNumber.setText(currentItem.vehiclePlateNum);
        holder.driverName.setText(currentItem.driverName);

        // fuelUsage must be non-null; an empty string blanks the field instead of being parsed,
        // and any other non-numeric text makes parseDouble throw NumberFormatException.
        if (!currentItem.fuelUsage.equals("")) {
            double distance = Double.parseDouble(currentItem.fuelUsage);
            // Example: "12.5" becomes "12.500"; the default locale picks the decimal mark, so
            // comma locales show "12,500".
            String distanceValue = String.format(Locale.getDefault(), "%.3f", distance);
            holder.fuelUsage.setText(distanceValue);
        } else {
            // Set explicitly because a recycled holder may still show the previous row's value.
            holder.fuelUsage.setText("");
        }

        holder.reportDate.setText(currentItem.reportDate);

    }

    @Override
    public int getItemCount() {
        return fuelConsumptionList.size();
    }

    public Object getItem(int i) {
        // Not an override; an index outside the list throws IndexOutOfBoundsException.
        return fuelConsumptionList.get(i);

    }

    @Override
    public long getItemId(int i) {
        return 0;

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

}
