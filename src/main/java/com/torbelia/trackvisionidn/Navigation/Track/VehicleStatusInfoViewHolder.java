/*
 * Caches the container and the six text views of one legend row, each looked up once by id in the
 * constructor, so the row can be filled without further lookups.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

public class VehicleStatusInfoViewHolder extends RecyclerView.ViewHolder {
    LinearLayout linearLayout;
    TextView rowTitle;
    TextView rowText;
    TextView rowText2;
    TextView rowText3;
    TextView rowText4;
    TextView rowText5;


    /**
     * vItem must come from a layout with these ids; any id that is not found leaves its field
     * null.
     */
    public VehicleStatusInfoViewHolder(View vItem) {
        super(vItem);

        linearLayout = (LinearLayout) vItem.findViewById(R.id.linearLayout2);
        rowTitle = (TextView) vItem.findViewById(R.id.row_title);
        rowText = (TextView) vItem.findViewById(R.id.row_text);
        rowText2 = (TextView) vItem.findViewById(R.id.row_text2);
        rowText3 = (TextView) vItem.findViewById(R.id.row_text3);
        rowText4 = (TextView) vItem.findViewById(R.id.row_text4);
        rowText5 = (TextView) vItem.findViewById(R.id.row_text5);
    }

}
