/*
 * Shows the medication overview: when no main fragment exists yet, it creates an OVERVIEW-mode
 * MedicationListFragment for the inherited user and patient and commits it into the main
 * container, passing null instead of a date.
 */
package com.taltenor.apps.carexs.activities.medication;

import android.os.Bundle;

import com.taltenor.apps.carexs.base.MedicationListFragment;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.MedicationView;

public class MedicationOverviewActivity extends MedicationBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mainFragment == null) {
            mainFragment = MedicationListFragment.newInstance(user, patient, MedicationView.OVERVIEW, null);

            getSupportFragmentManager()
                    .beginTransaction().replace(R.id.mainFragmentContainer, mainFragment)
                    .commit();
        }
    }
}
