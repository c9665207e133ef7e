/*
 * Stand-in for FloatingSearchView's helper class (com.mypopsy.widget.internal.ViewUtils). The
 * library is not served by any registry here; only the member the app calls is kept.
 */
package com.mypopsy.widget.internal;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Small view helpers.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Resolves a colour attribute of the context's theme, for example colorControlNormal.
     * Returns 0 (transparent) when the theme does not define it.
     */
    public static int getThemeAttrColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }
}
