/*
 * Spinner adapter over a list of VehicleDataModel that shows each vehicle's vehiclePlate. The
 * closed spinner calls getView, which builds a new centred black TextView with a down-arrow icon
 * on every call. The open dropdown calls getDropDownView, which inflates dashboard_spinner_row and
 * reuses recycled views. Item ids are simply list positions.
 */
package com.torbelia.trackvisionidn.Navigation.Maintenance;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.torbelia.trackvisionidn.Navigation.Vehicle.VehicleDataModel;
import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;

public class CustomMSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    private ArrayList<VehicleDataModel> vehicleList;
    private final Context activity;

    public CustomMSpinnerAdapter(Context context, ArrayList<VehicleDataModel> list){
        this.vehicleList = list;
        this.activity = context;
    }
    @Override
    public int getCount() {
       return vehicleList.size();
    }

    @Override
    public Object getItem(int position) {
        return vehicleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it names a vehicle only while the list stays unchanged.
        return position;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row to reuse; both paths then set the plate
        // text.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.dashboard_spinner_row, parent, false);
        }
        TextView txtView = convertView.findViewById(R.id.spinner_days);
        txtView.setText(vehicleList.get(position).vehiclePlate);


        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call allocates a new TextView.
        TextView txtView = new TextView(activity);
        txtView.setGravity(Gravity.CENTER);
        // setPadding takes pixels, while setTextSize(16) is read as scaled sp units.
        txtView.setPadding(16, 16, 16, 16);
        txtView.setTextSize(16);
        // The third argument is the right-hand drawable, which puts the arrow after the plate
        // text.
        txtView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down, 0);


        txtView.setText(vehicleList.get(position).vehiclePlate);
        txtView.setTextColor(Color.parseColor("#000000"));
        return txtView;
    }
}
