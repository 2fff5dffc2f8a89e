/*
 * Scans QR codes from a live camera preview under a navbar, styling its scan button and message
 * text from the settings of the current section. On view creation it checks for a camera and
 * camera permission, then either attaches a QRCodeReaderView into the camera holder or shows a
 * message; the permission result callback takes the same two paths. A decoded text is handled once
 * through the mCaughtQr latch: the preview stops, and the text goes to internal link checking, or
 * is opened directly, or is opened after a Yes/No dialog. The latch clears and the preview
 * restarts on "No", on a failed deep link and in onResume, while onPause stops the preview.
 */
package com.obvizo.v2.core.qrcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.obvizo.dedsecapp.R;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.utils.CameraUtils;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.PermissionsUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.data.Settings;

import java.lang.ref.WeakReference;

/**
 * Serves as both the reader's decode listener and the links manager's deep link listener, so
 * callbacks from both sides share mCaughtQr and mydecoderview.
 */
public class QRCodeReaderFragment extends SimpleNavbarFragment implements QRCodeReaderView.OnQRCodeReadListener, GBLinksManager.DeepLinkListener {

	private static final String TAG = QRCodeReaderFragment.class.getSimpleName();

    /**
     * Created by initializeCamera and set back to null by initializeNoCameraAvailable; onResume
     * and onPause skip all camera work while it is null.
     */
    private QRCodeReaderView mydecoderview = null;
    private TextView myTextView;
    private ImageButton mScanButton;
    /**
     * Refreshed on each handled decode and passed to openInternalBrowser; a WeakReference does not
     * keep the activity reachable on its own.
     */
    private WeakReference<Activity> mActivityRef;
    /**
     * When true, a decoded link that is not internal opens at once, without the confirmation
     * dialog.
     */
    private Boolean mIsPopupDisabled = false;
    /**
     * Makes the grow animation start once per press even though the touch listener sees every move
     * event; onClick clears it.
     */
    private Boolean mIsButtonPushed = false;
    /**
     * The confirmation dialog last shown, kept so it can be dismissed before a new one opens and
     * on pause or resume.
     */
    private AlertDialog mOpenPromptURL = null;
    private int mButtonColor;
    private int mButtonBackgroundColor;
    private Typeface mTextFont;
    private int mTextSize;
    private String mPopupText;

    /**
     * Becomes true once the camera display orientation is applied; onCreateView resets it so a new
     * view applies it again.
     */
    private boolean mIsOrientationSettedUp;
    private ScaleAnimation mButtonScaleAnimation, mButtonScaleAnimationRevert;
    private int mTextColor;
    /**
     * Latch set when a decode is accepted; while true, further decodes are ignored apart from
     * orientation setup.
     */
    private Boolean mCaughtQr = false;

    /**
     * Passes the fragment's arguments to recoverBundle.
     */
    public QRCodeReaderFragment() {
        super();
        recoverBundle(getArguments());
    }


    /**
     * Binds the fragment to a section id, whose settings onCreateView reads.
     */
    public QRCodeReaderFragment(String pSectionId) {
        super(pSectionId, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All styling and popup settings are read per mSectionId before the base view is built.
        mButtonColor = Settings.getGbsettingsSectionsButtoncolor(mSectionId);
        mButtonBackgroundColor = Settings.getGbsettingsSectionsButtonbackgroundcolor(mSectionId);
        mTextFont = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrlfont(mSectionId));
        mTextSize = Settings.getGbsettingsSectionsTitlefontSize(mSectionId);
        mTextColor = Settings.getGbsettingsSectionsTitlefontColor(mSectionId);
        mIsPopupDisabled = Settings.getGbsettingsSectionsPopupdisabled(mSectionId);
        mPopupText = Settings.getGbsettingsSectionsPopuptext(mSectionId);

        View v = super.onCreateView(inflater, container, savedInstanceState);
        // With attachToRoot set to true, inflate returns getContentView() itself, so the black
        // background and the lookups below act on that container.
        View layout = inflater.inflate(R.layout.qr_code_reader_fragment_layout, getContentView(), true);
        layout.setBackgroundColor(Color.BLACK);
        mIsOrientationSettedUp = false;
        // Grows the button from 1.0 to 1.2 around its center in 200 ms; fillAfter keeps it
        // enlarged until the 100 ms revert brings it back to 1.0.
        mButtonScaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mButtonScaleAnimation.setFillAfter(true);
        mButtonScaleAnimation.setDuration(200);
        mButtonScaleAnimationRevert = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mButtonScaleAnimationRevert.setFillAfter(true);
        mButtonScaleAnimationRevert.setDuration(100);
        // getting the view of the camera button
        mScanButton = layout.findViewById(R.id.qr_code_reader_fragment_layout_button);
        mScanButton.setEnabled(true);

        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Utils.hasJellyBean_API16()) {
            mScanButton.setBackground(UiUtils.createOvalBackground(mButtonBackgroundColor));
        } else {
            mScanButton.setBackgroundDrawable(UiUtils.createOvalBackground(mButtonBackgroundColor));
        }

