package com.taltenor.apps.carexs.measurements;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.a.i;
import android.support.v4.a.n;
import android.support.v4.a.r;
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

/**
 * Hosts three pages: input (0), notice (1) and history (2). It receives their callbacks and keeps
 * each tab's checkmark or circle in step with the model store flags.
 */
public class MeasurementsFragment extends BaseFragment implements ActionListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MeasurementInputFragment valuesFragment;
    private TreatmentNoticeFragment noticeFragment;
    private MeasurementSendFragment historyFragment;

    public static MeasurementsFragment newInstance(UserProfile user, Patient patient) {
        Bundle b = new Bundle();
        b.putParcelable(ARG_APP_USER_KEY, user);
        b.putParcelable(ARG_APP_PATIENT_KEY, patient);

        MeasurementsFragment fragment = new MeasurementsFragment();
        fragment.g(b);
        fragment.d(true);

        return fragment;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before any page view reads the flags. A notice that cannot be submitted counts as
        // completed and not requested, so tab 1 shows checked.
        if (!user.isAllowed(Permissions.Permission.submitAnticoagulationTreatmentNotice) ||
                !patient.isActionAllowed(Permissions.Permission.submitAnticoagulationTreatmentNotice)) {
            MainApplication.getInstance().getModelStore().setNoticeCompleted(true);
            MainApplication.getInstance().getModelStore().setNoticeRequested(false);
        }

        LinearLayout content = (LinearLayout) inflater.inflate(R.layout.fragment_measurements, container, false);
        viewPager = (ViewPager) content.findViewById(R.id.measurementsViewPager);
        MeasurementsPagerAdapter adapter = new MeasurementsPagerAdapter(p());
        viewPager.setAdapter(adapter);
        // With only three pages, this limit keeps every page alive. That matters because
        // valuesFragment, noticeFragment and historyFragment are dereferenced below without null
        // checks.
        viewPager.setOffscreenPageLimit(3);

        tabLayout = (TabLayout) content.findViewById(R.id.measurementsTabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // Titles are indexed by tab position. The array needs at least as many entries as there
        // are tabs.
        String[] tabTitles = n().getStringArray(R.array.measurements_tabs);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.e tab = tabLayout.a(i);
            if (null != tab) {
                View tabView = LayoutInflater.
                        from(l()).inflate(R.layout.tab_measurements, null);
                ImageView image = (ImageView) tabView.findViewById(R.id.checkmarkImageView);
                TextView title = (TextView) tabView.findViewById(R.id.titleTextView);
                tab.a(tabView);
                title.setText(tabTitles[i]);
                // A checked tab keeps its checkmark. Otherwise the filled or empty circle depends
                // on tab.f().
                if (isTabChecked(tab)) {
                    image.setImageResource(R.drawable.icon_checkmark);
                } else {
                    image.setImageResource(tab.f() ? R.drawable.measurements_filled_circle : R.drawable.measurements_empty_circle);
                }
                if (tab.f()) {
                    title.setTextColor(android.support.v4.content.a_2.c(l(), R.color.colorPrimary));
                }
            }
        }
        // The circle icon is only replaced when isTabChecked is false, so a checkmark survives.
        // The title colour switches between colorPrimary and colorMeasurementsPrimary.
        tabLayout.a(new TabLayout.b_2() {
            @Override
            public void a(TabLayout.e tab) {
                if (tab.a() != null) {
                    if (!isTabChecked(tab)) {
                        ((ImageView) tab.a().findViewById(R.id.checkmarkImageView)).setImageResource(R.drawable.measurements_filled_circle);
                    }
                    ((TextView) tab.a().findViewById(R.id.titleTextView)).setTextColor(android.support.v4.content.a_2.c(l(), R.color.colorPrimary));
                }
            }

            @Override
            public void b(TabLayout.e tab) {
                if (tab.a() != null) {
                    if (!isTabChecked(tab)) {
                        ((ImageView) tab.a().findViewById(R.id.checkmarkImageView)).setImageResource(R.drawable.measurements_empty_circle);
                    }
                    ((TextView) tab.a().findViewById(R.id.titleTextView)).setTextColor(android.support.v4.content.a_2.c(l(), R.color.colorMeasurementsPrimary));
                }
            }

            @Override
            public void c(TabLayout.e tab) {
            }
        });

        return content;
    }

    @Override
    public void onUploadResult(final UploadResult result, int message) {
        // After any result except a failed treatment notice, the input is reset, the redirect
        // activity opens with the message, and the tabs are refreshed 500 ms later. A failed
        // notice refreshes the tabs immediately and skips the redirect.
        if (result != UploadResult.INR_VALUE_UPLOADED_TREATMENT_NOTICE_FAILED) {
            valuesFragment.reset();
            Intent i = ((BaseAppActivity) m()).createIntent(MeasurementsRedirectActivity.class);
            i.putExtra(MeasurementsRedirectActivity.EXTRA_MESSAGE, message);
            a(i);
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
        TabLayout.e tab;
        tab = tabLayout.a(0);
        if (tab != null) {
            if (tab.a() != null) {
                ImageView image = (ImageView) tab.a().findViewById(R.id.checkmarkImageView);
                if (loading) {
                    image.setImageResource(R.drawable.icon_checkmark);
                } else {
                    image.setImageResource(tab.f() ? R.drawable.measurements_filled_circle : R.drawable.measurements_empty_circle);
                }
            }
        }
        historyFragment.onMeasurementStateChanged(loading);
        // The target is 2 (history) when the notice is already completed, otherwise 1 (notice).
        if (loading) {
            int p;
            if (MainApplication.getInstance().getModelStore().isNoticeCompleted()) {
                p = 2;
            } else {
                p = 1;
            }
            viewPager.a(p, true);
        }
    }

    public void dismissNotice() {
        noticeFragment.dismissCreateFragment();
    }

    @Override
    public void onSyncChanged(boolean synced) {
        TabLayout.e tab;
        tab = tabLayout.a(1);
        if (tab != null) {
            if (tab.a() != null) {
                ImageView image = (ImageView) tab.a().findViewById(R.id.checkmarkImageView);
                if (synced) {
                    image.setImageResource(R.drawable.icon_checkmark);
                } else {
                    image.setImageResource(tab.f() ? R.drawable.measurements_filled_circle : R.drawable.measurements_empty_circle);
                }
            }
        }
        // The synced value is stored as the notice completion flag, so isTabChecked reflects it on
        // later redraws.
        MainApplication.getInstance().getModelStore().setNoticeCompleted(synced);
        historyFragment.onNoticeStateChanged(synced);
        // Synced moves to 2 (history) if the measurement is also completed, otherwise to 0
        // (input). Unsynced without a requested notice puts the notice page back on its question.
        if (synced) {
            int position;
            if (MainApplication.getInstance().getModelStore().isMeasurementCompleted()) {
                position = 2;
            } else {
                position = 0;
            }
            viewPager.a(position, true);
        } else if (!MainApplication.getInstance().getModelStore().isNoticeRequested()) {
            noticeFragment.showCreateLayout();
        }
    }

    /**
     * Only icons and pages change here; the store flags stay as they are. A later tab callback can
     * therefore show a checkmark again through isTabChecked.
     */
    private void updateTabs(UploadResult result) {
        TabLayout.e tab;
        tab = tabLayout.a(0);
        if (tab != null) {
            if (tab.a() != null) {
                ImageView image = (ImageView) tab.a().findViewById(R.id.checkmarkImageView);
                image.setImageResource(tab.f() ? R.drawable.measurements_filled_circle : R.drawable.measurements_empty_circle);
            }
        }

        valuesFragment.reset();

        // After a failed treatment notice, tab 1 and the notice page keep their current state, and
        // the pager is not moved.
        if (result != UploadResult.INR_VALUE_UPLOADED_TREATMENT_NOTICE_FAILED) {
            tab = tabLayout.a(1);
            if (tab != null) {
                if (tab.a() != null) {
                    ImageView image = (ImageView) tab.a().findViewById(R.id.checkmarkImageView);
                    image.setImageResource(tab.f() ? R.drawable.measurements_filled_circle : R.drawable.measurements_empty_circle);
                }
            }
            noticeFragment.showCreateLayout();
            viewPager.a(0, true);
        }
    }

    /**
     * Only tabs 0 and 1 can show a checkmark. Any other position returns false.
     */
    private boolean isTabChecked(TabLayout.e tab) {
        if (tab.c() == 0) {
            return MainApplication.getInstance().getModelStore().isMeasurementCompleted();
        } else if (tab.c() == 1) {
            return MainApplication.getInstance().getModelStore().isNoticeCompleted();
        }
        return false;
    }

    private class MeasurementsPagerAdapter extends r {

        private MeasurementsPagerAdapter(n fm) {
            super(fm);
        }

        @Override
        public i a(int position) {
            // Each call creates a new fragment and overwrites the matching field. Positions must
            // stay aligned with the tab titles and isTabChecked indices.
            switch (position) {
                case 0:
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
                    throw new RuntimeException("Invalid pager position");
            }
        }

        @Override
        public int b() {
            // Must equal the number of cases handled above. Any higher position throws.
            return 3;
        }
    }
}
