/*
 * Makes a new oval GradientDrawable filled with one solid color, a fresh instance on each call.
 */
package com.obvizo.v2.core.common.utils.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class UiUtils {

    public static Drawable createOvalBackground(int pColor) {
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        oval.setColor(pColor);
        return oval;
    }
}
