package com.taltenor.apps.carexs;

import android.app.Activity;

import com.taltenor.apps.carexs.activities.CareLoginActivity;
import com.taltenor.apps.carexs.activities.LaunchActivity;
import com.taltenor.carexs.stubserver.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * The start: the stand-in server, then the app from its launcher activity. It prints each screen,
 * so `mvn test -Dtest=StartTest` is also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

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
    public void withoutATokenTheStartShowsTheLoginScreen() throws Exception {
        Activity launch = AppDriver.start(AppDriver.launcherIntent());
        assertTrue(launch instanceof LaunchActivity);
        System.out.print(AppDriver.screen(launch));
        Activity login = AppDriver.follow(launch);
        System.out.print("-> " + AppDriver.screen(login));
        assertTrue(login instanceof CareLoginActivity);
    }
}
