/*
 * Robolectric tests that drive MainActivity and its QRCodeReaderFragment as a user would: each
 * test launches the app, feeds preview frames to the shadow camera, and checks views, dialogs,
 * toasts and started intents. setUpDevice gives every test a device with one camera and the camera
 * permission granted. start builds a fresh activity on each call and reassigns mController and
 * mActivity, so later helpers act on the newest one. Frames are made by encoding text as a QR
 * code, which the stub QRCodeReaderView decodes with zxing.
 */
package com.obvizo.v2.core.qrcode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.graphics.drawable.*;
import android.hardware.Camera;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obvizo.dedsecapp.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class QRCodeReaderFragmentTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> mController;
    private Activity mActivity;

    @Before
    public void setUpDevice() {
        // Camera feature on and one camera, id 0, with sensor orientation 90; a new CameraInfo has
        // facing 0, which is CAMERA_FACING_BACK, so CameraUtils.getCameraId finds id 0.
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
    }

    private QRCodeReaderFragment start(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible; idling the main looper then
        // runs anything posted meanwhile.
        mController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        mActivity = mController.get();
        // MainActivity puts the fragment in android.R.id.content, so that is where it is found.
        return (QRCodeReaderFragment) mActivity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Package-private so StartApp can reuse it; the launch intent carries no data, so MainActivity
     * falls back to the start section.
     */
    QRCodeReaderFragment startFromLauncher() {
        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return start(launch);
    }

    private String text(View view) {
        // For a group, the text of its first child; on the fragment's root view that child is
        // expected to be the title bar.
        return ((TextView) (view instanceof ViewGroup ? ((ViewGroup) view).getChildAt(0) : view)).getText().toString();
    }

    private ShadowCamera camera() {
        View holder = mActivity.findViewById(R.id.qr_code_reader_fragment_layout_camera_view);
        // The camera view holder's first child is expected to be the QRCodeReaderView; its camera
        // exists only once startPreview has opened it.
        return shadowOf(((QRCodeReaderView) ((ViewGroup) holder).getChildAt(0)).getCamera());
    }

    // A 640x480 NV21 frame showing a QR code of the text, or nothing
    private void scan(String text) throws Exception {
        // With no text, an empty matrix gives an all-white frame that holds no code.
        BitMatrix qr = text == null ? new BitMatrix(640, 480) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 640, 480);
        // NV21 needs width * height * 3 / 2 bytes: a 640x480 luminance plane, then 640x240 bytes
        // of chroma, which stay zero.
        byte[] frame = new byte[640 * 720];
        for (int i = 0; i < 640 * 480; i++) {
            // Row-major luminance: byte i is pixel (i % 640, i / 640), so i = 641 is (1, 1); set
            // modules are black (0), the rest white (255).
            frame[i] = (byte) (qr.get(i % 640, i / 640) ? 0 : 255);
        }
        camera().invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog was shown or the latest one is no longer showing.
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    private void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherShowsTheStartSectionAsItsSettingsSayWithItsButton() {
        QRCodeReaderFragment fragment = startFromLauncher();
        // The start section's settings are expected to give this title, a black content area, a
        // red oval button tinted white and an 18-size yellow DejaVu Sans message.
        assertEquals("QR Code", text(fragment.getView()));
        assertEquals(0xFF000000, ((ColorDrawable) fragment.getContentView().getBackground()).getColor());
        ImageButton button = mActivity.findViewById(R.id.qr_code_reader_fragment_layout_button);
        assertEquals(0xFFE53935, ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());
        assertEquals(new PorterDuffColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY), button.getColorFilter());
        TextView message = mActivity.findViewById(R.id.qr_code_reader_fragment_layout_text);
        assertEquals(Typeface.createFromAsset(mApp.getAssets(), "DejaVuSans.ttf"), message.getTypeface());
        assertEquals(18, message.getTextSize(), 0);
        assertEquals(0xFFFFEB3B, message.getCurrentTextColor());

        // Pressing down is expected to start a 200 ms animation, and the click to replace it with
        // a 100 ms one.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(200, button.getAnimation().getDuration());
        button.performClick();
        assertEquals(100, button.getAnimation().getDuration());
    }

    @Test
    public void cameraAndPermissionStatesAreShown() {
        // Without the permission, launching is expected to ask for it; Robolectric records the
        // request as an activity started for result.
        shadowOf(mApp).denyPermissions(Manifest.permission.CAMERA);
        QRCodeReaderFragment fragment = startFromLauncher();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(mActivity).getNextStartedActivityForResult().intent.getAction());
        String[] camera = {Manifest.permission.CAMERA};
        // Code 0 matches the request code PermissionsUtils uses.
        fragment.onRequestPermissionsResult(0, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("No camera authorization", text(mActivity.findViewById(R.id.qr_code_reader_fragment_layout_text)));
        // The request covers the screen until answered
        mController.pause();
        // Granting and answering while paused, then resuming, is expected to start the camera
        // preview.
        shadowOf(mApp).grantPermissions(camera);
        fragment.onRequestPermissionsResult(0, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        mController.resume();
        assertTrue(camera().isPreviewing());

        // With no cameras the stub's startPreview calls cameraNotFound, which the fragment is
        // expected to report with this toast.
        ShadowCamera.clearCameraInfo();
        startFromLauncher();
        assertEquals("No camera authorization", ShadowToast.getTextOfLatestToast());
        // Without the camera feature the fragment is expected to show its no-camera text in the
        // message view instead.
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        startFromLauncher();
        assertEquals("No camera on this device", text(mActivity.findViewById(R.id.qr_code_reader_fragment_layout_text)));
    }

    @Test
    public void framesAreDecodedAndAskedAboutWhileResumed() throws Exception {
        startFromLauncher();
        // A frame without a code must not raise a question.
        scan(null);
        assertNull(dialogMessage());
        // Sensor 90 and screen rotation 0 give (90 - 0 + 360) % 360 = 90.
        assertEquals(90, camera().getDisplayOrientation());
        mController.pause();
        assertFalse(camera().isPreviewing());
        mController.resume();
        // A decoded link is expected to be asked about, with the preview stopped while the dialog
        // is up, and pausing is expected to dismiss the dialog.
        scan("example.org/a");
        assertEquals("Open example.org/a?", dialogMessage());
        assertFalse(camera().isPreviewing());
        mController.pause();
        assertNull(dialogMessage());
        mController.resume();
        scan("example.org/b");
        answer(AlertDialog.BUTTON_NEGATIVE);
        scan("example.org/x");
        answer(AlertDialog.BUTTON_POSITIVE);
        Intent browser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://example.org/x", browser.getDataString());
    }

    @Test
    public void ownLinksOpenTheirSectionOrFail() throws Exception {
        startFromLauncher();
        // A link with the app's own scheme but an unknown section is expected to fail with this
        // toast.
        scan("dedsecapp://missing");
        assertEquals("Could not establish link", ShadowToast.getTextOfLatestToast());
        scan("dedsecapp://qrcodeexternal");
        Intent own = shadowOf(mActivity).getNextStartedActivity();
        // The own link must resolve to MainActivity, whose host lookup then shows the
        // qrcodeexternal section.
        assertEquals(MainActivity.class.getName(), mApp.getPackageManager().resolveActivity(own, 0).activityInfo.name);
        assertEquals("QR Code (external)", text(start(own).getView()));
        // These scans run in the activity start(own) made, the qrcodeexternal section; links with
        // a scheme are expected to open at once as implicit intents with no component.
        for (String link : new String[]{"https://example.org/s", "ftp://example.org/f"}) {
            scan(link);
            Intent opened = shadowOf(mActivity).getNextStartedActivity();
            assertEquals(link, opened.getDataString());
            assertNull(opened.getComponent());
            // Pause and resume before the next link, so each scan meets a freshly resumed
            // fragment.
            mController.pause().resume();
        }
    }
}
