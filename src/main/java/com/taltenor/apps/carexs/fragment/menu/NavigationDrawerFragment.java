/*
 * Builds the navigation drawer: the user's name, email and photo, an embedded side-menu
 * MainMenuFragment, a logout row and an optional patient search row. Child fragments are looked up
 * before being added, so a recreated view reuses the retained picker and menu instead of adding
 * duplicates. The photo is loaded in the background when the view is created. Tapping it opens the
 * image picker; the chosen image is shown at once and saved in the background.
 */
package com.taltenor.apps.carexs.fragment.menu;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.PatientNameFormatter;
import com.taltenor.apps.carexs.activities.BaseAppActivity;
import com.taltenor.apps.carexs.base.BaseFragment;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.MenuOption;
import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.apps.carexs.model.core.UserProfile;

import java.util.ArrayList;

public class NavigationDrawerFragment extends BaseFragment {

    public static final String MENU_OPTIONS_KEY = NavigationDrawerFragment.class.getCanonicalName() + ".MENU_OPTIONS";

    private MainMenuFragment mainMenu;
    private ImageView userImage;
    private ImagePickerFragment imagePicker;
    /**
     * Only stored and returned through its setter and getter here.
     */
    private boolean inDrawer; 

    public static NavigationDrawerFragment newInstance(final UserProfile userProfile, final Patient patient,
                                                       final ArrayList<MenuOption> menuOptions) {
        final Bundle args = new Bundle();
        // The user and patient keys are inherited from BaseFragment.
        args.putParcelable(ARG_APP_USER_KEY, userProfile);
        args.putParcelable(ARG_APP_PATIENT_KEY, patient);
        args.putParcelableArrayList(MENU_OPTIONS_KEY, menuOptions);

        final NavigationDrawerFragment fragment = new NavigationDrawerFragment();
        fragment.setArguments(args);
        fragment.setRetainInstance(true);

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final ArrayList<MenuOption> menuOptions = getArguments().getParcelableArrayList(MENU_OPTIONS_KEY);

        //**************************
        // Layout
        //**************************
        final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // The child fragment manager survives view recreation of this retained fragment, so the
        // tag lookup prevents adding a second picker.
        imagePicker = (ImagePickerFragment) getChildFragmentManager().findFragmentByTag("IMAGE_PICKER");
        if (imagePicker == null) {
            imagePicker = ImagePickerFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(imagePicker, "IMAGE_PICKER").commit();
        }

        // Same for the menu. It is created with the side-menu flag, so clicks go through
        // DrawerActivity.openDrawerActivity.
        mainMenu = (MainMenuFragment) getChildFragmentManager().findFragmentById(R.id.mainMenuLayout);
        if (mainMenu == null) {
            mainMenu = MainMenuFragment.newInstance(menuOptions, true);
            getChildFragmentManager().beginTransaction().add(R.id.mainMenuLayout, mainMenu).commit();
        }

        //**************************
        // User details
        //**************************
        ((TextView) view.findViewById(R.id.userNameTextView)).setText(new PatientNameFormatter(this.user.getFullName(), getContext()).getFullName());
        ((TextView) view.findViewById(R.id.userDetailTextView)).setText(this.user.getEmail());

        //**************************
        // Photo
        //**************************
        this.userImage = (ImageView) view.findViewById(R.id.userImageView);
        this.userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                changePhoto();
            }
        });


        // The photo loads off the main thread, and onPostExecute applies the result on the main
        // thread.
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                return NavigationDrawerFragment.this.user.loadPhoto(NavigationDrawerFragment.this.getContext());
            }

            protected void showPhoto(final Bitmap bitmap) {
                // The fragment may have been detached while loading, and a null bitmap leaves the
                // layout's default image in place.
                if (isAdded() && bitmap != null) {
                    NavigationDrawerFragment.this.userImage.setImageBitmap(bitmap);
                }
            }

            @Override
            protected void onPostExecute(final Bitmap bitmap) {
                showPhoto(bitmap);
            }
        }.execute();

        //**************************
        // Patients & logout
        //**************************
        final int iconSize =  (int) getContext().getResources().getDimension(R.dimen.drawer_item_icon_size) * 3 / 4 + 4;
        final TextView logoutButton = (TextView) view.findViewById(R.id.item_logout);
        final Drawable logoutIcon = AppCompatResources.getDrawable(getContext(), R.drawable.icon_menu_log_out);
        // setCompoundDrawables draws nothing without bounds, so each icon is sized explicitly.
        logoutIcon.setBounds(0, 0, iconSize, iconSize);
        logoutButton.setCompoundDrawables(logoutIcon, null, null, null);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((BaseAppActivity) getActivity()).logout();
            }
        });

        bindPatientsItem(view, iconSize);

        return view;
    }

    public void setMenuSuppressNavigation(final boolean suppress) {
        // Valid only after onCreateView has assigned mainMenu.
        mainMenu.setSuppressNavigation(suppress);
    }

    public void changePhoto() {
        imagePicker.showImageSourceChooser(new ImagePickerFragment.ImageSelectedListener() {
            @Override
            public void onImageLoaded(final Bitmap bitmap) {
                // The image is shown on the main thread right away, while saving runs on a
                // background task.
                userImage.setImageBitmap(bitmap);

                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        NavigationDrawerFragment.this.user.savePhoto(NavigationDrawerFragment.this.getContext(), bitmap);
                        return null;
                    }
                }.execute();
            }
        });
    }

    public void setInDrawer(final boolean inDrawer) {
        this.inDrawer = inDrawer;
    }

    public boolean isInDrawer() {
        return inDrawer;
    }

    private void bindPatientsItem(final LinearLayout parent, final int iconSize) {

        final TextView patientsButton = (TextView) parent.findViewById(R.id.item_patients);
        // The patient search row may be absent from the inflated layout, in which case it is
        // skipped.
        if (patientsButton != null) {
            final Drawable icon = AppCompatResources.getDrawable(getContext(), R.drawable.menu_icon_search);
            icon.setBounds(0, 0, iconSize, iconSize);
            patientsButton.setCompoundDrawables(icon, null, null, null);
            patientsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    MainApplication.getInstance().openPatientSearch(getActivity(), NavigationDrawerFragment.this.user);
                }
            });
        }
    }

}
