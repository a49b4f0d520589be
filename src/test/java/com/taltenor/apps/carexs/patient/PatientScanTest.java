/*
 * Drives the patient search screen's code scanner end to end on Robolectric. Each test opens the
 * scanner, fires the preview surface's callbacks by hand with surfaceCreated, then hands the
 * camera one synthetic preview frame holding a code encoded by ZXing. The result is read from the
 * index of the scanViewSwitcher flipper: 2 shows a found patient, 3 a not-found message, and 1 and
 * 0 are the panels Up steps back through. In both tests surfaceCreated runs before camera() and
 * show(), because both reach the camera through the scanner fragment's CameraSource by reflection.
 */
package com.taltenor.apps.carexs.patient;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ViewFlipper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.taltenor.apps.carexs.AppDriver;
import com.taltenor.apps.carexs.activities.BaseAppActivity;
import com.taltenor.apps.carexs.activities.DashboardActivity;
import com.taltenor.apps.carexs.activities.PinActivity;
import com.taltenor.apps.carexs.activities.drawer.MeasurementsActivity;
import com.taltenor.apps.carexs.activities.patient_search.PatientSearchActivity;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.carexs.stubserver.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scanning a patient's code on the patient search screen, with the camera on Robolectric's shadow camera. */
@RunWith(RobolectricTestRunner.class)
public class PatientScanTest {

