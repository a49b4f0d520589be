/*
 * Fills the main container of the drawer layout with a treatment information fragment for the
 * current user and patient.
 */
package com.taltenor.apps.carexs.activities.drawer;

import android.os.Bundle;

import com.taltenor.apps.carexs.notice.TreatmentInfoFragment;
import com.taltenor.apps.carexs.medicatie.R;

public class TreatmentInformationActivity extends DrawerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null only on first creation, because the base onCreate picks up any restored fragment.
        if (mainFragment == null) {
            mainFragment = TreatmentInfoFragment.newInstance(user, patient);
            getSupportFragmentManager().beginTransaction().replace(R.id.mainFragmentContainer, mainFragment).commit();
        }
    }
}
