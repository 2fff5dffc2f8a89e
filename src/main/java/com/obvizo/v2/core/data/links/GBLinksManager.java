/*
 * Decides whether a scanned link belongs to this app and, if it does, opens the section it names
 * or reports failure to the listener.
 */
package com.obvizo.v2.core.data.links;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obvizo.v2.data.Settings;

// Own links: the scheme of the launcher's intent filter (manifest), then a section id
public class GBLinksManager {

    public interface DeepLinkListener {
        void onDeepLinkingFailed(String value);
    }

    private static final GBLinksManager sInstance = new GBLinksManager();

    public static GBLinksManager instance() {
        return sInstance;
    }

    /**
     * False means no activity of this package handles the link, so the caller must open it some
     * other way; true means it was handled, either opened or reported as failed.
     */
    public boolean launchInternalLinkChecking(Activity pActivity, DeepLinkListener pListener, String pLink, String pSectionId, boolean pFromNotification) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pLink)).setPackage(pActivity.getPackageName());
        if (pActivity.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        if (Settings.hasGbsettingsSection(intent.getData().getHost())) {
            pActivity.startActivity(intent);
        } else {
            pListener.onDeepLinkingFailed(pLink);
        }
        return true;
    }
}
