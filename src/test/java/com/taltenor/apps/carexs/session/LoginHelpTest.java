/*
 * Tests login help reached from the login screen's help button. setUp starts the server, opens
 * help through the login screen and keeps the help activity and its reply view for both tests.
 * send() fills the help text field, taps send and runs until the reply shows; the tests then
 * compare the reply text and the request body the server recorded, or, with the server stopped,
 * the no-connection reply.
 */
package com.taltenor.apps.carexs.session;

import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.taltenor.apps.carexs.AppDriver;
import com.taltenor.apps.carexs.activities.CareLoginActivity;
import com.taltenor.apps.carexs.activities.LoginHelpActivity;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.carexs.stubserver.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Login help, reached from the login screen: a password reset link and a username reminder. */
@RunWith(RobolectricTestRunner.class)
public class LoginHelpTest {

    private StandInServer server;
    /**
     * Set in setUp and used by send() and both tests.
     */
    private LoginHelpActivity help;
    private TextView reply;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        CareLoginActivity login = Steps.fromStart();
        login.findViewById(R.id.login_help_button).performClick();
        help = AppDriver.follow(login);
        reply = help.findViewById(R.id.loginHelpReplyTextView);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void send(String text) throws InterruptedException {
        ((EditText) help.findViewById(R.id.loginHelpEditText)).setText(text);
        help.findViewById(R.id.loginHelpSendButton).performClick();
        // The request is asynchronous, so the test runs until the reply view is shown before
        // reading it.
        Steps.runUntil(() -> reply.isShown());
    }

    @Test
    public void aPasswordResetAndAUsernameReminderReachTheServer() throws Exception {
        send("nurse");
        assertEquals(help.getString(R.string.login_help_password_request_sent), reply.getText().toString());
        // recorded returns the bodies the server received under that request name, and the first
        // one must carry the typed username.
        assertEquals("nurse", server.recorded("password_reset_request").get(0).getAsJsonObject().get("username").getAsString());

        ((TabLayout) help.findViewById(R.id.loginHelpTabLayout)).getTabAt(1).select();
        assertEquals(help.getString(R.string.login_help_send_username), ((TextView) help.findViewById(R.id.loginHelpSendButton)).getText().toString());
        send("anna.devries@zorg.example");
        assertEquals(help.getString(R.string.login_help_username_request_sent), reply.getText().toString());
        assertEquals("anna.devries@zorg.example", server.recorded("send_username").get(0).getAsJsonObject().get("email").getAsString());
    }

    @Test
    public void aFailedRequestShowsTheErrorReply() throws Exception {
        // Stopping the server before sending makes the request fail to connect.
        server.stop();
        send("nurse");
        assertEquals(help.getString(R.string.error_no_connection), reply.getText().toString());
    }
}
