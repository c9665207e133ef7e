/*
 * Holds direct references to the ten text fields of one refuel report row, so an adapter can fill
 * them without searching the view tree on each bind.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

class RefuelReportListViewHolder extends RecyclerView.ViewHolder {
    TextView rPlateNo;
    TextView rDate;
    TextView rBillRM;
    TextView rBillLiter;
    TextView rOdometer;
    TextView rPlusMinus;
    TextView rAutoRefuel;
    TextView rAutoRefuelRM;
    TextView rAccuracy;
    TextView rAddress;

    /**
     * Each lookup runs once per inflated row. An id missing from the inflated layout leaves its
     * field null, and that shows up only when a binder writes to it.
     */
    public RefuelReportListViewHolder(View view) {
        super(view);
        rPlateNo = view.findViewById(R.id.vehiclePlateNum);
        rDate = view.findViewById(R.id.dateTV);
        rBillRM = view.findViewById(R.id.billRMTV);
        rBillLiter = view.findViewById(R.id.billLiterTV);
        rOdometer = view.findViewById(R.id.odometerTV);
        rPlusMinus = view.findViewById(R.id.plusMinusTV);
        rAutoRefuel = view.findViewById(R.id.autoRefuelTV);
        rAutoRefuelRM = view.findViewById(R.id.autoRefuelRMTV);
        rAccuracy = view.findViewById(R.id.accuracyTV);
        rAddress = view.findViewById(R.id.addressTV);
    }
}
