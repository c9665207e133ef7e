/*
 * Stand-in for FloatingSearchView's search icon (com.mypopsy.drawable.SearchArrowDrawable). The
 * library is not served by any registry here; this version only draws a magnifying glass in the
 * theme's control colour, which is all the app shows.
 */
package com.mypopsy.drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A magnifying glass icon: a ring with a handle towards the lower right.
 */
public class SearchArrowDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SearchArrowDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorControlNormal});
        paint.setColor(a.getColor(0, Color.DKGRAY));
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2f * density);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float unit = Math.min(b.width(), b.height()) / 24f;
        float left = b.exactCenterX() - 12f * unit;
        float top = b.exactCenterY() - 12f * unit;
        float cx = left + 10f * unit;
        float cy = top + 10f * unit;
        canvas.drawCircle(cx, cy, 5.5f * unit, paint);
        canvas.drawLine(cx + 4f * unit, cy + 4f * unit, left + 19f * unit, top + 19f * unit, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
