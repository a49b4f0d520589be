/*
 * Hosts a three-page pager of child fragments (measurement input, treatment notice, send) under
 * tabs whose custom views show a checkmark, a filled circle or an empty circle, plus a colored
 * title. The child pages report back through the ActionListener callbacks. Those callbacks redraw
 * the icon of tab 0 or 1, push state into the send page and move the pager. The checked state of a
 * tab is read from the model store's hasMeasurement and isFinished flags, which this class and the
 * notice page both write. The child fragment fields are assigned only when the adapter builds a
 * page, so every callback that uses them relies on the pager having created all three pages.
 */
package com.taltenor.apps.carexs.measurements;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.activities.BaseAppActivity;
import com.taltenor.apps.carexs.activities.MeasurementsRedirectActivity;
import com.taltenor.apps.carexs.base.BaseFragment;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.ActionListener;
import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.apps.carexs.model.core.Permissions;
import com.taltenor.apps.carexs.model.core.UserProfile;

public class MeasurementsFragment extends BaseFragment implements ActionListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * These three fields are set only in MeasurementsPagerAdapter.getItem and stay null until the
     * pager asks for that page.
     */
    private MeasurementInputFragment valuesFragment;
    private TreatmentNoticeFragment noticeFragment;
    private MeasurementSendFragment historyFragment;

    public static MeasurementsFragment newInstance(UserProfile user, Patient patient) {
        Bundle b = new Bundle();
        b.putParcelable(ARG_APP_USER_KEY, user);
        b.putParcelable(ARG_APP_PATIENT_KEY, patient);

        MeasurementsFragment fragment = new MeasurementsFragment();
        fragment.setArguments(b);
        // Retaining the instance keeps the fragment object, and with it these fields, across
        // configuration changes.
        fragment.setRetainInstance(true);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If either the user or the patient lacks the permission, the store is forced to finished
        // and not submitted. Tab 1 then shows a checkmark, since isTabChecked reads isFinished for
        // position 1, and the notice page opens with its disabled icon and no No button.
        if (!user.isAllowed(Permissions.Permission.submitAnticoagulationTreatmentNotice) ||
                !patient.isActionAllowed(Permissions.Permission.submitAnticoagulationTreatmentNotice)) {
            MainApplication.getInstance().getModelStore().setFinished(true);
            MainApplication.getInstance().getModelStore().setSubmitted(false);
        }

        LinearLayout content = (LinearLayout) inflater.inflate(R.layout.fragment_measurements, container, false);
        viewPager = (ViewPager) content.findViewById(R.id.measurementsViewPager);
        MeasurementsPagerAdapter adapter = new MeasurementsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 3 keeps every page alive, so the child fragment fields stay
        // valid while the user swipes between pages.
        viewPager.setOffscreenPageLimit(3);

        tabLayout = (TabLayout) content.findViewById(R.id.measurementsTabLayout);
        // setupWithViewPager creates one tab per adapter page, so the loop below runs over three
        // tabs and reads tabTitles[0..2]. The string array needs at least three entries.
        tabLayout.setupWithViewPager(viewPager);
        String[] tabTitles = getResources().getStringArray(R.array.measurements_tabs);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (null != tab) {
                View tabView = LayoutInflater.
                        from(getContext()).inflate(R.layout.tab_measurements, null);
                ImageView image = (ImageView) tabView.findViewById(R.id.checkmarkImageView);
                TextView title = (TextView) tabView.findViewById(R.id.titleTextView);
                tab.setCustomView(tabView);
                title.setText(tabTitles[i]);
                // A checked tab keeps its checkmark. Otherwise the filled or empty circle depends
                // on tab.isSelected().
                if (isTabChecked(tab)) {
                    image.setImageResource(R.drawable.icon_checkmark);
                } else {
                    image.setImageResource(tab.isSelected() ? R.drawable.measurements_filled_circle : R.drawable.measurements_empty_circle);
                }
                if (tab.isSelected()) {
                    title.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorPrimary));
                }
            }
        }
        // Checked tabs keep their checkmark. For an unchecked tab, selecting it fills the circle
        // and unselecting it empties the circle, and either way the title color follows the
        // selection.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    if (!isTabChecked(tab)) {
                        ((ImageView) tab.getCustomView().findViewById(R.id.checkmarkImageView)).setImageResource(R.drawable.measurements_filled_circle);
                    }
                    ((TextView) tab.getCustomView().findViewById(R.id.titleTextView)).setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorPrimary));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    if (!isTabChecked(tab)) {
                        ((ImageView) tab.getCustomView().findViewById(R.id.checkmarkImageView)).setImageResource(R.drawable.measurements_empty_circle);
                    }
                    ((TextView) tab.getCustomView().findViewById(R.id.titleTextView)).setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorMeasurementsPrimary));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        return content;
    }

    @Override
    public void onUploadResult(final UploadResult result, int message) {
        // Every result except a failed treatment notice resets the inputs, starts the redirect
        // activity with the message resource id, and updates the tabs 500 ms later. A failed
        // notice skips the redirect and updates the tabs at once. Because updateTabs also calls
        // resetInputs, the inputs are reset twice on the success path.
        if (result != UploadResult.INR_VALUE_UPLOADED_TREATMENT_NOTICE_FAILED) {
            valuesFragment.resetInputs();
            Intent i = ((BaseAppActivity) getActivity()).createIntent(MeasurementsRedirectActivity.class);
            i.putExtra(MeasurementsRedirectActivity.EXTRA_MESSAGE, message);
            startActivity(i);
            // The Handler is bound to the calling thread's looper, so updateTabs runs on that
            // thread after the 500 ms delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateTabs(result);
                }
            }, 500);
        } else {
            updateTabs(result);
        }
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        TabLayout.Tab tab;
        // Tab 0 shows a checkmark while loading is true, whatever hasMeasurement holds. When
        // loading ends it falls back to a circle that matches the selection.
        tab = tabLayout.getTabAt(0);
        if (tab != null) {
            if (tab.getCustomView() != null) {
                ImageView image = (ImageView) tab.getCustomView().findViewById(R.id.checkmarkImageView);
                if (loading) {
                    image.setImageResource(R.drawable.icon_checkmark);
                } else {
                    image.setImageResource(tab.isSelected() ? R.drawable.measurements_filled_circle : R.drawable.measurements_empty_circle);
                }
            }
        }
        historyFragment.setSendingState(loading);
        // When loading starts, the pager moves to the send page (2) if the notice step is
        // finished, and otherwise to the notice page (1).
        if (loading) {
            int p;
            if (MainApplication.getInstance().getModelStore().isFinished()) {
                p = 2;
            } else {
                p = 1;
            }
            viewPager.setCurrentItem(p, true);
        }
    }

    /**
     * Only resets the create form inside the notice page, and leaves the visible layout unchanged.
     */
    public void dismissNotice() {
        noticeFragment.dismissCreateFragment();
    }

    @Override
    public void onSyncChanged(boolean synced) {
        TabLayout.Tab tab;
        // Tab 1 shows a checkmark while synced is true.
        tab = tabLayout.getTabAt(1);
        if (tab != null) {
            if (tab.getCustomView() != null) {
                ImageView image = (ImageView) tab.getCustomView().findViewById(R.id.checkmarkImageView);
                if (synced) {
                    image.setImageResource(R.drawable.icon_checkmark);
                } else {
                    image.setImageResource(tab.isSelected() ? R.drawable.measurements_filled_circle : R.drawable.measurements_empty_circle);
                }
            }
        }
        // Writing the flag here keeps isTabChecked for tab 1 and the notice page's startup state
        // in line with the last sync value.
        MainApplication.getInstance().getModelStore().setFinished(synced);
        historyFragment.setNoticeState(synced);
        // For example, pressing No on the notice page sends true here: with a stored measurement
        // the pager jumps to page 2, without one it goes to page 0. A false value shows the yes/no
        // layout again only while submitted is false. The Yes button sets submitted before calling
        // here, so its own call skips showCreateLayout.
        if (synced) {
            int position;
            if (MainApplication.getInstance().getModelStore().hasMeasurement()) {
                position = 2;
            } else {
                position = 0;
            }
            viewPager.setCurrentItem(position, true);
        } else if (!MainApplication.getInstance().getModelStore().isSubmitted()) {
            noticeFragment.showCreateLayout();
        }
    }

    /**
     * Tab 0 always returns to a plain circle. Tab 1 is cleared, the notice page goes back to
     * yes/no and the pager goes to page 0 only when the notice did not fail. The store flags are
     * not changed here.
     */
    private void updateTabs(UploadResult result) {
        TabLayout.Tab tab;
        tab = tabLayout.getTabAt(0);
        if (tab != null) {
            if (tab.getCustomView() != null) {
                ImageView image = (ImageView) tab.getCustomView().findViewById(R.id.checkmarkImageView);
                image.setImageResource(tab.isSelected() ? R.drawable.measurements_filled_circle : R.drawable.measurements_empty_circle);
            }
        }

        valuesFragment.resetInputs();

        if (result != UploadResult.INR_VALUE_UPLOADED_TREATMENT_NOTICE_FAILED) {
            tab = tabLayout.getTabAt(1);
            if (tab != null) {
                if (tab.getCustomView() != null) {
                    ImageView image = (ImageView) tab.getCustomView().findViewById(R.id.checkmarkImageView);
                    image.setImageResource(tab.isSelected() ? R.drawable.measurements_filled_circle : R.drawable.measurements_empty_circle);
                }
            }
            noticeFragment.showCreateLayout();
            viewPager.setCurrentItem(0, true);
        }
    }

    /**
     * Position 0 follows hasMeasurement and position 1 follows isFinished. Every other position
     * returns false, so the send tab never gets a checkmark from this method.
     */
    private boolean isTabChecked(TabLayout.Tab tab) {
        if (tab.getPosition() == 0) {
            return MainApplication.getInstance().getModelStore().hasMeasurement();
        } else if (tab.getPosition() == 1) {
            return MainApplication.getInstance().getModelStore().isFinished();
        }
        return false;
    }

    private class MeasurementsPagerAdapter extends FragmentPagerAdapter {

        private MeasurementsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each call creates a fresh page and stores it in the matching field, replacing any
         * earlier reference.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // The input page receives this fragment as its listener through newInstance,
                    // while the other two pages get it through setListener before they are added.
                    valuesFragment = MeasurementInputFragment.newInstance(user, patient, MeasurementsFragment.this);
                    return valuesFragment;
                case 1:
                    noticeFragment = TreatmentNoticeFragment.newInstance(user, patient);
                    noticeFragment.setListener(MeasurementsFragment.this);
                    return noticeFragment;
                case 2:
                    historyFragment = MeasurementSendFragment.newInstance(user, patient);
                    historyFragment.setListener(MeasurementsFragment.this);
                    return historyFragment;
                default:
                    // getCount returns 3, so positions stay within 0..2 and this branch is reached
                    // only if that count changes.
                    throw new RuntimeException("Invalid pager position");
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
