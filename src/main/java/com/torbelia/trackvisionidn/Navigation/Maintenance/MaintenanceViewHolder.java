/*
 * Holds the text views of one list row, looked up by id once when the row is created, so binding
 * needs no further lookups. It looks up two groups: maintenance-log fields, and fixed-maintenance
 * fields (a plate plus six date cells). findViewById returns null for any id missing from the
 * inflated layout, so callers should use only the fields their layout contains.
 */
package com.torbelia.trackvisionidn.Navigation.Maintenance;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

public class MaintenanceViewHolder extends RecyclerView.ViewHolder {
    public TextView type;
    public TextView date;
    public TextView cost;
    public TextView curr_mile;
    public TextView aff_mile;
    public TextView remaining_mile;
    public TextView desc;
    public TextView supplier;

    public TextView vehicleNumber;

    public TextView permit;
    public TextView roadTax;
    public TextView sgpRoadTax;
    public TextView puspakom;
    public TextView insurance;
    public TextView service;

    public MaintenanceViewHolder(View itemView) {
        super(itemView);
        // Log fields; MaintenanceFixedAdapter never reads these.
        type = itemView.findViewById(R.id.typeTV);
        date = itemView.findViewById(R.id.dateTV);
        cost = itemView.findViewById(R.id.costTV);
        curr_mile = itemView.findViewById(R.id.currentMileageTV);
        aff_mile = itemView.findViewById(R.id.affordableMileageTV);
        remaining_mile = itemView.findViewById(R.id.remainingMileageTV);
        desc = itemView.findViewById(R.id.descriptionTV);
        supplier = itemView.findViewById(R.id.supplierTV);

        //Fixed Maintenance
        vehicleNumber = itemView.findViewById(R.id.vehiclePlateNum);

        // The six date cells, in the order MaintenanceFixedAdapter uses to index its saved default
        // colours.
        permit = itemView.findViewById(R.id.vehicle_permit_tv);
        roadTax = itemView.findViewById(R.id.vehicle_roadTax_tv);
        sgpRoadTax = itemView.findViewById(R.id.vehicle_roadTax_sgp_tv);
        puspakom = itemView.findViewById(R.id.vehicle_puspakom_tv);
        insurance = itemView.findViewById(R.id.vehicle_insurance_tv);
        service = itemView.findViewById(R.id.vehicle_service_tv);
    }
}
