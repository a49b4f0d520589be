/*
 * Adds a right-hand detail panel to the drawer screen: a DrawerLayout that stays locked closed
 * until a subclass places a fragment in secondaryFragment and calls showSecondaryFragment. Closing
 * the panel runs the optional drawerClosedListener, hides the keyboard, removes the detail
 * fragment and locks the panel again. Subclasses fill mainFragment after this onCreate when no
 * restored fragment was found. The patient header is shown only in portrait.
 */
package com.taltenor.apps.carexs.activities.drawer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.taltenor.apps.carexs.base.BaseFragment;
import com.taltenor.apps.carexs.fragment.menu.PatientHeaderFragment;
import com.taltenor.apps.carexs.medicatie.R;

@SuppressWarnings("ResourceType")
@SuppressLint("RtlHardcoded")
abstract public class DrawerBaseActivity extends DrawerActivity {

    /**
     * Subclasses set this only when it is still null after onCreate.
     */
    protected BaseFragment mainFragment;
    /**
     * Must be set before showSecondaryFragment, which places it in the panel.
     */
    protected Fragment secondaryFragment;
    /**
     * Optional, and called first when the panel closes.
     */
    protected DrawerCallback drawerClosedListener;
    private DrawerLayout drawerLayout;

    /**
     * Unlocking is needed because the panel stays locked closed between uses.
     */
    @SuppressLint("RtlHardcoded")
    protected void showSecondaryFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.secondaryFragmentContainer, secondaryFragment).commit();
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.RIGHT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_content_patient_panel);

        // These lookups return the fragments restored after recreation, or null on first creation.
        mainFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer);
        secondaryFragment = getSupportFragmentManager().findFragmentById(R.id.secondaryFragmentContainer);

        // The header container is hidden in landscape, and in portrait a header fragment is added
        // only if none was restored.
        if (isLandscape) {
            findViewById(R.id.headerFragmentContainer).setVisibility(View.GONE);
        } else {
            PatientHeaderFragment headerFragment = (PatientHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.headerFragmentContainer);
            if (headerFragment == null) {
                headerFragment = PatientHeaderFragment.newInstance(patient);
                getSupportFragmentManager().beginTransaction().add(R.id.headerFragmentContainer, headerFragment).commit();
            }
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.detailsDrawerLayout);

        drawerLayout.setScrimColor(android.support.v4.content.ContextCompat.getColor(this, R.color.colorScrim));
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                // The callback runs while secondaryFragment still holds the closing fragment, so
                // subclasses can check its type.
                if (drawerClosedListener != null) {
                    drawerClosedListener.onDrawerClosed();
                }

                // Hide the keyboard that may have been opened inside the drawer
                if (mainFragment.getView() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(mainFragment.getView().getWindowToken(), 0);
                    }
                }

                // Removing the fragment and relocking means the panel can only reopen through
                // showSecondaryFragment.
                getSupportFragmentManager().beginTransaction().remove(secondaryFragment).commit();
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        });

        View rightDrawer = findViewById(R.id.secondaryFragmentContainer);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Uses the configuration's orientation here, not the isLandscape flag. The panel is 60% of
        // the screen width in landscape and 80% in portrait, for example 864 of 1080 px.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rightDrawer.getLayoutParams().width = (int) ((float) displayMetrics.widthPixels * 0.6f);
        } else {
            rightDrawer.getLayoutParams().width = (int) ((float) displayMetrics.widthPixels * 0.8f);
        }
    }

    /**
     * Implemented by subclasses to react when the detail panel closes.
     */
    public interface DrawerCallback {
        void onDrawerClosed();
    }
}
