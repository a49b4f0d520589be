/*
 * Drives the INR measurement screen end to end under Robolectric, from P1's dashboard to the
 * server AppDriver starts before each test and stops after it. Each test opens the screen with
 * open() and records one kind of measurement into the shared MeasurementSession: a manual reading,
 * a scanned CoaguChek Pro II results code, or a venous puncture. It then answers the notice
 * question and sends; newest() reads back what the server holds. Some tests pin the clock with
 * DateTimeUtils, and tearDown releases it. The camera test needs the OpenedCamera shadow so scan()
 * can feed a built NV21 preview frame to the camera the screen opened.
 */
package com.taltenor.apps.carexs.inr;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taltenor.apps.carexs.AppDriver;
import com.taltenor.apps.carexs.activities.DashboardActivity;
import com.taltenor.apps.carexs.activities.MeasurementsRedirectActivity;
import com.taltenor.apps.carexs.activities.drawer.InrOverviewActivity;
import com.taltenor.apps.carexs.activities.drawer.MeasurementsActivity;
import com.taltenor.apps.carexs.dialogs.MinMaxTimePickerDialog;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.core.ManualReading;
import com.taltenor.apps.carexs.model.core.MeasurementSession;
import com.taltenor.apps.carexs.model.core.RocheCoaguChekMeasurement;
import com.taltenor.apps.carexs.model.json.inr.INRLabValue;
import com.taltenor.apps.carexs.model.json.inr.MeasurementProcessCoaguChekPro2;
import com.taltenor.apps.carexs.model.json.inr.MeasurementProcessManual;
import com.taltenor.apps.carexs.model.json.inr.MeasurementProcessVenous;
import com.taltenor.carexs.stubserver.StandInServer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * INR measurements from the dashboard's anticoagulation tile: manual entry, the Roche CoaguChek
 * Pro II results code, a venous puncture, and sending them.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasurementsTest {

    /**
     * Reassigned in setUp; a test that stops the server itself sets this to null so tearDown does
     * not stop it a second time.
     */
    private StandInServer server;
    /**
     * The application's model store, read directly to see what a save put there and that a
     * successful send emptied it.
     */
    private final MeasurementSession session = AppDriver.app().getModelStore();

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        // Undoes setCurrentMillisFixed from the time tests, so a pinned 10:00 does not carry into
        // later tests.
        DateTimeUtils.setCurrentMillisSystem();
        // Null when the test already stopped the server itself.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void manualEntryPicksAValueColouredAgainstTheRangeAndRefusesATimeInTheFuture() throws Exception {
        // Now is pinned at 10:00 today, giving the future-time check a known boundary.
        DateTimeUtils.setCurrentMillisFixed(new LocalDate().toDateTime(new LocalTime(10, 0)).getMillis());
        DashboardActivity dashboard = AppDriver.dashboard("nurse", "nurse123", "P1");
        MeasurementsActivity measurements = open(dashboard);
        AppDriver.tap(measurements, "Handmatig invoeren");

        // Scrolled so that 2.4 is in the middle: below the plan's range of 2.5 - 3.5.
        RecyclerView values = measurements.findViewById(R.id.inrValuesRecyclerView);
        // Position 16 centres 2.4 in the list. label() below searches only laid-out children, so
        // both 2.4 and 2.5 must be on screen.
        values.smoothScrollToPosition(16);
        settle();
        // 2.5 is the range's own low bound, so it already counts as inside.
        assertEquals(ContextCompat.getColor(measurements, R.color.colorNotOK), label(values, 2.4f).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(measurements, R.color.colorOK), label(values, 2.5f).getCurrentTextColor());

        // Now is 10:00: a later time today is refused with its message, an earlier one is taken.
        assertFalse(setTime(measurements, 11, 0));
        assertEquals("Datum en tijd mogen niet in de toekomst liggen", ShadowToast.getTextOfLatestToast());
        assertTrue(setTime(measurements, 9, 30));
        // The date is set after the time; the 09:30 must survive moving the day into the past.
        LocalDate yesterday = new LocalDate().minusDays(1);
        setDate(measurements, yesterday);

        // The box is ticked before each manual save in these tests; the value stored is the one
        // the picker centred, 2.4.
        measurements.findViewById(R.id.confirmCheckBox).performClick();
        inside(measurements, R.id.manualInputLayout, R.id.saveButton).performClick();
        ManualReading reading = session.getManualMeasurement();
        assertEquals(2.4f, reading.getValue(), 0.001f);
        // The day from setDate and the time from setTime combine into one DateTime on the stored
        // reading.
        assertEquals(yesterday.toDateTime(new LocalTime(9, 30)), reading.getDateTime());

        // Opened again, the form shows the stored reading with its day and time.
        MeasurementsActivity again = open(dashboard);
        assertEquals("09:30", text(again, R.id.tn_time));
        assertEquals(MedicationFormatter.getInstance().formatDate(yesterday), text(again, R.id.tn_date));
    }

    @Test
    public void onlyTodayCapsTheTimeAtNowAndChangingToTodayBringsALaterTimeBack() throws Exception {
        DateTimeUtils.setCurrentMillisFixed(new LocalDate().toDateTime(new LocalTime(10, 0)).getMillis());
        MeasurementsActivity measurements = open();
        AppDriver.tap(measurements, "Handmatig invoeren");

        // Yesterday accepts 23:59 because only today is capped; switching the day to today then
        // pulls the time back to now.
        setDate(measurements, new LocalDate().minusDays(1));
        assertTrue(setTime(measurements, 23, 59));
        setDate(measurements, new LocalDate());
        assertEquals("10:00", text(measurements, R.id.tn_time));
        // The cap is exact to the minute: 10:01 is refused, 10:00 itself is accepted.
        assertFalse(setTime(measurements, 10, 1));
        assertTrue(setTime(measurements, 10, 0));
        assertTrue(setTime(measurements, 9, 59));
        // Choosing today again keeps 09:59, which is already before now; only a time later than
        // now is brought back.
        setDate(measurements, new LocalDate());
        assertEquals("09:59", text(measurements, R.id.tn_time));
    }

    @Test
    @Config(shadows = MeasurementsTest.OpenedCamera.class)
    public void rocheResultsCodeIsReadAndOnlyTheOpenPatientsNumberCanBeConfirmedAndSent() throws Exception {
        // A back-facing camera at index 0 is registered before the screen opens, so the scanner
        // has a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        MeasurementsActivity measurements = open();

        // The first time the camera is asked for, and allowed.
        surfaceCreated(measurements);
        ShadowActivity.PermissionsRequest request = shadowOf(measurements).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Both steps are needed: the grant makes later permission checks pass, and the callback
        // tells the screen its request has finished.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA);
        measurements.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // Another patient's number (Pieter Jansen's BSN) is refused.
        DateTime measured = new DateTime().minusMinutes(5).withSecondOfMinute(0).withMillisOfSecond(0);
        scan(measurements, report("913909968", measured));
        // Looked up once and checked again after the second scan, so the results layout keeps the
        // same button across scans.
        View confirm = inside(measurements, R.id.rocheProMeasurementResultsLayout, R.id.confirmButton);
        assertEquals("Cliëntnummer komt niet overeen", text(measurements, R.id.patientIdTextView));
        assertFalse(confirm.isEnabled());
        inside(measurements, R.id.rocheProMeasurementResultsLayout, R.id.cancelButton).performClick();
        settle();

        // After cancelling, the preview surface is brought up again before the next frame is
        // scanned.
        surfaceCreated(measurements);
        scan(measurements, report("301661315", measured));
        assertEquals("301661315", text(measurements, R.id.patientIdTextView));
        // The INR shows with a point as scanned, while the range is formatted with decimal commas.
        assertEquals("2.8", text(measurements, R.id.inrValueTextView));
        assertEquals("2,5 - 3,5", text(measurements, R.id.inrRangeTextView));
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        RocheCoaguChekMeasurement saved = session.getCoaguChekMeasurement();
        assertEquals(2.8f, saved.getValue(), 0.001f);
        assertEquals(measured, saved.getDateTime());

        INRLabValue sent = sendWithoutNotice(measurements, "De INR-waarde is verstuurd");
        // The server keeps the meter's own process record, including the patient number from the
        // report.
        MeasurementProcessCoaguChekPro2 meter = (MeasurementProcessCoaguChekPro2) sent.getTrustedINRMeasurement().getMeasurementProcess();
        assertEquals("301661315", meter.getPatientId());
        assertEquals(2.8f, sent.getTrustedMeasurementINR(), 0.001f);
    }

    @Test
    public void venousPunctureIsSavedAndSentWithoutAValue() throws Exception {
        // No value is entered here; saving the venous panel alone puts a measurement in the
        // session.
        MeasurementsActivity measurements = open();
        AppDriver.tap(measurements, "Venapunctie");
        inside(measurements, R.id.venousPunctureView, R.id.saveButton).performClick();
        assertNotNull(session.getVenousMeasurement());

        INRLabValue sent = sendWithoutNotice(measurements, "De venapunctie is verstuurd");
        assertTrue(sent.getTrustedINRMeasurement().getMeasurementProcess() instanceof MeasurementProcessVenous);
        // A venous puncture is sent as a measurement that carries no INR value.
        assertTrue(sent.isVenousPunctureWithoutINR());
    }

    @Test
    public void sendPostsTheValueThenTheNoticeAndTheOverviewShowsThem() throws Exception {
        MeasurementsActivity measurements = open();
        AppDriver.tap(measurements, "Handmatig invoeren");
        // The picker is left at its starting value; the overview later shows it as 3,0.
        measurements.findViewById(R.id.confirmCheckBox).performClick();
        inside(measurements, R.id.manualInputLayout, R.id.saveButton).performClick();

        // Answering yes leads into the notice types instead of straight to sending.
        measurements.findViewById(R.id.yesButton).performClick();
        settle();
        ((RecyclerView) measurements.findViewById(R.id.noticeTypesRecyclerView)).scrollToPosition(8);
        settle();
        AppDriver.tap(measurements, "Algemene opmerking");
        ((TextView) measurements.findViewById(R.id.tn_remark)).setText("Duizelig");
        // The first save closes the remark form, the second saves the notice; after both, the
        // overview counts one notice.
        inside(measurements, R.id.secondaryFragmentContainer, R.id.tn_save).performClick();
        inside(measurements, R.id.treatmentNoticeCreateLayout, R.id.tn_save).performClick();
        settle();

        measurements.findViewById(R.id.sendButton).performClick();
        MeasurementsRedirectActivity done = redirected(measurements);
        String screen = AppDriver.screen(done);
        assertTrue(screen, screen.contains("De INR-waarde en bijzonderheden zijn verstuurd"));
        // The newest value on the server came from manual entry.
        assertTrue(newest().getTrustedINRMeasurement().getMeasurementProcess() instanceof MeasurementProcessManual);

        // The dashboard button starts DashboardActivity; the overview button's activity is then
        // followed to reach InrOverviewActivity.
        AppDriver.tap(done, "Naar dashboard");
        assertEquals(DashboardActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        AppDriver.tap(done, "Naar INR-overzicht");
        InrOverviewActivity overview = AppDriver.follow(done);
        RecyclerView days = overview.findViewById(R.id.overviewRecyclerView);
        // Waits for the overview's days to load from the server before reading any row.
        AppDriver.waitUntil(() -> days.getAdapter().getItemCount() > 0);
        settle();
        // Today's row is expected at adapter position 1 of the list.
        View today = days.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(String.valueOf(new LocalDate().getDayOfMonth()), ((TextView) today.findViewById(R.id.treatmentDayTextView)).getText().toString());
        assertEquals("3,0", ((TextView) today.findViewById(R.id.treatmentInrTextView)).getText().toString());
        assertEquals("1 bijzonderheid", ((TextView) today.findViewById(R.id.treatmentNoticesTextView)).getText().toString());
    }

    @Test
    public void aFailedSendShowsTheMessageAndKeepsTheMeasurement() throws Exception {
        MeasurementsActivity measurements = open();
        AppDriver.tap(measurements, "Venapunctie");
        inside(measurements, R.id.venousPunctureView, R.id.saveButton).performClick();
        // No notice is added, so the send button is reached directly.
        measurements.findViewById(R.id.noButton).performClick();
        settle();

        server.stop(); // the server is gone
        View send = measurements.findViewById(R.id.sendButton);
        send.performClick();
        // The failure arrives asynchronously, so the test waits for its toast before checking the
        // screen.
        AppDriver.waitUntil(() -> "Geen verbinding met de server".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        // After a failed send the button is usable again, the session still holds the puncture,
        // and no redirect was started.
        assertTrue(send.isEnabled());
        assertNotNull(session.getVenousMeasurement());
        assertNull(shadowOf(measurements).getNextStartedActivity());
        // Already stopped above; null keeps tearDown from stopping it again.
        server = null;
    }

    /** Logs in, opens P1's dashboard and, from its anticoagulation tile, the measurements. */
    private static MeasurementsActivity open() throws Exception {
        return open(AppDriver.dashboard("nurse", "nurse123", "P1"));
    }

    private static MeasurementsActivity open(DashboardActivity dashboard) throws Exception {
        // Tapping "Antistolling" only when "INR meten" is not yet on screen lets one dashboard be
        // reused for a second open.
        if (!AppDriver.screen(dashboard).contains("INR meten")) {
            AppDriver.tap(dashboard, "Antistolling");
        }
        AppDriver.tap(dashboard, "INR meten");
        // Takes the activity the tap started and brings it up for the test.
        MeasurementsActivity measurements = AppDriver.follow(dashboard);
        settle();
        return measurements;
    }

    /** Declines the notice, sends, and returns what the server holds as the newest value. */
    private INRLabValue sendWithoutNotice(MeasurementsActivity measurements, String message) throws Exception {
        // Declining the notice is what brings the send button into use.
        measurements.findViewById(R.id.noButton).performClick();
        settle();
        measurements.findViewById(R.id.sendButton).performClick();
        String screen = AppDriver.screen(redirected(measurements));
        assertTrue(screen, screen.contains(message));
        // A successful send leaves nothing in the session.
        assertFalse(session.hasMeasurement());
        return newest();
    }

    private static MeasurementsRedirectActivity redirected(Activity from) throws Exception {
        // Polls until the next started activity is the redirect screen, advancing the main looper
        // 100 ms per try. Peeking leaves the intent queued so follow() can take it; the null
        // checks cover an intent with no explicit component.
        AppDriver.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent() != null && MeasurementsRedirectActivity.class.getName().equals(next.getComponent().getClassName());
        });
        return AppDriver.follow(from);
    }

    private static INRLabValue newest() {
        // Reads P1's values through the app's own services and blocks for the first emission; its
        // first entry is taken as the newest.
        return AppDriver.app().getServices().getInrLabValues("P1", null, null, 1, 1).toBlocking().first().get(0);
    }

    private static View inside(Activity activity, int containerId, int id) {
        // The lookup is scoped to one container because ids such as saveButton and confirmButton
        // occur in several layouts on the same screen.
        return activity.findViewById(containerId).findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks the time in its dialog and taps OK; true when the dialog took it and closed. */
    private static boolean setTime(Activity activity, int hour, int minute) {
        // Tapping the time field opens a MinMaxTimePickerDialog, which becomes the latest dialog.
        activity.findViewById(R.id.tn_time).performClick();
        settle();
        MinMaxTimePickerDialog dialog = (MinMaxTimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        // A refused time leaves the dialog showing, so isShowing after OK tells a taken time from
        // a refused one. The dialog is dismissed either way so the next call sees a fresh one.
        boolean taken = !dialog.isShowing();
        dialog.dismiss();
        return taken;
    }

    private static void setDate(Activity activity, LocalDate day) {
        activity.findViewById(R.id.tn_date).performClick();
        settle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0 while Joda's start at 1, hence the minus one.
        dialog.getDatePicker().updateDate(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static TextView label(RecyclerView values, float inr) {
        // Formats with one decimal in the default locale, as the value cells are expected to show
        // it; for example 2.4 reads "2,4" in a Dutch locale. Only visible children are searched,
        // so the value must be scrolled into view first.
        String text = String.format(Locale.getDefault(), "%1$,.1f", inr);
        for (int i = 0; i < values.getChildCount(); i++) {
            if (text.contentEquals(((TextView) values.getChildAt(i)).getText())) {
                return (TextView) values.getChildAt(i);
            }
        }
        throw new AssertionError(text + " is not shown");
    }

    private static void settle() {
        // Runs main-looper work due within the next second of shadow time, enough for the dialogs
        // and posted work these tests wait on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The scanner's preview surface comes up, as the system creates it. */
    private static void surfaceCreated(Activity activity) {
        SurfaceView preview = activity.findViewById(R.id.camera_view);
        // Every callback registered on the preview's holder is told the surface exists, as the
        // system would do.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
    }

    /** The meter's report as its results QR code carries it. */
    private static String report(String patientNumber, DateTime measured) {
        // The INR is 2.8 in every report built here; only the patient number and time vary. D/T
        // uses the day.month.year format, one of those the parser accepts.
        return "PAT:" + patientNumber + "\nOP:OP7\nSN:UU12345678\nRES:2.8 INR, 31 %Q, 25.4 SEC\nEXP:31.12.29\nCODE:482\nD/T:"
                + DateTimeFormat.forPattern("dd.MM.yyyy HH:mm").print(measured);
    }

    /** The camera previews one frame holding the report's QR code. */
    private static void scan(Activity activity, String report) throws Exception {
        // The camera the screen opened, as remembered by the OpenedCamera shadow.
        Camera camera = OpenedCamera.last;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn at the preview size so each matrix cell maps onto one luminance byte
        // of the frame.
        BitMatrix code = new QRCodeWriter().encode(report, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds a full-size luminance plane followed by an interleaved chroma plane of half
        // that size. For example, 640 by 480 gives 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the frame is grey-scale; the luminance plane is overwritten
        // below.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become black (0) and light ones white (255), giving the decoder
                // full contrast.
                nv21[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
        settle();
        View results = activity.findViewById(R.id.rocheProView);
        // The results view turning visible marks the report as decoded and shown.
        AppDriver.waitUntil(() -> results.getVisibility() == View.VISIBLE);
    }

    /** Robolectric's camera, remembering the one opened last. */
    @Implements(Camera.class)
    public static class OpenedCamera extends ShadowCamera {
        static Camera last;

        @Implementation
        protected static Camera open(int cameraId) {
            // Delegates to Robolectric's own open and only records the result.
            last = ShadowCamera.open(cameraId);
            return last;
        }
    }
}
