/*
 * Binds a camera that the caller has already opened to this view's surface, through the holder
 * callback registered in the constructor. Creating the surface attaches it and starts the preview;
 * a size or format change stops the preview, reattaches the surface and starts it again.
 */
package com.obdevo.nortavel.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the preview of an opened camera; the preview starts when the surface is ready and
 * restarts when it changes size.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Without a surface there is nothing to attach, so the restart is skipped.
        if (holder.getSurface() == null) {
            return;
        }
        // Stopping first lets the display be reset while the camera is idle; any failure is only
        // logged.
        try {
            camera.stopPreview();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
