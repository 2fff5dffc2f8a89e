/*
 * Renders the launcher screen, on the device set up by QRCodeReaderFragmentTest, to
 * target/screen.png, with Robolectric's native graphics so drawing produces real pixels.
 */
package com.obvizo.v2.core.qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        QRCodeReaderFragmentTest device = new QRCodeReaderFragmentTest();
        // Called by hand because @Before runs only for the test's own class.
        device.setUpDevice();
        View screen = device.startFromLauncher().getActivity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and its target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
