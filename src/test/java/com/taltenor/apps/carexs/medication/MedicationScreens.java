package com.taltenor.apps.carexs.medication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taltenor.apps.carexs.AppDriver;
import com.taltenor.apps.carexs.activities.DashboardActivity;
import com.taltenor.apps.carexs.activities.medication.MedicationBaseActivity;
import com.taltenor.apps.carexs.medicatie.R;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test steps of the medication screens: open one from the dashboard, find its tiles and rows, act in the drawer. */
final class MedicationScreens {

    private MedicationScreens() {
    }

    /**
     * Runs the activity frame by frame (the main looper's clock 16 ms on, then a draw, as a device does) until the condition
     * holds, so that animations (drawer, day pager) end and server replies arrive.
     */
    static void frames(Activity activity, BooleanSupplier condition) throws InterruptedException {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        long end = System.currentTimeMillis() + 10000;
        do {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
            Thread.sleep(5);
        } while (!condition.getAsBoolean());
    }

    /** Clicks the view under root that shows the text, or its nearest parent that takes clicks. */
    static void tap(View root, String text) {
        View view = shown(root, text);
        assertTrue("no \"" + text + "\" on screen", view != null);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The visible text view under root that shows the text, or null. */
    static TextView shown(View root, String text) {
        if (root.isShown() && root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        for (int i = 0; root.isShown() && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Logs in as nurse, opens patient P1's dashboard, taps Medicatie and then the given tile, and waits for its list. */
    static MedicationBaseActivity open(String tile) throws Exception {
        DashboardActivity dashboard = AppDriver.dashboard("nurse", "nurse123", "P1");
        View root = dashboard.getWindow().getDecorView();
        tap(root, "Medicatie");
        // The tiles open screens once the dashboard has the patient from the server.
        frames(dashboard, () -> {
            tap(root, tile);
            return shadowOf(dashboard).peekNextStartedActivity() != null;
        });
        MedicationBaseActivity activity = AppDriver.follow(dashboard);
        frames(activity, () -> !activity.findViewById(R.id.emptyListTextView).isShown());
        return activity;
    }

    /** The visible texts under the view, each followed by a space. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append(' ');
        }
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The texts of each time tile of the list, in order. */
    static String[] tiles(Activity activity) {
        ViewGroup list = activity.findViewById(R.id.medicationRecyclerView);
        String[] tiles = new String[list.getChildCount()];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = texts(list.getChildAt(i)).trim();
        }
        return tiles;
    }

    /** The first time tile that shows the text (its time), or null. */
    static View tile(Activity activity, String text) {
        ViewGroup list = activity.findViewById(R.id.medicationRecyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shown(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The row of the medication in that tile, or null. */
    static View row(Activity activity, String tileText, String medication) {
        View tile = tile(activity, tileText);
        ViewGroup rows = tile == null ? null : tile.findViewById(R.id.tileRecyclerView);
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            if (shown(rows.getChildAt(i), medication) != null) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    static String dose(View row) {
        return ((TextView) row.findViewById(R.id.medicationDoseValue)).getText().toString();
    }

    /** Whether the row still offers its dose (the plus beside it). */
    static boolean offered(View row) {
        return row.findViewById(R.id.medicationAdministrationIcon).getVisibility() == View.VISIBLE;
    }

    static View drawer(Activity activity) {
        return activity.findViewById(R.id.secondaryFragmentContainer);
    }

    /** Waits for the list and the tile, opens the tile if it is closed, taps the row and waits until its details are open. */
    static View details(MedicationBaseActivity activity, String tileText, String medication) throws InterruptedException {
        frames(activity, () -> !activity.findViewById(R.id.emptyListTextView).isShown() && tile(activity, tileText) != null);
        if (row(activity, tileText, medication) == null) {
            // A tile with nothing left to do shows closed.
            tap(tile(activity, tileText), tileText);
            frames(activity, () -> row(activity, tileText, medication) != null);
        }
        row(activity, tileText, medication).performClick();
        frames(activity, () -> opened(activity));
        return drawer(activity);
    }

    /** Whether the drawer is open, all the way. */
    static boolean opened(Activity activity) {
        return ((DrawerLayout) activity.findViewById(R.id.detailsDrawerLayout)).isDrawerOpen(Gravity.RIGHT);
    }

    /** Taps the text in the drawer and returns the toast that follows, the answer of the server or a check's. */
    static String tapForToast(Activity activity, String text) throws InterruptedException {
        return toast(activity, shown(drawer(activity), text));
    }

    /** Clicks the view and returns the toast that follows, other than the loading one. */
    static String toast(Activity activity, View view) throws InterruptedException {
        String loading = activity.getString(R.string.loading_message);
        ShadowToast.reset();
        view.performClick();
        frames(activity, () -> ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(loading));
        frames(activity, () -> true); // a frame more, which lays out the lists that the answer filled
        return ShadowToast.getTextOfLatestToast();
    }

    /** Enters the dose through the dose dialog of the administration panel. */
    static void enterDose(Activity activity, String dose) {
        drawer(activity).findViewById(R.id.medicationDoseLayout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(dose);
        confirm(dialog);
    }

    /** Taps the dialog's positive button; its listener runs from the main looper. */
    static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickTime(View drawer, int hour, int minute) {
        drawer.findViewById(R.id.timeTextView).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        confirm(dialog);
    }

    /** Closes the drawer with its close button, and waits until it is closed and its panel removed. */
    static void close(MedicationBaseActivity activity) throws InterruptedException {
        drawer(activity).findViewById(R.id.closeView).performClick();
        frames(activity, () -> activity.getSupportFragmentManager().findFragmentById(R.id.secondaryFragmentContainer) == null);
    }
}
