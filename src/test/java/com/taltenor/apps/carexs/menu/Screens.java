package com.taltenor.apps.carexs.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltenor.apps.carexs.AppDriver;
import com.taltenor.apps.carexs.activities.DashboardActivity;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.carexs.stubserver.StandInServer;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Steps of this area's tests: the dashboard after the PIN, and a screen opened from its tiles. */
final class Screens {

    private Screens() {
    }

    /** The stand-in server around each test. */
    static final class Server extends ExternalResource {
        private StandInServer server;

        @Override
        protected void before() throws Exception {
            server = AppDriver.startServer();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** Taps the view with the text on the laid-out screen, then lets a frame pass. */
    static void tap(Activity activity, String text) {
        AppDriver.frame(activity);
        AppDriver.tap(activity, text);
        AppDriver.frame(activity);
    }

    /** Taps the group tile, then its item until the dashboard (patient reloaded) opens the screen. */
    static <T extends Activity> T open(DashboardActivity dashboard, String group, String item) throws Exception {
        Screens.tap(dashboard, group);
        Intent[] next = new Intent[1];
        AppDriver.waitUntil(() -> {
            Screens.tap(dashboard, item);
            next[0] = shadowOf(dashboard).getNextStartedActivity();
            return next[0] != null;
        });
        return AppDriver.start(next[0]);
    }

    /** Taps the toolbar's menu button and lets the side menu slide. */
    static void tapMenuButton(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.menu_action_main);
        AppDriver.frame(activity);
        settle(activity);
    }

    /** Lets half-second steps pass, each with a frame, so that what is delayed or animated (a scroll, a page slide) ends. */
    static void settle(Activity activity) {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            AppDriver.frame(activity);
        }
    }

    /** Each row of the list as its adapter binds it: the row's shown texts joined by " | ". */
    @SuppressWarnings("unchecked")
    static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            List<String> texts = new ArrayList<>();
            texts(holder.itemView, texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
