/*
 * Helpers for building views in code: turning density-independent units into pixels, and making a
 * filled rectangle with a border.
 */
package com.brivono.facelib.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class ViewUtil {

    public static int dipToPx(Context context, int dip) {
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating. At
        // density 1.5, 3 dip gives 4.5 + 0.5 = 5.0, which becomes 5, and 10 dip gives 15.5, which
        // becomes 15.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A rectangle filled with fillColor and outlined strokeWidth pixels wide in borderColor.
     */
    public static Drawable createBorderDrawable(int fillColor, int borderColor, int strokeWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, borderColor);
        return drawable;
    }
}
