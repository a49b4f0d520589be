package com.taltenor.apps.carexs.notice;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.taltenor.apps.carexs.AppDriver;
import com.taltenor.apps.carexs.activities.DashboardActivity;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.TreatmentNoticeV2;
import com.taltenor.apps.carexs.services.ResultCallback;

import org.joda.time.LocalDate;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import retrofit2.Response;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the notice tests: tiles and buttons tapped by their text, frames let pass so that the
 * drawer slides, fields typed and dates picked as a user does.
 */
final class NoticeScreens {

    private NoticeScreens() {
    }

    /** The nurse's dashboard of P1, then the tile with the given title in the anticoagulation group. */
    static <T extends Activity> T fromDashboard(String tile) throws Exception {
        return tile(AppDriver.dashboard("nurse", "nurse123", "P1"), tile);
    }

    static <T extends Activity> T tile(DashboardActivity dashboard, String tile) throws Exception {
        tap(dashboard, "Antistolling");
        tap(dashboard, tile);
        T screen = AppDriver.follow(dashboard);
        frames(screen);
        return screen;
    }

    /** Sends a treatment notice of P1 as the wizard's send step does. */
    static void post(NoticeV2... notices) throws InterruptedException {
        TreatmentNoticeV2 notice = new TreatmentNoticeV2();
        notice.setNotices(notices);
        final boolean[] sent = new boolean[1];
        AppDriver.app().getServices().postTreatmentNotice("P1", notice, new ResultCallback<Void>() {
            @Override
            public void onResult(Void result) {
                sent[0] = true;
            }

            @Override
            public void onErrorResponse(Response response) {
            }
        });
        AppDriver.waitUntil(() -> sent[0]);
    }

    /** Taps the visible view showing the text (or its clickable parent) inside the activity. */
    static void tap(Activity activity, String text) {
        tap(activity, activity.getWindow().getDecorView(), text);
    }

    /** As tap(activity, text), looking only inside the given view. */
    static void tap(Activity activity, View inside, String text) {
        View view = find(inside, text);
        assertNotNull("nothing shows " + text, view);
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            // a row of a list view: the list handles the tap
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        frames(activity);
    }

    private static View find(View view, String text) {
        View found = null;
        if (!view.isShown()) {
            return null;
        } else if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        } else if (view instanceof RecyclerView) {
            // rows below the screen come into view as the user scrolls
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; found == null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                layout(list.getRootView());
                View row = list.getLayoutManager().findViewByPosition(i);
                found = row == null ? null : find(row, text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; found == null && i < ((ViewGroup) view).getChildCount(); i++) {
                found = find(((ViewGroup) view).getChildAt(i), text);
            }
        }
        return found;
    }

    /**
     * Lets a second pass in frames: posted work, layout, and drawing where something changed (the
     * drawer slides as it is drawn).
     */
    static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            layout(root);
            if (root.isDirty()) {
                root.draw(canvas);
            }
        }
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
    }

    /** The drawer's content: the open notice editor. */
    static View drawer(Activity activity) {
        return activity.findViewById(R.id.secondaryFragmentContainer);
    }

    static void type(View inside, int id, String text) {
        ((TextView) inside.findViewById(id)).setText(text);
    }

    static String text(View inside, int id) {
        return ((TextView) inside.findViewById(id)).getText().toString();
    }

    /** Taps the date field, picks the date in the dialog and confirms it. */
    static void pickDate(Activity activity, View field, LocalDate date) {
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames(activity);
    }
}
