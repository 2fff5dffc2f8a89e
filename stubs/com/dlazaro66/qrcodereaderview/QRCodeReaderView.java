// Stand-in for the QRCodeReaderView library's 1.x API (not served here): decodes the camera's NV21 preview frames with
// zxing core. Called members only; the view is its own camera manager.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class QRCodeReaderView extends SurfaceView implements Camera.PreviewCallback {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);

        void cameraNotFound();

        void QRCodeNotFoundOnCamImage();
    }

    private OnQRCodeReadListener mListener;
    private Camera mCamera;

    public QRCodeReaderView(Context context) {
        super(context);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        mListener = listener;
    }

    /**
     * Returns the view itself in this stub; the library's 1.x version returns a separate camera
     * manager object.
     */
    public QRCodeReaderView getCameraManager() {
        return this;
    }

    public Camera getCamera() {
        return mCamera;
    }

    /**
     * In this stub the camera opens only here, with Camera.open(); the library opens it when its
     * surface is created.
     */
    public void startPreview() {
        if (mCamera == null && Camera.getNumberOfCameras() > 0) {
            mCamera = Camera.open();
        }
        if (mCamera == null) {
            mListener.cameraNotFound();
            return;
        }
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    public void stopPreview() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        Result result;
        try {
            result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
        } catch (ReaderException e) {
            mListener.QRCodeNotFoundOnCamImage();
            return;
        }
        ResultPoint[] resultPoints = result.getResultPoints();
        PointF[] points = new PointF[resultPoints.length];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF(resultPoints[i].getX(), resultPoints[i].getY());
        }
        mListener.onQRCodeRead(result.getText(), points);
    }
}
