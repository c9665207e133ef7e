/*
 * Lists vehicles by device id and binds each row from two shared global lists.
 * GlobalVariable.globalFleetList decides whether the call icon shows, and
 * GlobalVariable.globalTrackingList supplies the plate number and the idle or parking duration
 * label. The statusType string fixed at construction ("idling", "parking" or anything else)
 * selects which label and icon appear. Row taps and call-icon taps are passed to the ItemListener
 * as adapter positions.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;
import java.util.List;

public class CustomArrayAdapter extends ArrayAdapter<String> {

    private ItemListener mListener;
    private Context mContext;
    private List<String> deviceIdList = new ArrayList<>();

    /**
     * getView compares this with "idling" and "parking"; any other value hides the status label.
     */
    private String statusType;

    public CustomArrayAdapter(ItemListener listener, Context context, List<String> list, String statusType) {

        super(context, 0, list);

        mListener = listener;
        mContext = context;
        deviceIdList = list;
        this.statusType = statusType;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.vehicle_tracking_status_row_layout, parent, false);
            TextView newIdleTV = convertView.findViewById(R.id.idleTV);
            // The label's original colours are saved in its tag only when the row is first
            // inflated, so a recycled row that was turned red can be restored to them later.
            newIdleTV.setTag(newIdleTV.getTextColors());
        }

        TextView plateNoTV = convertView.findViewById(R.id.plateNo);
        TextView idleTV = convertView.findViewById(R.id.idleTV);
        ImageView callIV = convertView.findViewById(R.id.call);

        String mid = deviceIdList.get(position);

        if (GlobalVariable.globalFleetList != null && GlobalVariable.globalFleetList.size() > 0) {

            for (VehicleFleetGroupDataModel vehicle : GlobalVariable.globalFleetList) {

                // For a matching fleet entry, the call icon is visible only in idling mode and
                // invisible in every other mode.
                if (mid.equals(vehicle.deviceId)) {

                    if (statusType.equals("idling")) {

                        callIV.setVisibility(View.VISIBLE);

                    } else {
                        callIV.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }


        // Listeners are set on every bind so that a recycled row reports its current position
        // rather than the one it was inflated for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            }
        });

        callIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mListener != null) {
                    // Call taps are forwarded only in idling mode, which is the only mode in which
                    // the icon is made visible.
                    if (statusType.equals("idling")) {
                        mListener.onCallClick(position);
                    }

                }
            }
        });

        if (GlobalVariable.globalTrackingList != null && GlobalVariable.globalTrackingList.size() > 0) {

            for (VehicleListDataModel vehicle : GlobalVariable.globalTrackingList) {

                if (mid.equals(vehicle.deviceId)) {

                    // If several tracking entries share this device id, the last one wins.
                    plateNoTV.setText(vehicle.vNum);

                    if (statusType.equals("idling")) {

                        idleTV.setVisibility(View.VISIBLE);

                        // A null or "-" idle value shows a dash in the saved default colour with
                        // any blink removed; any other value shows in red with the blink
                        // animation.
                        if (vehicle.idle == null || vehicle.idle.equals("-")) {

                            idleTV.setText("-");
                            idleTV.setTextColor((ColorStateList) idleTV.getTag());
                            idleTV.clearAnimation();

                        } else {

                            idleTV.setText(vehicle.idle);
                            idleTV.setTextColor(Color.RED);
                            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.textview_idle_blink);
                            idleTV.setAnimation(animation);
                        }
                    } else if (statusType.equals("parking")) {

                        idleTV.setVisibility(View.VISIBLE);

                        if (vehicle.parking == null || vehicle.parking.equals("-")) {

                            idleTV.setText("-");

                        } else {

                            idleTV.setText(vehicle.parking);
                            idleTV.setTextColor(Color.BLUE);
                        }
                    } else {
                        idleTV.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * onItemClick fires for any row tap; onCallClick fires only for the call icon in idling mode.
     */
    public interface ItemListener {

        void onItemClick(int position);

        void onCallClick(int position);
    }
}