    /**
     * Started fresh for each test and stopped in tearDown, so no server state carries between
     * tests.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        // ShadowCamera reports only cameras added with addCameraInfo, so this gives the scanner
        // exactly one camera, id 0, facing back.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void tearDown() {
        server.stop();
        // The camera info is held statically by ShadowCamera, so it is cleared here to keep it out
        // of the next test.
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void aScannedBarcodeShowsThePatientAndTheConfirmationOpensTheDashboard() throws Exception {
        PatientSearchActivity search = AppDriver.patientSearch("nurse", "nurse123");
        search.findViewById(R.id.scanActionButton).performClick();
        surfaceCreated(search);
        // The camera permission has not been granted yet, so opening the scanner leaves a
        // permission request on the activity's shadow.
        ShadowActivity.PermissionsRequest asked = shadowOf(search).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric records the request but never answers it, so the test grants the permission
        // and then delivers the recorded request code with a GRANTED result itself.
        search.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(camera(search)).isPreviewing());

        show(search, BarcodeFormat.CODE_128, "246281947");
        AppDriver.waitUntil(() -> panel(search) == 2);
        String screen = AppDriver.screen(search);
        assertTrue(screen, screen.contains("Maria de Vries\n  18 jan. 1937\n  BSN: 246281947"));
        View dashboardButton = search.findViewById(R.id.dashboardButton);
        View measurementsButton = search.findViewById(R.id.measurementsButton);
        // Both buttons stay disabled until the shown patient is confirmed, and one click on
        // confirm enables both.
        assertFalse(dashboardButton.isEnabled() || measurementsButton.isEnabled());
        search.findViewById(R.id.confirmButton).performClick();
        assertTrue(dashboardButton.isEnabled() && measurementsButton.isEnabled());

        dashboardButton.performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
        // The found patient travels parcelled under EXTRA_PATIENT, here the one with id P3.
        assertEquals("P3", intent.<Patient>getParcelableExtra(BaseAppActivity.EXTRA_PATIENT).getId());
    }

    @Test
    public void aMeterQrCodeOrAnUnknownNumberAndUpStepsBackThroughThePanels() throws Exception {
        // Unlike the first test, the permission is granted before the screen opens, and no
        // permission result is delivered.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA);
        PatientSearchActivity search = AppDriver.patientSearch("nurse", "nurse123");
        search.findViewById(R.id.scanActionBar).performClick();
        surfaceCreated(search);
        // a CoaguChek report carries the patient number in its PAT line
        show(search, BarcodeFormat.QR_CODE, "PAR:INR\r\nPAT:301661315\r\nOP:OP1\r\nSN:UU12345678\r\nRES:2.6 INR, 31 %Q, 28.6 SEC");
        AppDriver.waitUntil(() -> panel(search) == 2);
        assertTrue(AppDriver.screen(search).contains("Johanna Bakker"));
        View confirm = search.findViewById(R.id.confirmButton);
        // Confirm toggles: the first click enables the buttons, as in the first test, the second
        // disables them again, and the third turns them back on before measurements is tapped.
        confirm.performClick();
        confirm.performClick();
        assertFalse(search.findViewById(R.id.measurementsButton).isEnabled());
        confirm.performClick();
        search.findViewById(R.id.measurementsButton).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(MeasurementsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("P1", intent.<Patient>getParcelableExtra(BaseAppActivity.EXTRA_PATIENT).getId());

        // Up from the found-patient panel returns to panel 1, and the surface callbacks are fired
        // again before the next frame is shown.
        up(search);
        assertEquals(1, panel(search));
        surfaceCreated(search);
        show(search, BarcodeFormat.CODE_128, "999999999");
        AppDriver.waitUntil(() -> panel(search) == 3);
        // The not-found panel shows the message string, a newline, then the number that was
        // scanned.
        assertTrue(AppDriver.screen(search).contains(search.getString(R.string.patient_not_found_with_id) + "\n999999999"));

        // Up from the not-found panel also goes to panel 1, not 2. From panel 0, Up starts the PIN
        // screen as a lock screen instead of changing panels.
        up(search);
        assertEquals(1, panel(search));
        up(search);
        assertEquals(0, panel(search));
        up(search);
        Intent lock = shadowOf(search).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra(PinActivity.EXTRA_AS_LOCK_SCREEN, false));
    }

    private static int panel(PatientSearchActivity search) {
        // The displayed child index is the panel number the tests compare: 0, 1, 2 or 3.
        return ((ViewFlipper) search.findViewById(R.id.scanViewSwitcher)).getDisplayedChild();
    }

    private static Fragment scanner(PatientSearchActivity search) {
        return search.getSupportFragmentManager().findFragmentByTag("QRCodeScannerFragment");
    }

    /** The preview surface comes up, as the system does once the scanner is shown. */
    private static void surfaceCreated(PatientSearchActivity search) {
        // Runs pending main-looper work first, so the scanner fragment added by the click is in
        // place before its view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        SurfaceView view = scanner(search).getView().findViewById(R.id.camera_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Robolectric's fake holder only collects the callbacks, so every registered callback gets
        // surfaceCreated here, as the system would call it.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** The camera the scanner's CameraSource opened. */
    private static Camera camera(PatientSearchActivity search) {
        // Reads the fragment's private cameraSource field and then that object's private camera
        // field; renaming either one makes this fail at run time.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(scanner(search), "cameraSource"), "camera");
    }

    /** Holds a code in front of the camera: one NV21 preview frame of the preview size with the code in it. */
    private static void show(PatientSearchActivity search, BarcodeFormat format, String text) throws Exception {
        Camera camera = camera(search);
        // The frame is built at the camera's own preview size, so it matches the dimensions the
        // preview callback works with.
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new MultiFormatWriter().encode(text, format, size.width, size.height);
        // NV21 holds width*height luminance bytes followed by half as many interleaved chroma
        // bytes. For a 640×480 preview that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the frame carries no colour; the luminance part is overwritten
        // below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // A set module becomes luminance 0 (black) and an unset one 255 (white), so the
                // decoder sees a black code on white.
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        // Delivers the frame through the camera's preview callback and then idles the main looper,
        // so work posted back to the main thread runs; tests still wait on the panel for the
        // result.
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the toolbar's Up button. */
    static void up(Activity search) {
        Toolbar toolbar = search.findViewById(R.id.topToolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // The Up button is the toolbar's ImageButton whose drawable is the same object as
            // getNavigationIcon(); it is clicked directly.
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                child.performClick();
            }
        }
        // Idling lets the panel change land before the caller reads panel().
        shadowOf(Looper.getMainLooper()).idle();
    }
}
