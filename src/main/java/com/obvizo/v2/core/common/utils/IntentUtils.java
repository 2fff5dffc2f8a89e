/*
 * Starts link-opening activities: the in-app browser, or whatever handler the system chooses for a
 * view action.
 */
package com.obvizo.v2.core.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obvizo.dedsecapp.BrowserActivity;

import java.lang.ref.WeakReference;

public class IntentUtils {

    public static void openInternalBrowser(String pSectionId, String pUrl, WeakReference<Activity> pActivityRef) {
        // If the activity has already been collected, the link is dropped without notice.
        Activity activity = pActivityRef.get();
        if (activity != null) {
            activity.startActivity(new Intent(activity, BrowserActivity.class).setData(Uri.parse(pUrl)));
        }
    }

    public static void doActionView(Activity pActivity, String pUrl) {
        // No component is set, so the system picks the handler; startActivity throws
        // ActivityNotFoundException when none exists.
        pActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl)));
    }
}
