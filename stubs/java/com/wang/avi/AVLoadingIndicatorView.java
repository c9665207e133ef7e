/*
 * Stand-in for AVLoadingIndicatorView (com.wang.avi). Not served by any registry here, so this
 * plain view keeps only what the app calls: it is declared in layouts, and show() / hide() /
 * setVisibility() toggle it. It draws three dots that pulse in turn while it is shown.
 */
package com.wang.avi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small loading indicator usable from XML.
 */
public class AVLoadingIndicatorView extends View {

    private static final int DEFAULT_SIZE_DP = 48;
    private static final long FRAME_DELAY_MS = 80;
    private static final long CYCLE_MS = 900;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The dots take the theme's accent colour, or grey when the theme has none.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        paint.setColor(a.getColor(0, Color.GRAY));
        a.recycle();
    }

    /**
     * Makes the indicator visible.
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Hides the indicator; it no longer takes space in its layout.
     */
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float step = width / 3f;
        float maxRadius = Math.min(step, height) / 2f * 0.8f;
        float cy = getPaddingTop() + height / 2f;
        float phase = (SystemClock.uptimeMillis() % CYCLE_MS) / (float) CYCLE_MS;
        for (int i = 0; i < 3; i++) {
            // Each dot peaks a third of a cycle after the one before it.
            float t = (phase - i / 3f + 1f) % 1f;
            float pulse = 1f - Math.abs(2f * t - 1f);
            float radius = maxRadius * (0.4f + 0.6f * pulse);
            float cx = getPaddingLeft() + step * i + step / 2f;
            canvas.drawCircle(cx, cy, radius, paint);
        }
        // Another frame is asked for only after this one was drawn, so a hidden or detached view
        // stops animating by itself.
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(FRAME_DELAY_MS);
        }
    }
}
