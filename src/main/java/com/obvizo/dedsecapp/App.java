/*
 * Holds the running Application statically so code without a Context can reach assets, strings and
 * permissions; get() is null before onCreate.
 */
package com.obvizo.dedsecapp;

import android.app.Application;

public class App extends Application {

    private static App sInstance;

    public static App get() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
