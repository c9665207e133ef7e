/*
 * Feeds a RecyclerView with vehicle status rows, one per VehicleStatusInfoModel appended through
 * addItem. Every row inflates the same layout, and onBindViewHolder picks which text fields, which
 * icons and whether the nested linear layout show purely by the row's position, so the order in
 * which models are added decides how each one is drawn. Position 0 gets four coloured truck icons
 * and position 2 gets three power icons. Position 1 and positions 3 to 6 each get an on/off icon
 * pair with the linear layout hidden. addItem only appends, and nothing in this class notifies the
 * RecyclerView of the change.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;

public class VehicleStatusListAdapter extends RecyclerView.Adapter<VehicleStatusInfoViewHolder> {

    /**
     * Backing list in display order; an item's index is the adapter position that also selects its
     * row style in onBindViewHolder.
     */
    private ArrayList<VehicleStatusInfoModel> mData = new ArrayList<>();
    /**
     * Used only to obtain the LayoutInflater for new rows.
     */
    private Context mContext;
    public VehicleStatusListAdapter(Context context)
    {
        mContext = context;
    }
    /**
     * Appends to the end, so the n-th model added is shown at position n-1 with that position's
     * fixed icons; for example, the third model added always gets the power icons.
     */
    public void addItem(VehicleStatusInfoModel model)
    {
        mData.add(model);
    }
    @NonNull
    @Override
    public VehicleStatusInfoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        // attachToRoot is false because the RecyclerView adds the row itself; passing the parent
        // still lets the layout's size parameters apply.
        View view = LayoutInflater.from(mContext).inflate(R.layout.vehicle_status_info_row_layout, viewGroup, false);
        return new VehicleStatusInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VehicleStatusInfoViewHolder vehicleStatusViewHolder, int i)
    {
        VehicleStatusInfoModel model = mData.get(i);
        // Holders are recycled, so a view hidden by an earlier bind must be made visible again
        // before the switch hides what this position does not use. Position 0 hides rowText4,
        // position 2 hides rowText3 and rowText5, and positions 1 and 3 to 6 hide the linear
        // layout.
        vehicleStatusViewHolder.rowText3.setVisibility(View.VISIBLE);
        vehicleStatusViewHolder.rowText4.setVisibility(View.VISIBLE);
        vehicleStatusViewHolder.rowText5.setVisibility(View.VISIBLE);
        vehicleStatusViewHolder.linearLayout.setVisibility(View.VISIBLE);
        // Positions 0 to 6 each have their own layout. Any position from 7 up matches no case, and
        // only the visibility above is set on the holder.
        switch (i)
        {
            // Four values, with green, orange, blue and red truck icons on rowText, rowText2,
            // rowText3 and rowText5; rowText4 is hidden and its text is left unset.
            case 0:
                vehicleStatusViewHolder.rowTitle.setText(model.getTitleText());
                vehicleStatusViewHolder.rowText.setText(model.getRowText());
                vehicleStatusViewHolder.rowText2.setText(model.getRowText2());
                vehicleStatusViewHolder.rowText3.setText(model.getRowText3());
                vehicleStatusViewHolder.rowText5.setText(model.getRowText5());
                // The four ids are the left, top, right and bottom drawables, and 0 means none, so
                // each icon sits above its text.
                vehicleStatusViewHolder.rowText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_truck_green_info, 0, 0);
                vehicleStatusViewHolder.rowText2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_truck_orange_info, 0, 0);
                vehicleStatusViewHolder.rowText3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_truck_blue_info, 0, 0);
                vehicleStatusViewHolder.rowText4.setVisibility(View.GONE);
                vehicleStatusViewHolder.rowText5.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_truck_red_info, 0, 0);
                break;
            // Only rowTitle, rowText and rowText2 are filled, with an ignition on/off pair of
            // icons.
            case 1:
                vehicleStatusViewHolder.rowTitle.setText(model.getTitleText());
                vehicleStatusViewHolder.rowText.setText(model.getRowText());
                vehicleStatusViewHolder.rowText2.setText(model.getRowText2());
                vehicleStatusViewHolder.rowText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ignition_on, 0, 0);
                vehicleStatusViewHolder.rowText2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ignition_off, 0, 0);
                vehicleStatusViewHolder.linearLayout.setVisibility(View.GONE);
                break;
            // Three values, with normal, off and abnormal-error power icons on rowText, rowText2
            // and rowText4; hiding rowText3 and rowText5 leaves rowText4 as the third visible
            // value.
            case 2:
                vehicleStatusViewHolder.rowTitle.setText(model.getTitleText());
                vehicleStatusViewHolder.rowText.setText(model.getRowText());
                vehicleStatusViewHolder.rowText2.setText(model.getRowText2());
                vehicleStatusViewHolder.rowText4.setText(model.getRowText4());
                vehicleStatusViewHolder.rowText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_power_normal, 0,0);
                vehicleStatusViewHolder.rowText2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_power_off, 0,0);
                vehicleStatusViewHolder.rowText3.setVisibility(View.GONE);
                vehicleStatusViewHolder.rowText4.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_power_abnormal_error, 0,0);
                vehicleStatusViewHolder.rowText5.setVisibility(View.GONE);
                break;
            // Positions 3 to 6 follow the same two-value pattern as position 1 and differ only in
            // the icon pair: antenna here, then located/not located, PTO on/off and immobilizer
            // on/off.
            case 3:
                vehicleStatusViewHolder.rowTitle.setText(model.getTitleText());
                vehicleStatusViewHolder.rowText.setText(model.getRowText());
                vehicleStatusViewHolder.rowText2.setText(model.getRowText2());
                vehicleStatusViewHolder.rowText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_antenna_normal, 0, 0);
                vehicleStatusViewHolder.rowText2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_antenna_open_close_error, 0, 0);
                vehicleStatusViewHolder.linearLayout.setVisibility(View.GONE);
                break;
            case 4:
                vehicleStatusViewHolder.rowTitle.setText(model.getTitleText());
                vehicleStatusViewHolder.rowText.setText(model.getRowText());
                vehicleStatusViewHolder.rowText2.setText(model.getRowText2());
                vehicleStatusViewHolder.rowText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_located, 0, 0);
                vehicleStatusViewHolder.rowText2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_not_located, 0, 0);
                vehicleStatusViewHolder.linearLayout.setVisibility(View.GONE);
                break;
            case 5:
                vehicleStatusViewHolder.rowTitle.setText(model.getTitleText());
                vehicleStatusViewHolder.rowText.setText(model.getRowText());
                vehicleStatusViewHolder.rowText2.setText(model.getRowText2());
                vehicleStatusViewHolder.rowText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pto_on, 0, 0);
                vehicleStatusViewHolder.rowText2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pto_off, 0, 0);
                vehicleStatusViewHolder.linearLayout.setVisibility(View.GONE);
                break;
            case 6:
                vehicleStatusViewHolder.rowTitle.setText(model.getTitleText());
                vehicleStatusViewHolder.rowText.setText(model.getRowText());
                vehicleStatusViewHolder.rowText2.setText(model.getRowText2());
                vehicleStatusViewHolder.rowText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_immobilizer_on, 0, 0);
                vehicleStatusViewHolder.rowText2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_immobilizer_off, 0, 0);
                vehicleStatusViewHolder.linearLayout.setVisibility(View.GONE);
                break;

        }

    }

    @Override
    public int getItemCount()
    {
        // The size of the backing list, so every added model gets a row.
        return mData.size();
    }
    /**
     * Returns the model at the given position as a plain Object; a position outside the list
     * throws IndexOutOfBoundsException.
     */
    public Object getItem(int item)
    {
        return mData.get(item);
    }
    @Override
    public long getItemId(int i)
    {
        return 0;
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
    }


}
