/*
 * Shows a patient profile as a tabbed pager. The first page holds the patient's own info, followed
 * by one page for each loaded care-party contact. A ProfilePresenter starts loading contacts once
 * the view exists and reports back through onPartiesLoaded. That method swaps in the new list,
 * refreshes the adapter and rebuilds the tabs. The load is cancelled when the view is destroyed.
 * Tab titles and icons come from presenter.getTabs() by position. Custom tab views get bold,
 * highlighted styling when selected and plain styling otherwise.
 */
package com.taltenor.apps.carexs.profile;

import android.graphics.Typeface;
import android.os.Bundle;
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
import com.taltenor.apps.carexs.base.BaseFragment;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.apps.carexs.model.core.UserProfile;
import com.taltenor.apps.carexs.services.RetrofitApiService;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends BaseFragment implements PartiesCallback {

    private ProfilePresenter presenter;
    private ViewPager viewPager;
    /**
     * Side padding for unselected tab icons, read from a dimension resource in onCreateView. The
     * selected style uses a fixed 2px instead.
     */
    private int iconPadding;
    private TabsAdapter pagerAdapter;
    private TabLayout tabLayout;
    /**
     * Only decides which tab setupTabs gives the selected styling; the pager's current page is
     * never set from it.
     */
    private int selectedTab = 0;
    /**
     * Empty until the presenter reports back, so at first the pager has only the patient page.
     */
    private List<ContactInfo> contacts = new ArrayList<>();

    /**
     * Creates the fragment for the given user and patient.
     */
    public static ProfileFragment newInstance(final UserProfile user,
                                              final Patient patient) {
        final Bundle args = new Bundle();
        args.putParcelable(ARG_APP_USER_KEY, user);
        args.putParcelable(ARG_APP_PATIENT_KEY, patient);
        final ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        fragment.setRetainInstance(true);

        RetrofitApiService service = MainApplication.getInstance()
                .getServices();

        // The presenter is set here and rebuilt from the arguments in onCreateView when missing.
        // The tab styling and tab view code read it.
        fragment.presenter = new ProfilePresenter(fragment, service, patient);
        return fragment;
    }

    /**
     * Selected look: a fixed 2px side padding, the selected icon, a highlight background and a
     * bold title. Does nothing when tab.getCustomView() is null.
     */
    private void styleSelectedTab(TabLayout.Tab tab) {
        if (tab.getCustomView() != null) {
            // presenter.getTabs() must hold an entry for every index that tab.getPosition() returns.
            TabItem item = presenter.getTabs().get(tab.getPosition());
            ImageView iconIV = (ImageView) tab.getCustomView().findViewById(R.id
                    .iconImageView);
            iconIV.setPadding(2, 0, 2, 0);
            iconIV.setImageResource(item.selectedIconRes);
            iconIV.setBackgroundResource(R.drawable.icon_selected_tab);

            TextView titleTV = (TextView) tab.getCustomView().findViewById(R.id
                    .titleTextView);

            Typeface tf = Typeface.DEFAULT_BOLD;
            titleTV.setTypeface(tf);
        }
    }

    /**
     * Undoes the selected style: resource-based padding, no background, the unselected icon and a
     * normal typeface. Does nothing when there is no custom view.
     */
    private void styleUnselectedTab(TabLayout.Tab tab) {
        if (tab.getCustomView() != null) {
            TabItem item = presenter.getTabs().get(tab.getPosition());
            ImageView iconIV = (ImageView) tab.getCustomView().findViewById(R.id
                    .iconImageView);
            iconIV.setPadding(iconPadding, 0, iconPadding, 0);
            iconIV.setBackground(null);
            iconIV.setImageResource(item.unselectedIconRes);

            TextView titleTV = (TextView) tab.getCustomView().findViewById(R.id
                    .titleTextView);

            Typeface tf = Typeface.DEFAULT;
            titleTV.setTypeface(tf);
        }
    }

    private void setupTabs(int selected) {
        // setupWithViewPager rebuilds the tabs from the adapter, which drops the custom views.
        // That is why every tab gets a new one below, and why onPartiesLoaded calls this method
        // again.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout
                    .getTabAt(i);
            if (tab != null) {
                // The tab count equals the adapter's page count, so presenter.getTabs() needs at
                // least contacts.size() + 1 entries.
                tab.setCustomView(createTabView(i));
                if (i == selected) {
                    styleSelectedTab(tab);
                } else {
                    styleUnselectedTab(tab);
                }
            }
        }
    }

    private View createTabView(int pos) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent, so the root's layout parameters take effect only once the
        // TabLayout attaches the view.
        View v = inflater.inflate(R.layout.tab_profile, null);

        TabItem item = presenter.getTabs().get(pos);
        TextView titleTV = (TextView) v.findViewById(R.id.titleTextView);
        titleTV.setText(getString(item.titleRes));

        return v;
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        // The presenter is null when the instance was not built through newInstance. It is then
        // rebuilt from the stored patient argument.
        if (presenter == null) {
            final Patient argPatient = getArguments().getParcelable(ARG_APP_PATIENT_KEY);
            presenter = new ProfilePresenter(this, MainApplication.getInstance().getServices(),
                    argPatient);
        }

        iconPadding = getResources().getDimensionPixelSize(R.dimen
                .pager_sliding_tab_icon_padding);

        LinearLayout view = (LinearLayout) inflater.inflate(R.layout
                .fragment_profile, container, false);

        // Configure pager
        viewPager = (ViewPager) view.findViewById(R.id
                .patientProfileViewPager);
        pagerAdapter = new TabsAdapter(getChildFragmentManager());
        // Keeps up to six pages on either side of the current one alive, so moving between nearby
        // tabs does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(6);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) view.findViewById(R.id.patientProfileTabLayout);


        // Uses 0 unless onSaveInstanceState() has stored a pager index on this instance.
        setupTabs(selectedTab);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                styleSelectedTab(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                styleUnselectedTab(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only once the pager and tabs exist, because onPartiesLoaded uses
        // pagerAdapter and tabLayout.
        presenter.loadParties();
    }

    @Override
    public void onDestroyView() {
        // The pager and tabs go with the view, so a reply still on its way must not reach them.
        presenter.cancelLoad();
        super.onDestroyView();
    }

    @Override
    public void onPartiesLoaded(List<ContactInfo> contacts) {
        // Replaces the list reference that getCount and getItem read, before the adapter is told
        // to refresh.
        this.contacts = contacts;
        pagerAdapter.notifyDataSetChanged();
        setupTabs(selectedTab);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records the current pager page on this instance. Because the instance is retained, the
        // next onCreateView styles that tab as selected.
        selectedTab = viewPager.getCurrentItem();
    }

    private class TabsAdapter extends
            FragmentPagerAdapter {
        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // One extra page for the patient. For example, three contacts give four pages, with
            // positions 1 to 3 mapped to contacts 0 to 2.
            return contacts.size() + 1;
        }

        @Override
        public Fragment getItem(final int position) {
            if (position == 0) {
                // first tab is always patient basic info tab
                return PatientProfileFragment.newInstance(user, patient);
            } else {
                return PartyProfileFragment.newInstance(contacts.get(position - 1));
            }
        }
    }
}
