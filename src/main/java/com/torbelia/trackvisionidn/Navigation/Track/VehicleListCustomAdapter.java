/*
 * Backs a checkable vehicle list whose rows show a plate number, and can filter the rows by plate
 * text and report which devices are checked. Two list references are kept: modelArrayList is the
 * full list and filterArrayList is what the rows show. Both start as the same list, and ItemFilter
 * later points filterArrayList at a new sublist or back at the full list. Check state lives on the
 * model objects, not the views, so a row checked while filtered is still checked after the filter
 * is cleared. selectAll, deselectAll and getCheckedItems always work on the full list, whatever
 * filter is active.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;

public class VehicleListCustomAdapter extends BaseAdapter implements Filterable {
private Context context;
private ItemFilter mFilter = new ItemFilter();
/**
 * modelArrayList is never reassigned after construction; filterArrayList is the list that
 * getCount, getItem and getView read.
 */
private ArrayList<VehicleListCustomDataModel> modelArrayList, filterArrayList;
   public VehicleListCustomAdapter(Context context, ArrayList<VehicleListCustomDataModel> modelArrayList) {
       this.context = context;
       this.modelArrayList = modelArrayList;
       // Pointing both fields at one list means every item is shown until a filter is published.
       filterArrayList = modelArrayList;
   }


    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        return filterArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Position indexes the filtered list, so the same position can return a different item
        // once a filter is applied.
        return filterArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.custom_checkbox_vehicle_list_row, parent, false);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            holder.tvPlate = (TextView) convertView.findViewById(R.id.plateNoTV);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final VehicleListCustomDataModel model = filterArrayList.get(position);
        holder.tvPlate.setText(model.getPlate());
        // The old listener is removed first, because a recycled row still carries the listener of
        // the item it showed before. Setting the state with that listener attached would write
        // this item's state into the previous item's model.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setSelected(model.isChecked());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    model.setChecked(true);
                } else {
                    model.setChecked(false);
                }
            }
        });
        // The new listener is already attached, so this call may fire it and write the model's own
        // value back into the model, which changes nothing.
        holder.checkBox.setChecked(model.isChecked());
        return convertView;
}
    public void selectAll() {
        for (int i = 0; i < modelArrayList.size(); i++) {
            modelArrayList.get(i).setChecked(true);
        }
        // Redraws the visible rows so their checkboxes pick up the new state from the models.
        notifyDataSetChanged();
    }
    public void deselectAll() {
        for (int i = 0; i < modelArrayList.size(); i++) {
            modelArrayList.get(i).setChecked(false);
        }
        notifyDataSetChanged();
    }
    /**
     * Walks the full list, so checked items hidden by the current filter are still returned.
     * Device ids come back in list order, and the list is empty when nothing is checked.
     */
    public ArrayList<String> getCheckedItems() {
        ArrayList<String> newList = new ArrayList<>();
        for (int i = 0; i < modelArrayList.size(); i++) {
            if (modelArrayList.get(i).isChecked()) {
                newList.add(modelArrayList.get(i).getDeviceId());
            }
        }
        return newList;
    }
    @Override
    public Filter getFilter() {
        return mFilter;
    }
    private static class ViewHolder {
        TextView tvPlate;
        CheckBox checkBox;
    }
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Matching is a case-insensitive substring test; for example, the constraint "ab"
            // keeps a plate "XAB 12" and drops "XYZ 1".
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            ArrayList<VehicleListCustomDataModel> shownList;
            if(filterString.isEmpty()){
                // An empty constraint restores the full list object itself, not a copy, so
                // filterArrayList and modelArrayList become the same list again.
                shownList = modelArrayList;
            }else{
                ArrayList<VehicleListCustomDataModel> newFilteredList = new ArrayList<>();
                for (VehicleListCustomDataModel dataM : modelArrayList) {
                    if (dataM.getPlate().toLowerCase().contains(filterString)) {
                        newFilteredList.add(dataM);
                    }
                }
                shownList = newFilteredList;
            }
            results.values = shownList;
            results.count = shownList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The filter framework runs this on the UI thread after performFiltering, so the shown
            // list is swapped and redrawn there.
            filterArrayList = (ArrayList<VehicleListCustomDataModel>) results.values;
            notifyDataSetChanged();
        }
    }
}