        mScanButton.setImageResource(R.drawable.bt_qr_code_reader_drawing);
        // MULTIPLY tints the icon's pixels with the section's button color.
        mScanButton.setColorFilter(mButtonColor, PorterDuff.Mode.MULTIPLY);

        mScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click fires on release, so the press flag clears and the button shrinks back
                // here.
                mIsButtonPushed = false;
                mScanButton.startAnimation(mButtonScaleAnimationRevert);
            }
        });

        mScanButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the event go on to click handling, so the click listener
                // still fires.
                if (!mIsButtonPushed) {
                    mIsButtonPushed = true;
                    mScanButton.startAnimation(mButtonScaleAnimation);
                }
                return false;
            }
        });

        ImageView screenDecoration = layout.findViewById(R.id.qr_code_reader_fragment_layout_decoration);
        screenDecoration.setImageResource(R.drawable.qr_code_reader_screen_decoration);
        // The frame decoration is drawn at 40% opacity and 60% of its size.
        screenDecoration.setAlpha(0.4f);
        screenDecoration.setScaleY(0.6f);
        screenDecoration.setScaleX(0.6f);
        // getting the text view for the error returning

        myTextView = layout.findViewById(R.id.qr_code_reader_fragment_layout_text);
        myTextView.setTypeface(mTextFont);
        myTextView.setTextColor(mTextColor);
        myTextView.setTextSize(mTextSize);

        // Three outcomes: camera and permission start scanning; camera without permission requests
        // it, with the answer arriving in onRequestPermissionsResult; no camera shows a message.
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            if (PermissionsUtils.isCameraPermissionGranted()) {
                initializeCamera();
            } else {
                PermissionsUtils.requestCameraPermissionFromFragment(this);
            }
        } else {
            initializeNoCameraAvailable();
        }


        // Returns the navbar view built by the base class, which contains the inflated layout.
        return v;
    }

    /**
     * Called from onCreateView and after permission is granted; it hides the message and builds
     * the reader view only when none exists.
     */
    private void initializeCamera() {
        // hide the error text
        myTextView.setVisibility(View.INVISIBLE);

        RelativeLayout myDecoderHolder = getContentView().findViewById(R.id.qr_code_reader_fragment_layout_camera_view);

        // create the reader view if not done yet
        if (mydecoderview == null) {
            initializeQRCodeReaderView(getContentView());
        }
        // The reader view is added only to an empty holder, and is first removed from any old
        // parent, since Android forbids adding a view that already has a parent.
        if (myDecoderHolder.getChildCount() == 0 && mydecoderview != null) {
            if (mydecoderview.getParent() != null) {
                ((ViewGroup) mydecoderview.getParent()).removeView(mydecoderview);
            }
            myDecoderHolder.addView(mydecoderview);
        }
    }

    /**
     * With a camera present, reaching this means permission was refused, so the authorization
     * message is shown instead of the no-camera one.
     */
    private void initializeNoCameraAvailable() {
        myTextView.setVisibility(View.VISIBLE);
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            myTextView.setText(Languages.getQRCodeNoCameraAuthorization());
        } else {
            myTextView.setText(Languages.getQRCodeNoCamera());
        }
        // Clearing the reader view makes onResume and onPause leave the camera alone.
        mydecoderview = null;
    }

    private void initializeQRCodeReaderView(View view) {
        mydecoderview = new QRCodeReaderView(view.getContext());
        mydecoderview.setOnQRCodeReadListener(this);
    }

    private void setupOrientation() {
        // Runs at most once per view, and only after the reader view has opened a camera and while
        // the fragment is attached.
        if (!mIsOrientationSettedUp && mydecoderview.getCameraManager().getCamera() != null && getActivity() != null) {
            Camera camera = mydecoderview.getCameraManager().getCamera();
            CameraUtils.setCameraDisplayOrientation(getActivity(), CameraUtils.getCameraId(camera, 0), camera);
            mIsOrientationSettedUp = true;
        }
    }

    // Called when a QR is decoded
    // "text" : the text encoded in QR
    // "points" : points where QR control points are placed
    @Override
    public void onQRCodeRead(final String text, PointF[] points) {

        // Only the first decode after a reset is handled; later callbacks while the latch is set
        // reach only setupOrientation.
        if (!mCaughtQr) {
            String urlToProcess = text;

            mActivityRef = new WeakReference<Activity>(getActivity());

            mCaughtQr = true;
            // Stop the camera preview until the modal from "Open URL" is closed
            mydecoderview.getCameraManager().stopPreview();

            try {


                // This fragment is passed as the links manager's listener. After an internal link
                // or a direct open, the latch stays set and the preview stays stopped until
                // onResume.
                if (GBLinksManager.instance().launchInternalLinkChecking(getActivity(), this, text, mSectionId, false)) {
                    GBLog.i(TAG, "Internal Link From QR");
                } else if (mIsPopupDisabled) {
                    // Add http if no "://" in url
                    if (!urlToProcess.contains("://"))
                        urlToProcess = "http://" + text;

                    // If the URL uses the HTTP or HTTPS protocole, we open it in a WebView unless the section opens links externally
                    if (urlToProcess.startsWith("http://") || urlToProcess.startsWith("https://")) {

                        if (!Settings.getGbsettingsSectionsOpenexternal(mSectionId))
                            IntentUtils.openInternalBrowser(mSectionId, urlToProcess, mActivityRef);

                            // Else, it is opened in the internal application or in the browser of the device
                        else
                            IntentUtils.doActionView(getActivity(), urlToProcess);
                    } else // Else, it is opened in the internal application or in the browser of the device
                        IntentUtils.doActionView(getActivity(), urlToProcess);

                } else {
                    // The [URL] placeholder takes the raw decoded text, so "Open [URL]?" with
                    // "abc.com" reads "Open abc.com?".
                    String popupMessage = mPopupText.replace("[URL]", text);
                    if (mOpenPromptURL != null) {
                        mOpenPromptURL.dismiss();
                    }
                    // Not cancelable, so only Yes or No can close it; Yes uses the same scheme
                    // handling as the popup-disabled branch.
                    mOpenPromptURL = new AlertDialog.Builder(getActivity()).setIcon(null).setMessage(popupMessage).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String urlToProcess = text;

                            // Add http if no "://" in url
                            if (!urlToProcess.contains("://"))
                                urlToProcess = "http://" + text;

                            // If the URL uses the HTTP or HTTPS protocole, we open it in a WebView unless the section opens links externally
                            if (urlToProcess.startsWith("http://") || urlToProcess.startsWith("https://")) {

                                if (!Settings.getGbsettingsSectionsOpenexternal(mSectionId))
                                    IntentUtils.openInternalBrowser(mSectionId, urlToProcess, mActivityRef);
                                    // Else, it is opened in the internal application or in the browser of the device
                                else
                                    IntentUtils.doActionView(getActivity(), urlToProcess);
                            } else // Else, it is opened in the internal application or in the browser of the device
                                IntentUtils.doActionView(getActivity(), urlToProcess);

                            mOpenPromptURL.dismiss();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                        // If the user doesn't want to redirect to the URL, we restart the scan
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing No re-arms scanning by clearing the latch and restarting
                            // the preview.
                            mCaughtQr = false;
                            dialog.dismiss();
                            mydecoderview.getCameraManager().startPreview();
                        }
                    }).setCancelable(false).show();
                }
            } catch (Exception e) {
                // Any exception while handling is treated as a failed link, which clears the latch
                // and restarts the preview.
                GBLog.e(TAG, e.toString());
                onDeepLinkingFailed(text);
            }
        }
        // Called on every decode callback, whether or not the text was handled.
        setupOrientation();

    }

    @Override
    public void cameraNotFound() {
        // Picks the message the same way as initializeNoCameraAvailable, but shows it as a toast.
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Toast.makeText(getActivity(), Languages.getQRCodeNoCameraAuthorization(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), Languages.getQRCodeNoCamera(), Toast.LENGTH_LONG).show();
        }

    }

    // Called when no QR code is found in the camera image
    @Override
    public void QRCodeNotFoundOnCamImage() {

        // Frames without a code also trigger orientation setup, so it can apply before any code is
        // read.
        setupOrientation();
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the activity resume we restart the camera
        if (mydecoderview != null) {
            // Resets the reader to wrap-content layout, restarts the preview and clears the latch,
            // dropping any open dialog because scanning starts over.
            mydecoderview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            mydecoderview.getCameraManager().startPreview();
            mCaughtQr = false;
            if (mOpenPromptURL != null)
                mOpenPromptURL.dismiss();
        }
    }

    // Called when the activity is sent in background
    // We stop the camera
    @Override
    public void onPause() {

        super.onPause();

        if (mydecoderview != null) {
            // The latch is left unchanged here; onResume clears it.
            mydecoderview.getCameraManager().stopPreview();
            if (mOpenPromptURL != null)
                mOpenPromptURL.dismiss();
        }
    }

    @Override
    public void onDeepLinkingFailed(String value) {
        GBLog.e(TAG, "FAILED CALLBACK : " + value);
        // Shows a fixed English toast, then clears the latch and restarts the preview so scanning
        // continues.
        Toast.makeText(getActivity(), "Could not establish link", Toast.LENGTH_SHORT).show();
        mCaughtQr = false;
        mydecoderview.getCameraManager().startPreview();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0 is handled here; other codes go to the base class.
        if (requestCode == 0) {
            // Permission counts as granted only for exactly one result equal to
            // PERMISSION_GRANTED; an empty result array shows the no-camera message.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initializeCamera();
            } else {
                initializeNoCameraAvailable();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
