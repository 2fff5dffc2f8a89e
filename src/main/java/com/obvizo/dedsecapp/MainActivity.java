/*
 * Launcher activity that fills the whole content area with a QR code reader for one section.
 */
package com.obvizo.dedsecapp;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.obvizo.v2.core.qrcode.QRCodeReaderFragment;
import com.obvizo.v2.data.Settings;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The section is shown anew, not restored
        super.onCreate(null);
        Uri link = getIntent().getData();
        String sectionId = link != null ? link.getHost() : Settings.getGbsettingsStartsection();
        getFragmentManager().beginTransaction().replace(android.R.id.content, new QRCodeReaderFragment(sectionId)).commit();
    }
}
