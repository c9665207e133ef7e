/*
 * Fills a RecyclerView with one row per TyreMaintenanceDataModel, using
 * TyreMaintenanceListViewHolder to reach the row's ten text views. onCreateViewHolder inflates a
 * row and records the tpms cell's inflated colours. onBindViewHolder writes a record's strings
 * into the row, then colours the tpms cell from its value. Rows are recycled, so every bind sets
 * the colour again, including a reset to the recorded default.
 */
package com.torbelia.trackvisionidn.Navigation.Maintenance;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;

public class TyreMaintenanceListAdapter extends RecyclerView.Adapter<TyreMaintenanceListViewHolder> {

    public ArrayList<TyreMaintenanceDataModel> tyreList;
    private Context mContext;
    // Text colours of the tpms cell as inflated, before any binding changed them.
    private ColorStateList tpmsDefaultColors;

    public TyreMaintenanceListAdapter() {

    }

    /**
     * Keeps the caller's list object itself rather than a copy.
     */
    public TyreMaintenanceListAdapter(ArrayList<TyreMaintenanceDataModel> tyreList, Context mContext) {
        this.tyreList = tyreList;
        this.mContext = mContext;
    }

    /**
     * Returns the record at that position and throws if the position is outside the list.
     */
    public Object getItem(int position) {
        return tyreList.get(position);
    }

    @Override
    public TyreMaintenanceListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View mView = inflater.inflate(R.layout.tyre_maintenance_row_layout, viewGroup, false);

        TyreMaintenanceListViewHolder holder = new TyreMaintenanceListViewHolder(mView);
        // Read from a freshly inflated row before any bind has recoloured it, so the value is the
        // layout's own colour.
        tpmsDefaultColors = holder.tpms.getTextColors();
        return holder;
    }

    @Override
    public void onBindViewHolder(TyreMaintenanceListViewHolder holder, int position) {
        // The position comes from RecyclerView and lies below getItemCount, so get does not go out
        // of range.
        TyreMaintenanceDataModel tyreItem = tyreList.get(position);

        holder.tyreNo.setText(tyreItem.tyreNo);
        holder.date.setText(tyreItem.date);
        holder.initHealth.setText(tyreItem.initHealth);
        holder.usedMile.setText(tyreItem.usedMile);
        holder.affordMile.setText(tyreItem.affordMile);
        holder.curHealth.setText(tyreItem.currentHealth);
        holder.type.setText(tyreItem.type);
        holder.cost.setText(tyreItem.cost);
        holder.remark.setText(tyreItem.remark);
        holder.tpms.setText(tyreItem.tpms);

        // tpms must be non-null because equals is called on it. Any value other than "On" or "Off"
        // restores the cell's default color.
        if (tyreItem.tpms.equals("On"))
        {
            holder.tpms.setTextColor(Color.parseColor("#de962b"));
        }
        else if (tyreItem.tpms.equals("Off"))
        {
            holder.tpms.setTextColor(Color.parseColor("#3787de"));
        }
        else
        {
            // Needed because holders are reused: a row that last showed "On" in orange would keep
            // that colour for a blank or other value.
            holder.tpms.setTextColor(tpmsDefaultColors);
        }
    }

    @Override
    public int getItemCount() {
        // An adapter made with the no-argument constructor has a null list and reports zero rows
        // instead of failing.
        return tyreList != null ? tyreList.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
