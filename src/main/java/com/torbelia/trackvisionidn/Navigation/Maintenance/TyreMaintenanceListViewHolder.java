/*
 * Looks up the ten text views of a tyre maintenance row once, when the holder is created.
 * TyreMaintenanceListAdapter then writes into these public fields on each bind, with no further
 * view searches. Each field is tied to one view id in the row layout.
 */
package com.torbelia.trackvisionidn.Navigation.Maintenance;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

public class TyreMaintenanceListViewHolder extends RecyclerView.ViewHolder {
    /**
     * curHealth shows the model's currentHealth field, and tpms is assigned before remark in the
     * constructor.
     */
    public TextView tyreNo, date, initHealth, usedMile, affordMile, curHealth, type, cost, remark, tpms;

    public TyreMaintenanceListViewHolder(View itemView) {
        super(itemView);

        tyreNo = itemView.findViewById(R.id.tyreNumberTV);
        date = itemView.findViewById(R.id.dateTV);
        initHealth = itemView.findViewById(R.id.initialHealthTV);
        usedMile = itemView.findViewById(R.id.usedMileageTV);
        affordMile = itemView.findViewById(R.id.affordMileageTV);
        curHealth = itemView.findViewById(R.id.curHealthTV);
        type = itemView.findViewById(R.id.typeTV);
        cost = itemView.findViewById(R.id.costTV);
        tpms = itemView.findViewById(R.id.tpmsTV);
        remark = itemView.findViewById(R.id.remarkTV);
    }

}
