/*
 * Binds each AlarmHistoryDataModel to an inflated alarm_history_row_layout row through
 * AlarmHistoryViewHolder. It keeps the list reference it is given rather than a copy, so changes
 * the activity makes to that list show after a notify call.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;

public class AlarmHistoryAdapter extends RecyclerView.Adapter<AlarmHistoryViewHolder> {

    private ArrayList<AlarmHistoryDataModel> historyList;
    private Context mContext;

    public AlarmHistoryAdapter(ArrayList<AlarmHistoryDataModel> historyList, Context mContext) {
        this.historyList = historyList;
        this.mContext = mContext;
    }

    @Override
    public AlarmHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.alarm_history_row_layout, parent, false);
        return new AlarmHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AlarmHistoryViewHolder holder, int position) {
        AlarmHistoryDataModel history = historyList.get(position);

        holder.aPlateNo.setText(history.plateNo);
        holder.aDesc.setText(history.type);
        // Removes every ".000" in the text; for example "08:15:30.000" becomes "08:15:30". The
        // sent and completed times are shown unchanged.
        holder.aDate.setText(history.date.replace(".000", ""));
        holder.aSentDateTime.setText(history.sentDate);
        holder.aCompleteDateTime.setText(history.completeDate);
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    /**
     * Returns the model as an Object and throws for a position outside the list.
     */
    public Object getItem(int position){
        return historyList.get(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public long getItemId(int id){
        return 0;
    }
}
