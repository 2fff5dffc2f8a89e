/*
 * Thin wrappers that pass info and error messages straight to Android's Log.
 */
package com.obvizo.v2.core.common.utils;

import android.util.Log;

public class GBLog {

    public static void i(String pTag, String pMessage) {
        Log.i(pTag, pMessage);
    }

    public static void e(String pTag, String pMessage) {
        Log.e(pTag, pMessage);
    }
}
