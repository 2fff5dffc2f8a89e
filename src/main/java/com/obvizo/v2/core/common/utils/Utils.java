/*
 * Reports whether the device runs API 16 or later.
 */
package com.obvizo.v2.core.common.utils;

import android.os.Build;

public class Utils {

    public static boolean hasJellyBean_API16() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
