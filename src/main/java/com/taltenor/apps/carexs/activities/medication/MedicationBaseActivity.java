/*
 * Shared base for the medication screens. It puts a detail or change-selection fragment into the
 * inherited secondary slot, and reloads the main list when the drawer closes while a detail
 * fragment is saving.
 */
package com.taltenor.apps.carexs.activities.medication;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.activities.drawer.DrawerBaseActivity;
import com.taltenor.apps.carexs.base.BaseRefreshFragment;
import com.taltenor.apps.carexs.base.MedicationChangesFragment;
import com.taltenor.apps.carexs.base.MedicationDetailFragment;
import com.taltenor.apps.carexs.model.core.MedicationChange;
import com.taltenor.apps.carexs.model.core.MedicationEntry;
import com.taltenor.apps.carexs.model.core.MedicationView;

import java.util.ArrayList;

@SuppressLint("RtlHardcoded")
public abstract class MedicationBaseActivity extends DrawerBaseActivity {
    /**
     * secondaryFragment is assigned before showSecondaryFragment is called, and that method takes
     * no argument; the entry is paired with the list mode the caller is showing.
     */
    public void showMedicationEntry(MedicationEntry entry, MedicationView view) {
        secondaryFragment = MedicationDetailFragment.newInstance(
                user,
                patient,
                entry,
                view);

        showSecondaryFragment();
    }

    /**
     * The list of changes is handed as-is to the selection fragment, which then goes into the same
     * secondary slot as the detail view.
     */
    public void showMedicationSelection(ArrayList<MedicationChange> changes) {
        secondaryFragment = MedicationChangesFragment.newInstance(changes);

        showSecondaryFragment();
    }

    /**
     * Tells the user that the detail panel is busy with their request.
     */
    public void showProgress() {
        MainApplication.getInstance().showToast(R.string.loading_message, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The reload runs only when the closed panel is a detail fragment that reports isSaving,
        // so its edits show up in the list. mainFragment is cast to BaseRefreshFragment on that
        // path, so a subclass that puts any other fragment there would fail with
        // ClassCastException when the drawer closes after a save.
        drawerClosedListener = new DrawerCallback() {
            @Override
            public void onDrawerClosed() {
                if (secondaryFragment instanceof MedicationDetailFragment) {
                    MedicationDetailFragment fragment = (MedicationDetailFragment) secondaryFragment;
                    if (fragment.isSaving()) {
                        ((BaseRefreshFragment) mainFragment).loadData();
                    }
                }
            }
        };
    }
}
