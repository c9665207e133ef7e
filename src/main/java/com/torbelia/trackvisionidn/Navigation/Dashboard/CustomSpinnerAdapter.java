/*
 * Backs a spinner with a fixed string array. The drop-down rows are inflated from
 * dashboard_spinner_row and reused when recycled. The closed spinner instead shows a newly built,
 * end-aligned white TextView for the selected item. Both views read the text from the same array
 * by position.
 */
package com.torbelia.trackvisionidn.Navigation.Dashboard;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.torbelia.trackvisionidn.R;

public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private String[] items;
    private final Context activity;

    public CustomSpinnerAdapter(Context activity, String[] items) {
        this.items = items;
        this.activity = activity;
    }


    public int getCount() {
        // The array must be non-null, and the spinner shows exactly as many entries as it holds.
        return items.length;
    }

    public Object getItem(int position) {
        return items[position];
    }

    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as is, so inflation happens only for rows the spinner has not
        // created yet.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.dashboard_spinner_row, parent, false);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.spinner_days);
        tv.setText(items[position]);
        return convertView;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        // The passed-in view is ignored, so a new TextView is built on every call.
        TextView txt = new TextView(activity);
        txt.setGravity(Gravity.END);
        txt.setTextSize(15);
        txt.setText(items[i]);
        // ARGB value, opaque white; the size set above is 15 scaled pixels.
        txt.setTextColor(0xFFFFFFFF);
        return txt;
    }

}
