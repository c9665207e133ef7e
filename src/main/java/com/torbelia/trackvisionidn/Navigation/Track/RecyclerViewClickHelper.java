package com.torbelia.trackvisionidn.Navigation.Track;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns taps and long presses on a RecyclerView's rows into listener calls with the row's adapter
 * position, so callers can pass it straight to their adapter's getItem. It only watches the
 * touches: onInterceptTouchEvent always returns false, so the rows and the list still get every
 * touch and scrolling is unaffected.
 */
public class RecyclerViewClickHelper implements RecyclerView.OnItemTouchListener {

    public interface RecyclerViewItemClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    private GestureDetector gestureDetector;
    private RecyclerViewItemClickListener clickListener;

    public RecyclerViewClickHelper(Context context, final RecyclerView recyclerView, final RecyclerViewItemClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Reported as handled, so onTouchEvent returns true for the up event of a tap.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener != null) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    // A row that is being removed has no adapter position any more.
                    if (position != RecyclerView.NO_POSITION) {
                        clickListener.onLongClick(child, position);
                    }
                }
            }
        });
        // SimpleOnGestureListener is also taken as the double-tap listener, which would turn a
        // quick second tap into a double tap instead of a click. Without it every tap is a click.
        gestureDetector.setOnDoubleTapListener(null);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // Every event goes to the detector, so it sees whole gestures. It reports true only for
        // the up event that ends a single tap.
        boolean tapped = gestureDetector.onTouchEvent(e);
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (tapped && child != null && clickListener != null) {
            int position = rv.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) {
                clickListener.onClick(child, position);
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
