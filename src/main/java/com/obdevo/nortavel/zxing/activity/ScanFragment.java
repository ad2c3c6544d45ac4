/*
 * Shows the back camera in a FrameLayout and decodes its preview frames with ZXing on a background
 * HandlerThread. onResume opens the camera and starts the thread, onPreviewFrame hands one frame
 * at a time to that thread, and decode posts a hit back to the main thread. There the camera is
 * closed and the callback receives a thumbnail and the text. onPause closes everything, and once a
 * code is found, done keeps later resumes from opening the camera again.
 */
package com.obdevo.nortavel.zxing.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.obdevo.nortavel.view.CameraPreview;

/**
 * Shows the back camera and decodes its preview frames with ZXing until one holds a code; the
 * text and the decoded frame go to the ScanCallback once. The camera is opened only while the
 * fragment is resumed and the camera permission is granted; onScanFailed reports a camera that
 * cannot be opened.
 */
public class ScanFragment extends Fragment implements Camera.PreviewCallback {

    private ScanListeners.ScanCallback scanCallback;
    private FrameLayout container;
    private Camera camera;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Set while a frame waits or is being decoded, so later frames are dropped rather than queued.
     * It is volatile because preview callbacks set it and the decode thread clears it.
     */
    private volatile boolean decoding;
    /**
     * Set once a result is delivered, and only read and written on the main thread.
     */
    private boolean done;

    public void setScanCallback(ScanListeners.ScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        container = new FrameLayout(inflater.getContext());
        return container;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without camera permission, or after a result, the camera is not opened and no failure is
        // reported.
        if (done || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // Camera.open throws a RuntimeException when the camera is busy or unavailable, and
            // returns null when there is no back camera. Both cases end in onScanFailed.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            if (scanCallback != null) {
                scanCallback.onScanFailed();
            }
            return;
        }
        decodeThread = new HandlerThread("scan-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        // The preview view is added on each resume and removed in closeCamera, so the container
        // holds at most one.
        container.addView(new CameraPreview(getActivity(), camera));
        // Frames only start arriving after this, by which point decodeHandler is already set for
        // onPreviewFrame to post to.
        camera.setPreviewCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        closeCamera();
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before release so that no frame arrives for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (decodeThread != null) {
            // quit drops decode work that has not started yet.
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
        container.removeAllViews();
        // This is cleared so that frames are accepted again after the next onResume.
        decoding = false;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (decoding || done || decodeHandler == null) {
            return;
        }
        // The size is read for each frame and captured together with its data, so the decode
        // thread works on matching values.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        decoding = true;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                decode(data, width, height);
            }
        });
    }

    private void decode(byte[] data, int width, int height) {
        // The source covers the whole frame, without mirroring, and reads the leading width ×
        // height luminance bytes of the preview data.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            final Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // A thumbnail of the decoded frame is made for the callback while still on the decode
            // thread.
            final Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                    source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // This guards against a second result that is posted before the first one has
                    // closed the camera.
                    if (done) {
                        return;
                    }
                    done = true;
                    // Closing on success stops the preview frames; closeCamera clears decoding,
                    // but done keeps any further frames out.
                    closeCamera();
                    if (scanCallback != null) {
                        scanCallback.onScanResult(barcode, result.getText());
                    }
                }
            });
        } catch (NotFoundException e) {
            // No code was found in this frame, so the flag is cleared and the next preview frame
            // gets decoded.
            decoding = false;
        } finally {
            // decodeWithState keeps state between calls, and reset clears it before the next
            // frame.
            reader.reset();
        }
    }
}
