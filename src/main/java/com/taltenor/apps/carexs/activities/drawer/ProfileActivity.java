/*
 * Shows the profile fragment inside the navigation drawer frame without the right-hand panel.
 * Because it extends DrawerActivity directly, it sets its own layout, one without a header.
 */
package com.taltenor.apps.carexs.activities.drawer;

import android.os.Bundle;

import com.taltenor.apps.carexs.profile.ProfileFragment;
import com.taltenor.apps.carexs.medicatie.R;

public class ProfileActivity extends DrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Goes through DrawerActivity's setContentView, which wraps this layout in the scroll
        // view.
        setContentView(R.layout.activity_content_fragment_no_header);

        ProfileFragment profileFragment = (ProfileFragment) getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer);
        // Adds the fragment only when none was restored, so recreation does not stack a second
        // one.
        if (profileFragment == null) {
            profileFragment = ProfileFragment.newInstance(user, patient);
            getSupportFragmentManager().beginTransaction().add(R.id.mainFragmentContainer, profileFragment).commit();
        }
    }
}
