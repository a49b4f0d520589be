/*
 * Opens the first camera with the requested facing, sets the supported preview size and frame rate
 * range nearest to the builder's requests, NV21 format and the focus mode when supported, then
 * passes each preview frame with its width and height to detector.a. start and stop are
 * synchronized and share the camera field, which is null while stopped; each successful start
 * needs a stop to release the camera. The Builder keeps defaults (back camera, 640x480, 30 fps,
 * null focus mode) that the private constructor copies once.
 */
package com.taltenor.apps.carexs.base.measurements.scan.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Runs the camera for a detector: previews on a surface and hands every preview frame (NV21) to
 * the detector.
 */
public class CameraSource {
    private final com.google.android.gms.d.a_2<?> detector;
    private final int facing;
    private final int requestedWidth;
    private final int requestedHeight;
    private final float requestedFps;
    private final String focusMode;
    private Camera camera;

    private CameraSource(Builder builder) {
        detector = builder.detector;
        facing = builder.facing;
        requestedWidth = builder.width;
        requestedHeight = builder.height;
        requestedFps = builder.fps;
        focusMode = builder.focusMode;
    }

    /**
     * Opens the camera of the requested facing with the supported preview size, frame rate range
     * and focus mode closest to those requested, and starts the preview on the holder. Does nothing
     * when already started.
     */
    public synchronized CameraSource start(SurfaceHolder holder) throws IOException {
        // A repeated start returns at once, so the holder given then is ignored.
        if (camera != null) {
            return this;
        }
        int cameraId = findCamera();
        // findCamera gives -1 when no camera has the facing.
        if (cameraId < 0) {
            throw new IOException("No camera with facing " + facing);
        }
        Camera opened = Camera.open(cameraId);
        try {
            Camera.Parameters parameters = opened.getParameters();
            Camera.Size size = closestSize(parameters.getSupportedPreviewSizes());
            // closestSize returns null for a null or empty list; the camera's current preview size
            // is then kept.
            if (size == null) {
                size = parameters.getPreviewSize();
            }
            parameters.setPreviewSize(size.width, size.height);
            int[] fpsRange = closestFpsRange(parameters.getSupportedPreviewFpsRange());
            if (fpsRange != null) {
                parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
            }
            parameters.setPreviewFormat(ImageFormat.NV21);
            List<String> focusModes = parameters.getSupportedFocusModes();
            // A null or unsupported focus mode leaves the camera's own mode in place.
            if (focusModes != null && focusModes.contains(focusMode)) {
                parameters.setFocusMode(focusMode);
            }
            opened.setParameters(parameters);

            // Copied into finals so the callback reports the size actually set, not the requested
            // one.
            final int width = size.width;
            final int height = size.height;
            opened.setPreviewCallback(new Camera.PreviewCallback() {
                @Override public void onPreviewFrame(byte[] data, Camera camera) {
                    detector.a(data, width, height);
                }
            });
            opened.setPreviewDisplay(holder);
            opened.startPreview();
        } catch (IOException | RuntimeException e) {
            opened.release();
            throw e;
        }
        // Set only after the preview has started, so a failed start leaves the source stopped.
        camera = opened;
        return this;
    }

    /**
     * Stops the preview and releases the camera.
     */
    public synchronized void stop() {
        if (camera == null) {
            return;
        }
        // The callback is cleared first so no frame reaches the detector once the camera is
        // released.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private int findCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The lowest matching id wins when several cameras share the facing.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    private Camera.Size closestSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Sum of width and height gaps; for 640x480, 1280x720 scores 880 and 800x600
                // scores 280, so 800x600 is chosen. The strict comparison keeps the earlier size
                // on a tie.
                int diff = Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight);
                if (diff < bestDiff) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    /**
     * The range whose ends are closest to the requested rate (ranges are in frames per 1000 s).
     */
    private int[] closestFpsRange(List<int[]> ranges) {
        // For 30 fps the target is 30000; [15000, 30000] scores 15000 and [30000, 30000] scores 0,
        // so the fixed range wins.
        int target = (int) (requestedFps * 1000.0f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (ranges != null) {
            for (int[] range : ranges) {
                int diff = Math.abs(range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] - target)
                        + Math.abs(range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] - target);
                if (diff < bestDiff) {
                    best = range;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    public static class Builder {
        private final com.google.android.gms.d.a_2<?> detector;
        private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        private int width = 640;
        private int height = 480;
        private float fps = 30.0f;
        private String focusMode;

        /**
         * The context is not kept.
         */
        public Builder(Context context, com.google.android.gms.d.a_2<?> detector) {
            this.detector = detector;
        }

        /**
         * Camera.CameraInfo.CAMERA_FACING_BACK (0, the default) or CAMERA_FACING_FRONT (1).
         */
        public Builder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            this.fps = fps;
            return this;
        }

        /**
         * A Camera.Parameters focus mode, used when the camera supports it.
         */
        public Builder setFocusMode(String focusMode) {
            this.focusMode = focusMode;
            return this;
        }

        public CameraSource build() {
            return new CameraSource(this);
        }
    }
}
