/*
 * Checks that choosing the second entry in the dialog opened by tapping the login screen's logo
 * stores index 1 and points the app's services at that server. A StandInServer runs for each test
 * between setUp and tearDown.
 */
package com.taltenor.apps.carexs.session;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.taltenor.apps.carexs.AppDriver;
import com.taltenor.apps.carexs.activities.CareLoginActivity;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.carexs.stubserver.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a test server: a tap on the login screen's logo in a test build. */
@RunWith(RobolectricTestRunner.class)
public class TestServerTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theChosenTestServerIsStoredAndUsedByTheServices() throws Exception {
        CareLoginActivity login = Steps.fromStart();
        String[] servers = login.getResources().getStringArray(R.array.app_test_servers);
        login.findViewById(R.id.logoView).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must list the same servers as the resource array, in the same order; its
        // items are CharSequences, so they are turned into strings to compare with the String
        // array.
        assertArrayEquals(servers, Arrays.stream(shadowOf(dialog).getItems()).map(CharSequence::toString).toArray());
        // Before any choice, the first server is the checked one.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the OK click posted to the main looper, so the stored index is read only
        // after it is saved.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AppDriver.app().loadServerIndex());
        // The services' base URL is the chosen entry with a trailing slash added.
        assertEquals(servers[1] + "/", AppDriver.app().getServices().getBaseUrl());
    }
}
