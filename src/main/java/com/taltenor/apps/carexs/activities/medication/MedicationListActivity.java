/*
 * Opens the medication list screen: on first creation it asks MedicationListFragmentFactory for a
 * list fragment for the inherited user and patient, dated today, and commits it into the main
 * container. Unlike its sibling screens it passes no MedicationView.
 */
package com.taltenor.apps.carexs.activities.medication;

import android.os.Bundle;

import com.taltenor.apps.carexs.base.MedicationListFragmentFactory;
import com.taltenor.apps.carexs.medicatie.R;

import org.joda.time.LocalDate;

public class MedicationListActivity extends MedicationBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mainFragment == null) {
            mainFragment = MedicationListFragmentFactory.newInstance(
                    user,
                    patient,
                    new LocalDate());

            getSupportFragmentManager()
                    .beginTransaction().replace(R.id.mainFragmentContainer, mainFragment)
                    .commit();
        }
    }
}
