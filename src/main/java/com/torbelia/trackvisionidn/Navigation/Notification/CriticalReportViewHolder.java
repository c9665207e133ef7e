/*
 * Looks up the three text views of a critical report row once, when the row is created, so
 * CriticalReportAdapter can set the alert type, date-time and description on each bind without
 * searching the view again.
 */
package com.torbelia.trackvisionidn.Navigation.Notification;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

public class CriticalReportViewHolder extends RecyclerView.ViewHolder {

    public TextView type, dateTime, desc;

    public CriticalReportViewHolder(View view) {
        super(view);

        this.type = (TextView) view.findViewById(R.id.typeTV);
        this.dateTime = (TextView) view.findViewById(R.id.dateTimeTV);
        this.desc = (TextView) view.findViewById(R.id.descTV);
    }

}
