/*
 * Binds a list of PTO log entries to RecyclerView rows. onCreateViewHolder inflates the row layout
 * and wraps it in a PTOLogViewHolder, and onBindViewHolder copies one PTOLogDataModel into that
 * holder's text views. When an entry has a link, its location text is underlined and made
 * clickable. Clicks go to a listener kept in a static field, so the listener set through any
 * instance is shared by every adapter.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;

public class PTOLogAdapter extends RecyclerView.Adapter<PTOLogViewHolder> {
    public ArrayList<PTOLogDataModel> ptoList;

    public interface ItemListener {
        public void onItemClicked(final View view, final int position);
    }
    /**
     * Because this is static, setting it through one adapter replaces the listener for all
     * instances; click handlers read it when the click happens, not when the row is bound.
     */
    public static ItemListener mListener;
    public void setOnRecyclerViewItemClickListener(ItemListener listener) {
        this.mListener = listener;
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    private Context mContext ;

    public PTOLogAdapter(ArrayList<PTOLogDataModel> ptoLogArray, Context mContext) {
        this.ptoList = ptoLogArray;
        this.mContext = mContext;
    }

    /**
     * Leaves ptoList and mContext null; getItemCount then reports zero rows.
     */
    public PTOLogAdapter() {
    }

    @Override
    public PTOLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //View Holder Pattern - This holds the view views.
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        // Passing parent with attachToRoot false applies the RecyclerView's layout params to the
        // row without adding it; the RecyclerView attaches the view itself.
        View view = mInflater.inflate(R.layout.pto_log_row_layout, parent, false);
        PTOLogViewHolder vh = new PTOLogViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final PTOLogViewHolder holder, int position) {

        //data to be shown in the views
        PTOLogDataModel mPTOLog = ptoList.get(position);

        // Empty fields use INVISIBLE rather than GONE, so the row keeps its layout. Both branches
        // set visibility because a recycled holder may still carry the state of an earlier entry.
        if (mPTOLog.dateTime!=null && !mPTOLog.dateTime.equals("")) {
            holder.dateTime.setVisibility(View.VISIBLE);
            holder.dateTime.setText(mPTOLog.dateTime);
        } else {
            holder.dateTime.setVisibility(View.INVISIBLE);
        }
        if (mPTOLog.endDateTime!=null && !mPTOLog.endDateTime.equals("")) {
            holder.endDateTime.setVisibility(View.VISIBLE);
            holder.endDateTime.setText(mPTOLog.endDateTime);
        } else {
            holder.endDateTime.setVisibility(View.INVISIBLE);
        }

        if (mPTOLog.duration!=null && !mPTOLog.duration.equals("")) {
            holder.duration.setVisibility(View.VISIBLE);
            holder.duration.setText(mPTOLog.duration);
        } else {
            holder.duration.setVisibility(View.INVISIBLE);
        }

        // A true pto_log shows a green "On"; false shows a red "Off".
        if (mPTOLog.pto_log) {
            holder.status.setText("On");
            holder.status.setTextColor(ContextCompat.getColor(mContext,R.color.colorGreen));
        }else {
            holder.status.setText("Off");
            holder.status.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed));
        }

        if (mPTOLog.address!=null && !mPTOLog.address.equals("")) {
            holder.location.setVisibility(View.VISIBLE);
            holder.location.setText(mPTOLog.address);
        } else {
            holder.location.setVisibility(View.INVISIBLE);
        }
        // Only null is tested, so an empty link still counts as a link. For example, a row first
        // bound with a link gets the underline bit ORed in. When that row is recycled for an entry
        // with no link, the AND with the inverted flag clears just that bit and keeps the other
        // paint flags.
        if (mPTOLog.link !=null) {
            holder.location.setPaintFlags(holder.location.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            holder.location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's adapter position at click time, so the index stays
                    // current if items shift without a rebind.
                    mListener.onItemClicked(holder.location, holder.getAdapterPosition());
                }
            });
        } else {
            holder.location.setPaintFlags(holder.location.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            // Clearing the listener and the clickable state stops a recycled row from keeping the
            // handler of an earlier linked entry.
            holder.location.setOnClickListener(null);
            holder.location.setClickable(false);
        }

    }

    public Object getItem(int position) {
        return ptoList.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (ptoList != null) ? ptoList.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
