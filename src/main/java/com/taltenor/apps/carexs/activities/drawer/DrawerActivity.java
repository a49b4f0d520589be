/*
 * Wraps each subclass layout in a horizontally snapping scroll view that holds a navigation menu
 * beside the main content. The scroll offset drives the drawer state: an offset of zero means
 * closed, and any other offset means open. Opening the drawer lays a blurred snapshot of the
 * content over it. Moving to another drawer activity passes on the user, the patient, the menu
 * options and whether the drawer is open, so the new screen can reopen it shortly after onStart.
 * setContentView must run before onStart, since onStart uses the scroll view and the navigation
 * fragment it sets up.
 */
package com.taltenor.apps.carexs.activities.drawer;

import android.content.Intent;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltenor.apps.carexs.activities.BaseAppActivity;
import com.taltenor.apps.carexs.activities.DashboardActivity;
import com.taltenor.apps.carexs.fragment.menu.NavigationDrawerFragment;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.views.SnapHorizontalScrollView;

@SuppressWarnings("ResourceType")
abstract public class DrawerActivity extends BaseAppActivity {

    /**
     * The value is "com.taltenor.apps.carexs.activities.drawer.DrawerActivity.OPEN_DRAWER".
     */
    public static final String OPEN_DRAWER_EXTRA = DrawerActivity.class.getCanonicalName() + ".OPEN_DRAWER";

    private NavigationDrawerFragment navigationFragment;
    private SnapHorizontalScrollView scrollView;
    private FrameLayout mainContentLayout;
    private ImageView blurView;

    /**
     * The last state applied by setDrawerOpen. The scroll listener compares it with the offset, so
     * each crossing of zero toggles the drawer only once.
     */
    private boolean drawerOpen;
    /**
     * Taken from OPEN_DRAWER_EXTRA only when the navigation fragment is newly created, or set by
     * subclasses. onStart consumes it and then clears it.
     */
    protected boolean openDrawerOnStart;

    private int blurColor;

    /**
     * Applies the drawer state to the blur overlay and the navigation fragment. It is called from
     * the scroll listener and directly before a menu-driven snap.
     */
    protected void setDrawerOpen(boolean open) {
        if (open) {
            // Show a blurred copy of the main content while the drawer is open
            jp.wasabeef.blurry.Blurry.with(this)
                    .radius(5)
                    .sampling(2)
                    .color(blurColor)
                    .capture(mainContentLayout)
                    .into(blurView);
            blurView.setVisibility(View.VISIBLE);
        } else {
            blurView.setVisibility(View.GONE);
            // While the overlay is hidden, clearing it drops the captured image.
            blurView.setImageDrawable(null);
        }

        drawerOpen = open;
        navigationFragment.setInDrawer(drawerOpen);
        // Navigation is suppressed only in portrait and only while the drawer is closed.
        navigationFragment.setMenuSuppressNavigation(!drawerOpen && !isLandscape);
    }

