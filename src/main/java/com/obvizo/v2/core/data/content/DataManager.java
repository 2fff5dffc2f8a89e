/*
 * Eager singleton whose getTypeface builds a Typeface from a font file in the app's assets, given
 * its asset path; each call creates a new one.
 */
package com.obvizo.v2.core.data.content;

import android.graphics.Typeface;

import com.obvizo.dedsecapp.App;

public class DataManager {

    private static final DataManager sInstance = new DataManager();

    public static DataManager instance() {
        return sInstance;
    }

    public Typeface getTypeface(String pUrl) {
        return Typeface.createFromAsset(App.get().getAssets(), pUrl);
    }
}
