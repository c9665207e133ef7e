/*
 * Looks up a More menu row's icon and label views once, for MoreAdapter to fill on each bind
 * through these public fields.
 */
package com.torbelia.trackvisionidn.Navigation.MoreItem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

public class MoreViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public TextView textValue;

    public MoreViewHolder(View itemView) {
        super(itemView);

        imageView = (ImageView) itemView.findViewById(R.id.row_image);
        textValue = (TextView) itemView.findViewById(R.id.row_text);
    }

}
