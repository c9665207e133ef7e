/*
 * Finds the row's five text views once, when the holder is created. The adapter can then rebind
 * data on each reuse without searching the view tree again.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

public class PTOLogViewHolder extends RecyclerView.ViewHolder{
        //view holder pattern
        public TextView status, duration, location, dateTime, endDateTime;

        public PTOLogViewHolder(View view) {
            super(view);

            // Each cast assumes the id names a TextView in the row layout. The location field is
            // bound to the address view.
            status = (TextView) view.findViewById(R.id.statusTV);
            dateTime = (TextView) view.findViewById(R.id.dateTimeTV);
            endDateTime = (TextView) view.findViewById(R.id.endTimeTV);
            duration = (TextView) view.findViewById(R.id.durationTV);
            location = (TextView) view.findViewById(R.id.addressTV);
        }
}
