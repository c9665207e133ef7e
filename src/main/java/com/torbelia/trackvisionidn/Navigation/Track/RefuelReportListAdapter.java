/*
 * Binds RefuelReportDataModel rows to refuel_report_row_layout views in a RecyclerView. Each field
 * goes to a view in the holder, and an address with a url is underlined and forwards taps to a
 * static ItemListener with the row's current position. The activity registers that listener once
 * and, through getItem, maps the position back to the model.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;

class RefuelReportListAdapter extends RecyclerView.Adapter<RefuelReportListViewHolder> {
    private ArrayList<RefuelReportDataModel> refuelList;
    private Context mContext;
    /**
     * Static, so one listener set on any instance serves every adapter built later.
     */
    public static ItemListener mListener;

    public RefuelReportListAdapter() {

    }

    public interface ItemListener {
        void onItemClicked(View view, int position);
    }

    public void setOnRecyclerViewItemClickListener(ItemListener itemListener) {
        mListener = itemListener;
    }

    /**
     * Keeps a reference to the list; items the caller clears disappear on the next notify.
     */
    public RefuelReportListAdapter(ArrayList<RefuelReportDataModel> refuelList, Context mContext) {
        this.refuelList = refuelList;
        this.mContext = mContext;
    }

    @Override
    public RefuelReportListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates through the stored context, so only this constructor gives a working adapter.
        View v = LayoutInflater.from(mContext).inflate(R.layout.refuel_report_row_layout, parent, false);
        return new RefuelReportListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RefuelReportListViewHolder holder, int position) {
        // Every row sets all ten fields, so a recycled holder never shows values from an earlier
        // row.
        RefuelReportDataModel refuelModel = refuelList.get(position);

        holder.rPlateNo.setText(refuelModel.plateNo);
        holder.rDate.setText(refuelModel.dateTime);
        holder.rBillRM.setText(refuelModel.billRM);
        holder.rBillLiter.setText(refuelModel.billLiter);
        holder.rOdometer.setText(refuelModel.odometer);
        holder.rPlusMinus.setText(refuelModel.plusMinus);
        holder.rAutoRefuel.setText(refuelModel.autoRefuel);
        holder.rAutoRefuelRM.setText(refuelModel.autoRefuelRM);
        holder.rAccuracy.setText(refuelModel.accuracy);
        holder.rAddress.setText(refuelModel.address);

        // Recycled holders may have been linked rows, so the else branch clears the underline and
        // the click listener.
        if (refuelModel.url != null) {
            holder.rAddress.setPaintFlags(holder.rAddress.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            holder.rAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not captured at bind time, so it stays
                    // right after items move.
                    mListener.onItemClicked(holder.rAddress, holder.getAdapterPosition());
                }
            });
        } else {
            holder.rAddress.setPaintFlags(holder.rAddress.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            holder.rAddress.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return refuelList.size();
    }

    public Object getItem(int position) {
        return refuelList.get(position);
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
