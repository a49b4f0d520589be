/*
 * Shows the camera feed in a SurfaceView, feeds it to a detector built for the format given to
 * newInstance, and passes the first code of every non-empty detection batch to the listener on the
 * UI thread. The camera starts when the surface is created, or after the camera permission is
 * granted through onRequestPermissionsResult, and stops when the surface is destroyed. The
 * listener must be set before any code is detected, because it is called without a null check.
 */
package com.taltenor.apps.carexs.measurements.scan;

import android.Manifest.permission;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.taltenor.apps.carexs.base.measurements.scan.camera.CameraSource;
import com.taltenor.apps.carexs.medicatie.R;

/**
 * Scans barcodes and QR codes with the camera and reports the first detected one to the listener
 */
public class QrCodeScannerFragment extends Fragment {
    /**
     * Rebuilt on every onCreateView; startCamera and the surface callbacks use it, so none of them
     * may run before the view has been created.
     */
    private CameraSource cameraSource;
    private SurfaceView cameraView;
    private QrCodeListener listener;
    /**
     * Kept as a plain field instead of in the arguments Bundle; it survives configuration changes
     * only because newInstance marks the fragment as retained.
     */
    private int barcodeFormat;

    public QrCodeScannerFragment() {
        // Required empty public constructor
    }

    /**
     * Start the camera, requesting access to it first when not granted
     */
    private void startCamera() {
        // Any exception from the permission check or from starting the source is logged and
        // swallowed, so the preview stays blank instead of crashing the screen.
        try {
            if (android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(), permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Runtime requests exist only from API 23; below that nothing is requested and the
                // camera simply stays off.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Request code 1002 is matched in onRequestPermissionsResult, which calls
                    // startCamera again once access is granted.
                    requestPermissions(new String[]{
                        permission.CAMERA
                    }, 1002);
                }
            } else {
                cameraSource.start(cameraView.getHolder());
            }
        } catch (Exception e) {
            Log.e("CAMERA SOURCE", String.valueOf(e.getMessage()));
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1002:
                // the results are empty when the request was interrupted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                }
                break;
        }
    }

    public void setListener(QrCodeListener listener) {
        this.listener = listener;
    }

    public QrCodeListener getListener() {
        return listener;
    }

    public static QrCodeScannerFragment newInstance(int barcodeFormat) {
        QrCodeScannerFragment fragment = new QrCodeScannerFragment();
        fragment.barcodeFormat = barcodeFormat;
        fragment.setRetainInstance(true);

        return fragment;
    }

    @Override public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        // inflate main layout
        final View view = inflater.inflate(R.layout.fragment_qr_code_scanner, container, false);
        cameraView = (SurfaceView) view.findViewById(R.id.camera_view);

        // check availability of Google Play services on the device
        int googleAvailable = com.google.android.gms.common.c_2.a().a(getContext());
        if (googleAvailable != 0) {
            com.google.android.gms.common.c_2.a().a(getActivity(), googleAvailable, 0).show();
        }

        // init a valid detector
        com.google.android.gms.d.a.b_2 barcodeDetector =
            new com.google.android.gms.d.a.b_2.a_2(getContext()).a(barcodeFormat).a();

        /*
         * Uses the camera to scan barcodes.
         * Automatically focuses on barcodes and detects them.
         */
        cameraSource = new CameraSource.Builder(getContext(), barcodeDetector)
            .setFacing(0)
            .setRequestedPreviewSize(1600, 1024)
            .setRequestedFps(15.0f)
            .setFocusMode("continuous-picture")
            .build();

        // start camera on callback
        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            // Starting here rather than in onCreateView guarantees the holder's surface exists
            // before the source renders into it.
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                startCamera();
            }
            @Override public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Releases the camera whenever the surface goes away; surfaceCreated starts it
                // again when the view returns.
                cameraSource.stop();
            }
            @Override public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {}
        });

        // define detection processor
        barcodeDetector.a(new com.google.android.gms.d.a_2.b_2<com.google.android.gms.d.a.a_2>() {
            @Override public void a(com.google.android.gms.d.a_2.a_3<com.google.android.gms.d.a.a_2> barcodes) {
                final SparseArray<com.google.android.gms.d.a.a_2> items = barcodes.a();

                // Empty batches are ignored, so the listener only hears about frames that contain
                // a code.
                if (items.size() > 0) {
                    // View.post runs the listener call on the UI thread, whichever thread delivers
                    // the detections.
                    cameraView.post(new Runnable() {
                        @Override public void run() {
                            // Only the entry at index 0 is used; other codes in the same frame are
                            // dropped, and every later frame with a code calls the listener again,
                            // so the same value can arrive many times.
                            com.google.android.gms.d.a.a_2 barcode = items.valueAt(0);
                            // format 256 marks a QR code
                            boolean isQrCode = barcode.b == 256;
                            String value = isQrCode ? barcode.c : barcode.d_3;

                            getListener().onCodeScanned(value, isQrCode);
                        }
                    });
                }
            }
        });

        return view;
    }
}
