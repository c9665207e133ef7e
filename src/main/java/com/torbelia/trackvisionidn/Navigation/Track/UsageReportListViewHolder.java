/*
 * Holds the four text views of one usage report row, found once when the row is inflated so each
 * bind can set their text without searching the layout again.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

class UsageReportListViewHolder extends RecyclerView.ViewHolder {
    public TextView startTime, duration, status, address;

    public UsageReportListViewHolder(View v) {
        super(v);

        status = (TextView) v.findViewById(R.id.statusTV);
        startTime = (TextView) v.findViewById(R.id.dateTimeTV);
        duration = (TextView) v.findViewById(R.id.durationTV);
        address = (TextView) v.findViewById(R.id.addressTV);

    }
}
