/*
 * Holds the views of one search row: the plate text, the arrow image and the enclosing layout.
 * Taps on the layout or on the arrow call SearchAdapter.mListener with the tapped view and the
 * trimmed plate text.
 */
package com.torbelia.trackvisionidn.Navigation.LiveMap;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

public class SearchViewHolder extends RecyclerView.ViewHolder {
    TextView vehicleNumber;
    ImageView right;
    LinearLayout linearLayout;

    public SearchViewHolder(View itemView) {
        super(itemView);
        vehicleNumber = itemView.findViewById(R.id.vehiclePlateNum);
        right = itemView.findViewById(R.id.arrow_up);
        linearLayout = itemView.findViewById(R.id.linearLayout);
        // mListener is read when the tap happens, not when the holder is built, so it must be set
        // before any tap. A null listener throws here.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item passed on is the plate text that onBindViewHolder set, trimmed of
                // surrounding whitespace.
                SearchAdapter.mListener.onItemClicked(linearLayout, vehicleNumber.getText().toString().trim());
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchAdapter.mListener.onItemClicked(right, vehicleNumber.getText().toString().trim());
            }
        });
    }

}
