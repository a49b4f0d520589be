/*
 * Shows the administration medication list: on first creation it builds an ADMINISTRATION-mode
 * MedicationListFragment for the inherited user and patient, dated today through Joda's LocalDate,
 * and commits it into the main container.
 */
package com.taltenor.apps.carexs.activities.medication;

import android.os.Bundle;

import com.taltenor.apps.carexs.base.MedicationListFragment;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.MedicationView;

import org.joda.time.LocalDate;

public class AdministrationActivity extends MedicationBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The null check keeps an existing mainFragment instead of replacing it with a new one.
        if (mainFragment == null) {
            mainFragment = MedicationListFragment.newInstance(
                    user,
                    patient,
                    MedicationView.ADMINISTRATION,
                    new LocalDate());

            getSupportFragmentManager()
                    .beginTransaction().replace(R.id.mainFragmentContainer, mainFragment)
                    .commit();
        }
    }
}
