/*
 * Shows the INR overview as the main fragment. It can open a treatment-day detail for one daily
 * record and its therapeutic range in the right-hand panel.
 */
package com.taltenor.apps.carexs.activities.drawer;

import android.os.Bundle;

import com.taltenor.apps.carexs.base.InrOverviewFragment;
import com.taltenor.apps.carexs.notice.TreatmentDayFragment;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.DailyInrRecord;
import com.taltenor.apps.carexs.model.json.anticoagulation.TherapeuticRange;

public class InrOverviewActivity extends DrawerBaseActivity {

    /**
     * Replaces any previous detail fragment and opens the panel. Closing the panel removes the
     * fragment again.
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
            mainFragment = InrOverviewFragment.newInstance(user, patient);
            getSupportFragmentManager().beginTransaction().replace(R.id.mainFragmentContainer, mainFragment).commit();
        }
    }
}
