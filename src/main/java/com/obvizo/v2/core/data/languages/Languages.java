/*
 * Looks up user-facing camera error strings through the application context, so the device's
 * locale picks the translation; App.onCreate must have run first.
 */
package com.obvizo.v2.core.data.languages;

import com.obvizo.dedsecapp.App;
import com.obvizo.dedsecapp.R;

public class Languages {

    public static String getQRCodeNoCamera() {
        return App.get().getString(R.string.qr_code_no_camera);
    }

    public static String getQRCodeNoCameraAuthorization() {
        return App.get().getString(R.string.qr_code_no_camera_authorization);
    }
}
