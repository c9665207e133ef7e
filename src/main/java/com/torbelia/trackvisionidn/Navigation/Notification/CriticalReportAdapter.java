/*
 * Binds critical report rows, each a CriticalReportDataModel, into CriticalReportViewHolder views
 * inflated from the critical report row layout. The row's alert type key is turned into a
 * localized label, and its date-time and description text are shown as given.
 */
package com.torbelia.trackvisionidn.Navigation.Notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;

public class CriticalReportAdapter extends  RecyclerView.Adapter<CriticalReportViewHolder> {

    /**
     * The list is used as passed in, not copied, so changes made to it by the caller show after
     * the next notify call.
     */
    public ArrayList<CriticalReportDataModel> cList;
    /**
     * Used both to inflate rows and to look up label strings, so it must be set through the
     * two-argument constructor before any row is bound.
     */
    private Context mContext;

    public CriticalReportAdapter() {
    }

    public CriticalReportAdapter(ArrayList<CriticalReportDataModel> cList, Context mContext) {
        this.cList = cList;
        this.mContext = mContext;
    }

    @Override
    public CriticalReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.critical_report_row_layout, parent, false);
        return new CriticalReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CriticalReportViewHolder holder, int position) {
        final CriticalReportDataModel criticalReportDataModel = cList.get(position);

        // The seven known alert keys each map to their own string, e.g. "alert_power_cut" shows
        // R.string.alert_power_cut.
        switch (criticalReportDataModel.alertType) {
            case "alert_sos":
                holder.type.setText(mContext.getString(R.string.alert_sos));
                break;
            case "alert_geofence_prohibited_out":
                holder.type.setText(mContext.getString(R.string.alert_geofence_prohibited_out));
                break;
            case "alert_geofence_prohibited_in":
                holder.type.setText(mContext.getString(R.string.alert_geofence_prohibited_in));
                break;
            case "alert_geofence_overtime":
                holder.type.setText(mContext.getString(R.string.alert_geofence_overtime));
                break;
            case "alert_illegal_driving":
                holder.type.setText(mContext.getString(R.string.alert_illegal_driving));
                break;
            case "alert_power_cut":
                holder.type.setText(mContext.getString(R.string.alert_power_cut));
                break;
            case "alert_pto_trigger":
                holder.type.setText(mContext.getString(R.string.alert_pto_trigger));
                break;
            // Any other key, including an unrecognized one, is labelled with the low-fuel string.
            default:
                holder.type.setText(mContext.getString(R.string.alert_low_fuel));
                break;
        }

        holder.dateTime.setText(criticalReportDataModel.alertDateTime);
        holder.desc.setText(criticalReportDataModel.alertDesc);
    }

    @Override
    public int getItemCount() {
        // Returns 0 while no list is set, so the no-argument constructor gives an empty list on
        // screen.
        return cList != null ? cList.size() : 0;
    }

    /**
     * Returns the model at that position untyped; callers cast it back to CriticalReportDataModel.
     */
    public Object getItem(int position) {
        return cList.get(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

}
