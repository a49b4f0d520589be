/*
 * Tests the patient profile screen: a patient tab plus one tab per care party, contact rows that
 * start other apps, rows with no value hidden, and a closed screen ignoring a late reply. tabs
 * waits until the care parties have arrived and then reads the tab titles. page finds a pager
 * child by the name it shows. tapped taps a text and returns the intent it started. The tests open
 * the profile through the dashboard tiles, with a server rule running around each test.
 */
package com.taltenor.apps.carexs.menu;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.taltenor.apps.carexs.AppDriver;
import com.taltenor.apps.carexs.activities.drawer.ProfileActivity;
import com.taltenor.apps.carexs.medicatie.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Each test gets a server that is started before it and stopped after it.
     */
    @Rule
    public final Screens.Server server = new Screens.Server();

    /** The profile screen once the care parties have come from the server; returns the tab titles. */
    private static List<String> tabs(ProfileActivity profile) throws InterruptedException {
        TabLayout tabs = profile.findViewById(R.id.patientProfileTabLayout);
        // Before the reply arrives, only the patient tab exists, so more than one tab shows that
        // the care parties are loaded.
        AppDriver.waitUntil(() -> tabs.getTabCount() > 1);
        // A frame is drawn so the care-party pages are laid out before the screen is read.
        AppDriver.frame(profile);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab uses a custom view, and the title is read from its titleTextView.
            titles.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.titleTextView)).getText().toString());
        }
        return titles;
    }

    /** The page of the pager that shows the name. */
    private static View page(ProfileActivity profile, String name) {
        ViewPager pager = profile.findViewById(R.id.patientProfileViewPager);
        // Only pages the pager currently holds as children are searched, so a page far from the
        // current one may not be found.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView title = pager.getChildAt(i).findViewById(R.id.nameTextView);
            if (title != null && name.equals(title.getText().toString())) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shows " + name);
    }

    private static Intent tapped(ProfileActivity profile, String text) {
        Screens.tap(profile, text);
        // getNextStartedActivity takes the intent off the queue, so each tap is checked on its
        // own.
        return shadowOf(profile).getNextStartedActivity();
    }

    @Test
    public void thePatientTabAndATabPerCarePartyWhoseContactsStartTheirApps() throws Exception {
        ProfileActivity profile = Screens.open(AppDriver.dashboard("nurse", "nurse123", "P1"), "Cliënt", "Profiel");
        // Two care parties can share the same kind, so a title can appear more than once.
        assertEquals("[Cliënt, Zorgverlener, Apotheek, Huisarts, Zorgverlener, Trombosedienst]", tabs(profile).toString());
        String screen = AppDriver.screen(profile);
        // The patient's lines are checked in their shown order, each indented under the name.
        assertTrue(screen, screen.contains("Johanna Bakker\n  13 mrt. 1940\n  Lindelaan 71, 3511 AA Utrecht\n  Geen slikproblemen\n"));
        assertTrue(screen, screen.contains("Trombosedienst Utrecht\n  Adres\n  Beukenlaan 1, 3515 IJ Utrecht\n  Telefoon\n  030-2005000\n"
                + "  E-mail\n  info@trombosedienst.example\n  Website\n  https://trombosedienst.example\n"));

        Screens.tap(profile, "Trombosedienst");
        ViewPager pager = profile.findViewById(R.id.patientProfileViewPager);
        // Tapping the sixth tab's title selects pager item 5.
        assertEquals(5, pager.getCurrentItem());
        // A maps app is installed, so the address opens in it.
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.example.maps";
        maps.activityInfo.name = "MapActivity";
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=Beukenlaan%201%2C%203515%20IJ%20Utrecht"));
        // Registering an app for this geo intent makes it resolve, so tapping the address is
        // expected to start it.
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(geo, maps);

        Intent dial = tapped(profile, "030-2005000");
        // A phone number opens the dialer with a tel: URI rather than calling directly.
        assertEquals(Intent.ACTION_DIAL + " tel:030-2005000", dial.getAction() + " " + dial.getData());
        Intent mail = tapped(profile, "info@trombosedienst.example");
        assertEquals(Intent.ACTION_SENDTO + " mailto:info@trombosedienst.example", mail.getAction() + " " + mail.getData());
        // The address is expected to start an intent whose data equals the registered geo URI.
        assertEquals(geo.getData(), tapped(profile, "Beukenlaan 1, 3515 IJ Utrecht").getData());
        Intent site = tapped(profile, "https://trombosedienst.example");
        assertEquals(Intent.ACTION_VIEW + " https://trombosedienst.example", site.getAction() + " " + site.getData());
    }

    @Test
    public void rowsWithoutAValueAreHidden() throws Exception {
        ProfileActivity profile = Screens.open(AppDriver.dashboard("nurse", "nurse123", "P6"), "Cliënt", "Profiel");
        // P6 has only one care party, a pharmacy.
        assertEquals("[Cliënt, Zorgverlener, Apotheek]", tabs(profile).toString());
        View pharmacy = page(profile, "Apotheek Zuid");
        assertEquals(View.VISIBLE, pharmacy.findViewById(R.id.phoneNumberLayout).getVisibility());
        // The address, email and website rows have no value for this pharmacy, so they are gone
        // rather than just left empty.
        for (int row : new int[]{R.id.addressLayout, R.id.emailLayout, R.id.websiteLayout}) {
            assertEquals(View.GONE, pharmacy.findViewById(row).getVisibility());
        }
        String screen = AppDriver.screen(profile);
        // When the swallowing state is unknown, no swallowing line is shown.
        assertTrue("unknown swallowing state", !screen.contains("slikproblemen"));
    }

    @Test
    public void leavingTheProfileBeforeTheCarePartiesArriveDropsTheirReply() throws Exception {
        ProfileActivity shown = Screens.open(AppDriver.dashboard("nurse", "nurse123", "P1"), "Cliënt", "Profiel");
        // Waiting here lets the first screen's reply arrive before the second instance is built.
        tabs(shown);
        // Opened again and closed at once: the reply that arrives afterwards must not reach the closed screen.
        ActivityController<ProfileActivity> closed = Robolectric.buildActivity(ProfileActivity.class, shown.getIntent()).setup();
        // The tab layout is kept before destroy, so it can still be read afterwards.
        TabLayout tabs = closed.get().findViewById(R.id.patientProfileTabLayout);
        closed.pause().stop().destroy();
        int tabsWhenClosed = tabs.getTabCount();
        // Twenty rounds of sleeping 50 ms and running the main looper, about one second, give the
        // background reply time to arrive and any posted work time to run.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An unchanged tab count shows that the reply did not add tabs to the destroyed screen.
        assertEquals(tabsWhenClosed, tabs.getTabCount());
    }
}
