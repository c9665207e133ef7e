/*
 * Caches the plate TextView of one playback list row so binding does not look it up again.
 */
package com.torbelia.trackvisionidn.Navigation.Playback;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

public class VehiclePlaybackViewHolder extends RecyclerView.ViewHolder {

    public TextView vehicleNumber;

    public VehiclePlaybackViewHolder(View playbackCardView) {
        super(playbackCardView);

        // The row layout must contain a view with id vehiclePlateNum.
        vehicleNumber = playbackCardView.findViewById(R.id.vehiclePlateNum);


    }
}
