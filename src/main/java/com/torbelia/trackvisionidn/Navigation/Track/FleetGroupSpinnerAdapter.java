/*
 * Feeds a spinner from a list of group names. The open drop-down inflates and recycles
 * dashboard_spinner_row, while the closed spinner shows a new right-aligned, white, 15sp TextView
 * built on each call.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;

public class FleetGroupSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private final Context activity;
    private ArrayList<String> grp;

    public FleetGroupSpinnerAdapter(Context context, ArrayList<String> asr) {

        this.grp = asr;
        activity = context;
    }

    public int getCount() {
        return grp.size();
    }

    public Object getItem(int i) {
        return grp.get(i);
    }

    /**
     * The position is returned as the id.
     */
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // Inflated only when no recycled row is offered; otherwise only its text is replaced.
        if (convertView == null) {

            convertView = LayoutInflater.from(activity).inflate(R.layout.dashboard_spinner_row, parent, false);

        }

        TextView days = convertView.findViewById(R.id.spinner_days);

        days.setText(grp.get(position));

        return convertView;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {

        // Nothing is recycled here: the passed view is ignored and a fresh TextView is made each
        // time.
        TextView txt = new TextView(activity);
        txt.setGravity(Gravity.END);
        txt.setTextSize(15);
        txt.setText(grp.get(i));
        txt.setTextColor(Color.WHITE);
        return txt;
    }
}
