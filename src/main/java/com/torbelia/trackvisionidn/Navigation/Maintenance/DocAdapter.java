/*
 * ListView adapter over MaintenanceDataModel items. Each row of documentation_log_row_layout shows
 * an item's dateType and dateTV. The view-holder pattern is used: the two TextView lookups are
 * stored in the row's tag when the row is first inflated and read back when the row is recycled.
 * Item ids are list positions.
 */
package com.torbelia.trackvisionidn.Navigation.Maintenance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;

public class DocAdapter extends BaseAdapter {
    /**
     * Holds the caller's list itself, not a copy, so rows reflect changes made to it once the
     * ListView redraws.
     */
    private ArrayList<MaintenanceDataModel> list;
    private final Context activity;

    public DocAdapter(Context context, ArrayList<MaintenanceDataModel> list) {
        this.list = list;
        this.activity = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its text views are looked up once. A recycled row takes them
        // from its tag instead.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.documentation_log_row_layout, parent, false);
            holder.dateType = convertView.findViewById(R.id.dateType);
            holder.date = convertView.findViewById(R.id.dateTV);
            convertView.setTag(holder);
        } else {
            // Only rows inflated by this adapter carry a ViewHolder tag, so any other convertView
            // would fail this cast.
            holder = (ViewHolder) convertView.getTag();
        }
        MaintenanceDataModel mList = list.get(position);
        holder.dateType.setText(mList.dateType);
        holder.date.setText(mList.dateTV);
        return convertView;
    }

}
