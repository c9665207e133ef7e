/*
 * Renders the live vehicle list. Each row shows a vehicle's readings, status icons, a location,
 * and a vehicle icon coloured by how recently it reported, its speed against an idling threshold
 * from preferences, and its ignition. New lists arrive through updateItems and are diffed against
 * the shown list on a background thread. The result is applied on the thread that called
 * updateItems, with at most one diff running and only the newest waiting list kept. toggleScroll
 * marks one position to blink once on its next bind.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.DiffUtil.DiffUtilVehicle;
import com.torbelia.trackvisionidn.GeofencePOI.POIDataModel;
import com.torbelia.trackvisionidn.Main.POIForAddress;
import com.torbelia.trackvisionidn.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

public class VehicleListAdapter extends RecyclerView.Adapter<VehicleListViewHolder> {

    private Context mContext;
    private ArrayList<VehicleListDataModel> vehicleList;
    private ArrayList<POIDataModel> pList;
    /**
     * Position to flash on its next bind, or -1 for none. onBindViewHolder resets it after use so
     * the flash happens only once.
     */
    private int highlightItem = -1;
    private SharedPreferences prefManager;
    /**
     * Raw preference text last read by idlingSpeed(), refreshed on every call.
     */
    private String idlingSpeed;
    /**
     * The layout's own text colours for the two duration views. Each bind uses them to undo the
     * red and blue set for idle or parked rows.
     */
    private ColorStateList idleDefaultColors;
    private ColorStateList parkingDefaultColors;
    /**
     * Lists waiting to be applied, with the newest at the head. The list being diffed also stays
     * here until it is applied.
     */
    private Deque<ArrayList<VehicleListDataModel>> pendingUpdates = new ArrayDeque<>();

    /**
     * The list passed in becomes the shown list itself. applyDiffResult later clears and refills
     * it in place, so the caller's list object changes along with the display.
     */
    public VehicleListAdapter(ArrayList<VehicleListDataModel> vehicleList, Context mContext, ArrayList<POIDataModel> pList, SharedPreferences prefManager) {
        this.vehicleList = vehicleList;
        this.mContext = mContext;
        this.pList = pList;
        this.prefManager = prefManager;
    }

    @Override
    public VehicleListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.vehicle_list_row_layout, parent, false);

        VehicleListViewHolder vh = new VehicleListViewHolder(v);
        // Every holder inflates the same layout, so the colours taken from the newest holder serve
        // as the defaults for all rows.
        idleDefaultColors = vh.idleDuration.getTextColors();
        parkingDefaultColors = vh.parkingDuration.getTextColors();

        return vh;
    }

    @Override
    public void onBindViewHolder(final VehicleListViewHolder holder, final int position) {

        final VehicleListDataModel model = vehicleList.get(position);

        holder.curVNumber.setText(model.vNum);

        // A driver of "-" hides the driver line with GONE, which also removes its space.
        if (!model.driver.equals("-")) {
            holder.curDriver.setVisibility(View.VISIBLE);
            holder.curDriver.setText(model.driver);
        }
        else{
            holder.curDriver.setVisibility(View.GONE);
        }

        holder.curMile.setText(model.currMile);
        holder.curDateTime.setText(model.dateTime);
        // Joins two fields, so fuel "40 L" and fuelPercent "50%" give "40 L (50%)".
        holder.curFuel.setText(model.fuel + " (" + model.fuelPercent + ")");
        holder.curSpeed.setText(model.currSpeed);

        // INVISIBLE, unlike the GONE used for the driver, keeps the voltage view's space so the
        // row layout does not shift.
        if(model.voltage == null || model.voltage.equals("0") || model.voltage.equals("-")){
            holder.curVoltage.setVisibility(View.INVISIBLE);

        }
        else{
            holder.curVoltage.setVisibility(View.VISIBLE);
            holder.curVoltage.setText(model.voltage);
        }

        // For a located vehicle, a geofence name other than "-" comes first, then a POI name
        // matched from the coordinates. Otherwise the raw address is shown and the view is marked
        // selected.
        if(model.located != null && model.located.equals("Located")){
            if(model.geofenceName != null && !model.geofenceName.equals("-")){
                holder.curAddress.setText(model.geofenceName);
            }
            else{
                if(pList != null && pList.size() != 0){
                    String string = POIForAddress.checkPOIForAddress(model.lat, model.log, pList);
                    if(string != null && !string.equals("")){
                        holder.curAddress.setText(string);
                    }
                    else{
                        holder.curAddress.setText(model.currAddress);
                        holder.curAddress.setSelected(true);
                    }
                }
                else {
                    holder.curAddress.setText(model.currAddress);
                    holder.curAddress.setSelected(true);
                }
            }
        }
        else{
            holder.curAddress.setText(model.currAddress);
            holder.curAddress.setSelected(true);
        }


        /******** ADD CONDITION FOR ICONS***********/
        if (model.ignition.equals("On")) {
            holder.ignitionImg.setImageResource(R.drawable.ic_ignition_on);
        }
        else if(model.ignition.equals("Off")){
            holder.ignitionImg.setImageResource(R.drawable.ic_ignition_off);
        }

        if(model.pto.equals("On")){
            holder.ptoImg.setImageResource(R.drawable.ic_pto_on);
        }
        else if(model.pto.equals("Off")){
            holder.ptoImg.setImageResource(R.drawable.ic_pto_off);
        }

        // The four non-normal antenna states "Abnormal", "Short Circuit", "Open Circuit" and
        // "Error" share one error icon.
        if(model.antenna.equals("Normal")){
            holder.antennaImg.setImageResource(R.drawable.ic_antenna_normal);
        }
        else if (model.antenna.equals("Abnormal")){
            holder.antennaImg.setImageResource(R.drawable.ic_antenna_open_close_error);
        }
        else if (model.antenna.equals("Short Circuit")){
            holder.antennaImg.setImageResource(R.drawable.ic_antenna_open_close_error);
        }
        else if (model.antenna.equals("Open Circuit")){
            holder.antennaImg.setImageResource(R.drawable.ic_antenna_open_close_error);
        }
        else if (model.antenna.equals("Error")){
            holder.antennaImg.setImageResource(R.drawable.ic_antenna_open_close_error);
        }

        // "Abnormal" and "Error" share one power error icon, while "Off" has its own.
        if(model.power.equals("Normal")){
            holder.powerImg.setImageResource(R.drawable.ic_power_normal);
        }
        else if(model.power.equals("Off")){
            holder.powerImg.setImageResource(R.drawable.ic_power_off);
        }
        else if(model.power.equals("Abnormal")){
            holder.powerImg.setImageResource(R.drawable.ic_power_abnormal_error);
        }
        else if(model.power.equals("Error")){
            holder.powerImg.setImageResource(R.drawable.ic_power_abnormal_error);
        }

        if(model.located != null) {
            if (model.located.equals("Located")) {
                holder.gpsImg.setImageResource(R.drawable.ic_located);
            } else if (model.located.equals("Not Located")) {
                holder.gpsImg.setImageResource(R.drawable.ic_not_located);
            }
        }


        // Any non-null immobilize value, whatever its text, shows the immobilizer-on icon.
        if(model.immobilize != null){
            holder.immobilizeImg.setImageResource(R.drawable.ic_immobilizer_on);
        }
        else{
            holder.immobilizeImg.setImageResource(R.drawable.ic_immobilizer_off);
        }

        // A recycled holder may still blink or show red or blue durations from an earlier row. The
        // animation and colours are reset before this row's state is applied.
        holder.idleDuration.clearAnimation();
        holder.idleDuration.setTextColor(idleDefaultColors);
        holder.parkingDuration.setTextColor(parkingDefaultColors);

        // A dateTime of "-" means there is no report time, and the row goes to the
        // default-coloured icons in the final else.
        if(!model.dateTime.equals("-")){

            int speed = 0;
            // The speed text must be a whole number once "km/h" is removed, so "45km/h" gives 45;
            // "-" or empty counts as 0.
            if(!model.currSpeed.equals("-") && !model.currSpeed.isEmpty()){
                speed = Integer.parseInt(model.currSpeed.replace("km/h", ""));
            }

            int lastUpdateMin = 0;
            // Minutes since the last report. "-" or empty counts as 0, so an unknown age is
            // treated as recent.
            if(!model.diffMinutes.equals("-") && !model.diffMinutes.isEmpty()){
                lastUpdateMin = Integer.parseInt(model.diffMinutes);
            }


            // Ten or more minutes without a report marks the vehicle stale. It gets a red icon, no
            // idle or parking duration, and a speed shown as 0 whatever value was reported.
            if (lastUpdateMin >= 10) {

                // vehicleIcon picks the icon family in every branch. A null type uses the lorry
                // icon, and "dummy" has one icon for every state.
                if (model.vehicleIcon != null) {

                    switch (model.vehicleIcon) {
                        case "car":
                            holder.truckImg.setImageResource(R.drawable.ic_car_red);
                            break;
                        case "bus":
                            holder.truckImg.setImageResource(R.drawable.ic_bus_red);
                            break;
                        case "van":
                            holder.truckImg.setImageResource(R.drawable.ic_van_red);
                            break;
                        case "motorcycle":
                            holder.truckImg.setImageResource(R.drawable.ic_motor_red);
                            break;
                        case "machinery":
                            holder.truckImg.setImageResource(R.drawable.ic_machinery_red);
                            break;
                        case "mixer":
                            holder.truckImg.setImageResource(R.drawable.ic_mixer_red);
                            break;
                        case "dummy":
                            holder.truckImg.setImageResource(R.drawable.ic_dummy);
                            break;
                    }
                } else {
                    holder.truckImg.setImageResource(R.drawable.ic_lorry_red);
                }
                holder.idleDuration.setText("-");
                holder.parkingDuration.setText("-");
                holder.curSpeed.setText("0km/h");

            } else {
                // The threshold is reread from preferences on each bind. With nothing saved it is
                // 5, so a vehicle at 3km/h that reported 2 minutes ago shows yellow with ignition
                // "On" and blue with ignition "Off".
                if (speed <= idlingSpeed()) {

                    if (model.ignition.equals("On")) {

                        if (model.vehicleIcon != null) {

                            switch (model.vehicleIcon) {
                                case "car":
                                    holder.truckImg.setImageResource(R.drawable.ic_car_yellow);
                                    break;
                                case "bus":
                                    holder.truckImg.setImageResource(R.drawable.ic_bus_yellow);
                                    break;
                                case "van":
                                    holder.truckImg.setImageResource(R.drawable.ic_van_yellow);
                                    break;
                                case "motorcycle":
                                    holder.truckImg.setImageResource(R.drawable.ic_motor_yellow);
                                    break;
                                case "machinery":
                                    holder.truckImg.setImageResource(R.drawable.ic_machinery_yellow);
                                    break;
                                case "mixer":
                                    holder.truckImg.setImageResource(R.drawable.ic_mixer_yellow);
                                    break;
                                case "dummy":
                                    holder.truckImg.setImageResource(R.drawable.ic_dummy);
                                    break;
                            }
                        } else {
                            holder.truckImg.setImageResource(R.drawable.ic_lorry_yellow);
                        }
                    } else if (model.ignition.equals("Off")) {

                        if (model.vehicleIcon != null) {

                            switch (model.vehicleIcon) {
                                case "car":
                                    holder.truckImg.setImageResource(R.drawable.ic_car_blue);
                                    break;
                                case "bus":
                                    holder.truckImg.setImageResource(R.drawable.ic_bus_blue);
                                    break;
                                case "van":
                                    holder.truckImg.setImageResource(R.drawable.ic_van_blue);
                                    break;
                                case "motorcycle":
                                    holder.truckImg.setImageResource(R.drawable.ic_motor_blue);
                                    break;
                                case "machinery":
                                    holder.truckImg.setImageResource(R.drawable.ic_machinery_blue);
                                    break;
                                case "mixer":
                                    holder.truckImg.setImageResource(R.drawable.ic_mixer_blue);
                                    break;
                                case "dummy":
                                    holder.truckImg.setImageResource(R.drawable.ic_dummy);
                                    break;
                            }
                        } else {
                            holder.truckImg.setImageResource(R.drawable.ic_lorry_blue);
                        }
                    }

                    // A running idle time is shown in red with a blinking animation. The reset
                    // above stops the blinking when the holder is reused.
                    if (model.idle != null && !model.idle.equals("-")) {
                        holder.idleDuration.setText(model.idle);
                        holder.idleDuration.setTextColor(Color.RED);
                        holder.idleDuration.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.textview_idle_blink));
                    } else {
                        holder.idleDuration.setText("-");

                    }

                    // A parking time is shown in blue; null or "-" shows a dash in the default
                    // colour.
                    if (model.parking != null && !model.parking.equals("-")) {
                        holder.parkingDuration.setText(model.parking);
                        holder.parkingDuration.setTextColor(Color.BLUE);

                    } else {
                        holder.parkingDuration.setText("-");
                    }

                } else if (speed > 0) {


                    // Speeds above the idling threshold end up here and get green icons with no
                    // idle or parking time.
                    if (model.vehicleIcon != null) {

                        switch (model.vehicleIcon) {
                            case "car":
                                holder.truckImg.setImageResource(R.drawable.ic_car_green);
                                break;
                            case "bus":
                                holder.truckImg.setImageResource(R.drawable.ic_bus_green);
                                break;
                            case "van":
                                holder.truckImg.setImageResource(R.drawable.ic_van_green);
                                break;
                            case "motorcycle":
                                holder.truckImg.setImageResource(R.drawable.ic_motor_green);
                                break;
                            case "machinery":
                                holder.truckImg.setImageResource(R.drawable.ic_machinery_green);
                                break;
                            case "mixer":
                                holder.truckImg.setImageResource(R.drawable.ic_mixer_green);
                                break;
                            case "dummy":
                                holder.truckImg.setImageResource(R.drawable.ic_dummy);
                                break;
                        }
                    } else {
                        holder.truckImg.setImageResource(R.drawable.ic_lorry_green);
                    }
                    holder.idleDuration.setText("-");
                    holder.parkingDuration.setText("-");

                }
            }
        }
        else{

            // Without a report time, default-coloured icons are shown and both durations are
            // blanked.
            if (model.vehicleIcon != null) {

                switch (model.vehicleIcon) {
                    case "car":
                        holder.truckImg.setImageResource(R.drawable.ic_car_default);
                        break;
                    case "bus":
                        holder.truckImg.setImageResource(R.drawable.ic_bus_default);
                        break;
                    case "van":
                        holder.truckImg.setImageResource(R.drawable.ic_van_default);
                        break;
                    case "motorcycle":
                        holder.truckImg.setImageResource(R.drawable.ic_motor_default);
                        break;
                    case "machinery":
                        holder.truckImg.setImageResource(R.drawable.ic_machinery_default);
                        break;
                    case "mixer":
                        holder.truckImg.setImageResource(R.drawable.ic_mixer_default);
                        break;
                    case "dummy":
                        holder.truckImg.setImageResource(R.drawable.ic_dummy);
                        break;
                }
            } else {
                holder.truckImg.setImageResource(R.drawable.ic_lorry_default);
            }
            holder.idleDuration.setText("-");
            holder.parkingDuration.setText("-");
        }

        // Matches the position set by toggleScroll. Clearing highlightItem right after means a
        // later rebind of the same row, as on scrolling, does not flash it again.
        if (position == highlightItem) {
            holder.mainView.setSelected(true);
            holder.mainView.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.cardview_bg_blink));
            highlightItem = -1;
        }
        else{
            holder.mainView.setSelected(false);
        }

    }

    /**
     * Maps the saved "idling_speed_preference" text to km/h. "0 km/h" through "4 km/h" give 0 to
     * 4, and any other text, including the empty default when nothing is saved, gives 5.
     */
    private int idlingSpeed(){
        idlingSpeed = prefManager.getString("idling_speed_preference", "");

        int idleSpeed;

        if(idlingSpeed.equals("0 km/h")) {
            idleSpeed = 0;
        }
        else if(idlingSpeed.equals("1 km/h")) {
            idleSpeed = 1;
        }
        else if(idlingSpeed.equals("2 km/h")) {
            idleSpeed = 2;
        }
        else if(idlingSpeed.equals("3 km/h")) {
            idleSpeed = 3;
        }
        else if(idlingSpeed.equals("4 km/h")) {
            idleSpeed = 4;
        }
        else {
            idleSpeed = 5;
        }

        return idleSpeed;
    }

    /**
     * Only records the position. The highlight appears when RecyclerView next binds that row.
     */
    public void toggleScroll(int itemNumber) {
        highlightItem = itemNumber;
    }

    /**
     * Only one diff runs at a time. If one is in flight, the new list waits in pendingUpdates and
     * is picked up when the running diff is applied. A copy is queued, so a caller refilling its
     * list in place does not change a list while it is diffed or waiting.
     */
    public void updateItems(ArrayList<VehicleListDataModel> newItems) {

        newItems = new ArrayList<>(newItems);
        pendingUpdates.push(newItems);

        // Anything already queued means a diff is running, and applyDiffResult will pick up the
        // newest list when that diff finishes.
        if (pendingUpdates.size() > 1) {
            return;
        }

        updateItemsInternal(newItems);
    }

    private void updateItemsInternal(final ArrayList<VehicleListDataModel> newItems) {

        // A Handler built without a Looper attaches to the calling thread's Looper. updateItems
        // must therefore be called from a thread that has one, normally the main thread, where the
        // result is then applied.
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                // Diff is computed off the main thread, then applied on it
                final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                        new DiffUtilVehicle(vehicleList, newItems));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyDiffResult(newItems, diffResult);
                    }
                });
            }
        };

        // Each diff gets its own new thread. The shown list changes only in applyDiffResult, after
        // the diff has finished, so it stays stable while being compared.
        new Thread(r).start();
    }

    private void applyDiffResult(ArrayList<VehicleListDataModel> newItems, DiffUtil.DiffResult diffResult) {
        // Removes the list just applied, so the size check below sees only lists that arrived
        // during the diff.
        pendingUpdates.remove(newItems);

        diffResult.dispatchUpdatesTo(this);
        // The list is refilled in place rather than replaced, in the same main-thread step as the
        // dispatch, so RecyclerView's next layout pass reads the new rows.
        vehicleList.clear();
        vehicleList.addAll(newItems);


        // Only the newest waiting list is diffed and the older ones are dropped. For example, if B
        // then C arrive while A is diffing, the deque is [C, B]. C is diffed next and B is never
        // applied. C stays queued while it is diffed, so a list that arrives meanwhile waits
        // instead of starting a second diff against the same rows.
        if (pendingUpdates.size() > 0) {
            ArrayList<VehicleListDataModel> latest = pendingUpdates.pop();
            pendingUpdates.clear();
            pendingUpdates.push(latest);
            updateItemsInternal(latest);
        }
    }

    @Override
    public int getItemCount() {
        return vehicleList.size();
    }

    public Object getItem(int position) {
        return vehicleList.get(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
