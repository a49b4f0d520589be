/*
 * Lists treatment notices as the main fragment and opens details in the right-hand panel. Those
 * details are a notice editor through showNotice, or a treatment-day view through showRangeDetail.
 * Closing a notice editor refreshes the list.
 */
package com.taltenor.apps.carexs.activities.drawer;

import android.os.Bundle;

import com.taltenor.apps.carexs.notice.BaseNoticeFragment;
import com.taltenor.apps.carexs.notice.TreatmentDayFragment;
import com.taltenor.apps.carexs.notice.TreatmentNoticesFragment;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.DailyInrRecord;
import com.taltenor.apps.carexs.model.json.anticoagulation.TherapeuticRange;

public class TreatmentNoticesActivity extends NoticeDrawerActivity {

    /**
     * Replaces any previous detail fragment and opens the panel.
     */
    public void showRangeDetail(DailyInrRecord daily, TherapeuticRange range) {
        secondaryFragment = TreatmentDayFragment.newInstance(daily, range);
        showSecondaryFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipped after recreation, when the base onCreate has found the restored fragment.
        if (mainFragment == null) {
            mainFragment = TreatmentNoticesFragment.newInstance(user, patient);
            getSupportFragmentManager().beginTransaction().replace(R.id.mainFragmentContainer, mainFragment).commit();
        }

        // Runs before the detail fragment is removed, so secondaryFragment still holds the closing
        // fragment. Closing a treatment-day detail does not refresh the list. The cast relies on
        // the main fragment being the one created above.
        drawerClosedListener = new DrawerCallback() {
            @Override
            public void onDrawerClosed() {
                if (secondaryFragment instanceof BaseNoticeFragment) {
                    ((TreatmentNoticesFragment) mainFragment).refresh();
                }
            }
        };
    }
}