    /**
     * Ignores null, classes outside the DrawerActivity hierarchy, and this activity's own class,
     * so a menu tap on the current screen does nothing.
     */
    public void openDrawerActivity(Class<? extends BaseAppActivity> targetActivity) {
        if (targetActivity == null || !DrawerActivity.class.isAssignableFrom(targetActivity) || getClass().equals(targetActivity))
            return;

        // A non-zero offset means the drawer is open here, so the target is told to reopen it on
        // start.
        boolean openDrawer = scrollView.getScrollX() != 0;
        Intent intent = new Intent(this, targetActivity);
        intent.putExtra(EXTRA_USER, user);
        intent.putExtra(EXTRA_PATIENT, patient);
        intent.putParcelableArrayListExtra(EXTRA_MENU_OPTIONS, menuOptions);
        intent.putExtra(OPEN_DRAWER_EXTRA, openDrawer);

        startActivity(intent);

        // Turns off the transition animation so the switch looks like one screen. This activity is
        // not finished.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back always leads to the dashboard rather than the previous activity.
        openActivity(DashboardActivity.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_action_main) {
            // At offset zero the blur is applied before the snap begins. Otherwise the snap moves
            // back, and the scroll listener clears the blur once the offset reaches zero.
            if (scrollView.getScrollX() == 0) {
                setDrawerOpen(true);
                scrollView.snapTo(true, true);
            } else {
                scrollView.snapTo(false, true);
            }
            return true;
        } else if (item.getItemId() == R.id.menu_action_patient_address) {
            showAddressPopup();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            openActivity(DashboardActivity.class);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs once, after the next layout pass, when the widths set in setContentView are in
        // place. It then removes itself so later layouts do not snap again. A new listener is
        // added on each onStart.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Restores the scroll position from the navigation fragment's in-drawer flag,
                // which setContentView sets from the intent extra.
                scrollView.snapTo(navigationFragment.isInDrawer(), false);
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        navigationFragment.setMenuSuppressNavigation(!drawerOpen && !isLandscape);

        // The delayed snap runs once per request, because the flag is cleared inside the runnable.
        // A later onStart repeats it only if a subclass sets the flag again.
        if (openDrawerOnStart) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.snapTo(false, true);
                    openDrawerOnStart = false;
                }
            }, 250);
        }
    }

    public void focusMainContent() {
        mainContentLayout.requestFocus();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Replaces the requested layout as root. The scroll layout becomes the window content, and
        // the requested layout is inflated inside its main content area further down.
        scrollView = (SnapHorizontalScrollView) getLayoutInflater().inflate(R.layout.activity_base_scroll, null);
        super.setContentView(scrollView);

        drawerOpen = false;
        blurColor = android.support.v4.content.ContextCompat.getColor(this, R.color.colorBlur);
        blurView = (ImageView) findViewById(R.id.blur_content);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The main content is narrower than the screen by this offset, leaving room at the edge.
        // In landscape the offset is one big icon plus medium spacing on both sides.
        int contentMarginOffset;
        if (isLandscape) {
            contentMarginOffset = getResources().getDimensionPixelSize(R.dimen.drawer_item_big_icon_size)
                    + getResources().getDimensionPixelSize(R.dimen.medium_spacing) * 2;
        } else {
            contentMarginOffset = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        }

        mainContentLayout = (FrameLayout) scrollView.findViewById(R.id.scroll_main_content);
        // For example, with a 1080 px wide screen and a 48 px offset, the content is 1032 px wide.
        mainContentLayout.getLayoutParams().width = displayMetrics.widthPixels - contentMarginOffset;

        // The touch margin sits one horizontal margin short of the content width. In the example
        // above, with a 48 px margin, it is 984 px.
        scrollView.setTouchEventLeftMargin(displayMetrics.widthPixels - contentMarginOffset - getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin));

        View menuLayout = scrollView.findViewById(R.id.scroll_navigation_content);
        // The menu takes 80% of the screen width, for example 864 of 1080 px.
        menuLayout.getLayoutParams().width = (int) ((float) displayMetrics.widthPixels * 0.8f);

        getLayoutInflater().inflate(layoutResID, mainContentLayout, true);

        setSupportActionBar((Toolbar) findViewById(R.id.topToolbar));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        setTitleWithPatient((TextView) findViewById(R.id.topTitleTextView));

        // After recreation the fragment manager has restored the menu fragment, so the open-drawer
        // extra is honoured only on first creation.
        navigationFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.scroll_navigation_content);
        if (navigationFragment == null) {
            navigationFragment = NavigationDrawerFragment.newInstance(user, patient, menuOptions);
            getSupportFragmentManager().beginTransaction().add(R.id.scroll_navigation_content, navigationFragment).commit();
            openDrawerOnStart = getIntent().getBooleanExtra(OPEN_DRAWER_EXTRA, false);
            navigationFragment.setInDrawer(openDrawerOnStart);
        } else {
            openDrawerOnStart = false;
        }

        // Keeps the drawer state in step with drags as well as snaps. Only a change between zero
        // and non-zero calls setDrawerOpen.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollX = scrollView.getScrollX();
                if (scrollX == 0 && drawerOpen) {
                    setDrawerOpen(false);
                } else if (scrollX != 0 && !drawerOpen) {
                    setDrawerOpen(true);
                }
            }
        });
    }
}
