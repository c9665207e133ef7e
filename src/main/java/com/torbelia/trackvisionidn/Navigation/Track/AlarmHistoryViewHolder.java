/*
 * Caches the five TextViews of one alarm history row, looked up once from the row view so a
 * RecyclerView adapter can bind plate number, date, description, and sent and completed times
 * without repeated lookups.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

public class AlarmHistoryViewHolder extends RecyclerView.ViewHolder {

    TextView aPlateNo;
    TextView aDate;
    TextView aDesc;
    TextView aSentDateTime;
    TextView aCompleteDateTime;

    public AlarmHistoryViewHolder(View v) {

        super(v);

        aPlateNo = v.findViewById(R.id.vehiclePlateNum);
        aDate = v.findViewById(R.id.dateTV);
        aDesc = v.findViewById(R.id.alarmDesc);
        aSentDateTime = v.findViewById(R.id.alarmSentTV);
        aCompleteDateTime = v.findViewById(R.id.alarmCompleteTV);
    }
}
