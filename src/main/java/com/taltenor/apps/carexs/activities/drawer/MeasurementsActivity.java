/*
 * Shows measurements as the main fragment and opens notice editors in the right-hand panel. When a
 * notice editor closes, the notice is dismissed in the main fragment.
 */
package com.taltenor.apps.carexs.activities.drawer;

import android.content.Intent;
import android.os.Bundle;

import com.taltenor.apps.carexs.measurements.MeasurementsFragment;
import com.taltenor.apps.carexs.notice.BaseNoticeFragment;
import com.taltenor.apps.carexs.medicatie.R;

public class MeasurementsActivity extends NoticeDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mainFragment == null) {
            mainFragment = MeasurementsFragment.newInstance(user, patient);
            getSupportFragmentManager().beginTransaction().replace(R.id.mainFragmentContainer, mainFragment).commit();
        }

        // The cast relies on mainFragment being the MeasurementsFragment placed above. Only
        // closing a notice fragment triggers the dismissal.
        drawerClosedListener = new DrawerCallback() {
            @Override
            public void onDrawerClosed() {
                if (secondaryFragment instanceof BaseNoticeFragment) {
                    ((MeasurementsFragment) mainFragment).dismissNotice();
                }
            }
        };
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Asks the next onStart in DrawerActivity to run its delayed drawer snap.
        openDrawerOnStart = true;
    }
}
