/*
 * Shows the preparation list: when no main fragment exists yet, it creates a PREPARATION-mode
 * MedicationListFragment for the inherited user and patient, dated today through LocalDate, and
 * commits it into the main container.
 */
package com.taltenor.apps.carexs.activities.medication;

import android.os.Bundle;

import com.taltenor.apps.carexs.base.MedicationListFragment;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.MedicationView;

import org.joda.time.LocalDate;

public class PreparationActivity extends MedicationBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mainFragment == null) {
            mainFragment = MedicationListFragment.newInstance(user, patient, MedicationView.PREPARATION, new LocalDate());

            getSupportFragmentManager()
                    .beginTransaction().replace(R.id.mainFragmentContainer, mainFragment)
                    .commit();
        }
    }
}
