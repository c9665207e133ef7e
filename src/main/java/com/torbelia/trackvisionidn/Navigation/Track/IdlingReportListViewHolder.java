/*
 * Looks up and keeps the views of one idling report row for IdlingReportListAdapter to fill.
 * Besides the five text views for plate, start, end, idle duration and address, it also holds a
 * button and a relative layout, found by the btnStop and progressRL ids.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

class IdlingReportListViewHolder extends RecyclerView.ViewHolder {

    public TextView plateNo,startTime,endTime,idleDuration,location;
    public AppCompatButton stopBtn;
    public RelativeLayout pRL;


    public IdlingReportListViewHolder(@NonNull View view) {
        super(view);

        plateNo = view.findViewById(R.id.plateNumTV);
        startTime = view.findViewById(R.id.startTimeTV);
        endTime = view.findViewById(R.id.endTimeTV);
        idleDuration = view.findViewById(R.id.durationIdleTV);
        location = view.findViewById(R.id.addressTV);
        stopBtn = view.findViewById(R.id.btnStop);
        pRL = view.findViewById(R.id.progressRL);
    }
}
