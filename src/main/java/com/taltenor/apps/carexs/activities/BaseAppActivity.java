/*
 * Base for the signed-in screens: each one must be started with a user profile, a patient and a
 * list of menu options as intent extras, and it fails fast in onCreate if any is missing.
 * createIntent and openActivity pass the same three values on to the next screen, so every screen
 * opened that way receives what its own onCreate requires. onStart may show the PIN screen as a
 * lock, and the shared helpers build a title with the patient's name, show a popup with the
 * patient's address that opens a map, and log out.
 */
package com.taltenor.apps.carexs.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.PatientNameFormatter;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.apps.carexs.model.core.UserProfile;
import com.taltenor.apps.carexs.model.core.MenuOption;

import java.util.ArrayList;

/**
 * Subclasses can set pinRequired to false before onStart to skip the PIN lock.
 */
public abstract class BaseAppActivity extends AppCompatActivity {

    public static final String EXTRA_USER = BaseAppActivity.class.getPackage().getName() + ".APP_USER";
    public static final String EXTRA_PATIENT = BaseAppActivity.class.getPackage().getName() + ".APP_PATIENT";
    public static final String EXTRA_MENU_OPTIONS = BaseAppActivity.class.getPackage().getName() + ".MENU_OPTIONS";

    protected boolean pinRequired = true;

    protected PopupWindow addressPopup;

    protected boolean isLandscape;
    protected UserProfile user;
    protected Patient patient;
    protected ArrayList<MenuOption> menuOptions;

    /**
     * In landscape the title reads "Title - Name" with the name shown in the primary color across
     * its whole length; in portrait only the activity title is shown.
     */
    protected void setTitleWithPatient(TextView titleTextView) {
        if (isLandscape) {
            PatientNameFormatter nameFormatter = new PatientNameFormatter(patient.getFullName(), this);

            // Highlight the patient name.
            Spannable bluePatientNameSpannable = new SpannableString(nameFormatter.getFullName());
            bluePatientNameSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)), 0, bluePatientNameSpannable.length(), 0);

            titleTextView.setText(getTitle());
            titleTextView.append(" - ");
            titleTextView.append(bluePatientNameSpannable);
        } else {
            titleTextView.setText(getTitle());
        }
    }

    public void openActivity(Class<? extends BaseAppActivity> activityClass) {
        if (activityClass != null) {
            startActivity(createIntent(activityClass));
        }
    }

    /**
     * The three extras written here are the same ones onCreate reads and requires, so a screen
     * started with this intent passes those checks as long as this activity's own values are set.
     */
    public Intent createIntent(Class<? extends BaseAppActivity> activityClass) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtra(BaseAppActivity.EXTRA_USER, user);
        intent.putExtra(BaseAppActivity.EXTRA_PATIENT, patient);
        intent.putParcelableArrayListExtra(BaseAppActivity.EXTRA_MENU_OPTIONS, menuOptions);
        return intent;
    }

    protected void startPinActivity() {
        Intent intent = new Intent(this, PinActivity.class);
        intent.putExtra(PinActivity.EXTRA_AS_LOCK_SCREEN, true);
        intent.putExtra(PinActivity.EXTRA_APP_USER, user);
        intent.putExtra(PinActivity.EXTRA_APP_PATIENT, patient);
        startActivity(intent);
    }

    /**
     * Does nothing when the patient has no address or its address line is at most one character
     * long. The popup is built once and reused, so the address text is set only when it is first
     * shown.
     */
    protected void showAddressPopup() {
        if (patient.getAddress() != null) {
            final String addressLine = patient.getAddress().getAddressLine();
            if (addressLine.length() > 1) {
                if (addressPopup == null) {
                    // The second argument is null because the PopupWindow, not a parent view,
                    // holds the inflated layout.
                    final View popup = getLayoutInflater().inflate(R.layout.popup_address, null);

                    // Set address.
                    TextView addressTextView = (TextView) popup.findViewById(R.id.getAddressTextView);
                    addressTextView.setText(patient.getAddress().toString());

                    // The last argument makes the popup focusable, and together with the
                    // transparent background below this lets an outside touch close it.
                    addressPopup = new PopupWindow(
                            popup,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            true
                    );
                    // Close address popup window when touched outside the popup window.
                    addressPopup.setOutsideTouchable(true);
                    addressPopup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                    // A tap on the popup opens a "geo:" search for the address line in whatever
                    // map app can handle it, then closes the popup either way.
                    popup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(addressLine, "+,"));
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW);
                            mapIntent.setData(gmmIntentUri);
                            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(mapIntent);
                            }
                            addressPopup.dismiss();
                        }
                    });

                    // Default margin to add some buffer.
                    final int popupMargin;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        popupMargin = getResources().getDimensionPixelOffset(R.dimen.activity_margin);
                    } else {
                        popupMargin = getResources().getDimensionPixelOffset(R.dimen.medium_spacing);
                    }

                    final View anchorView = findViewById(R.id.menu_action_patient_address);
                    // On the first show popupX and popupY are still 0, because the popup's width
                    // is not known until layout. Once it is laid out, this listener moves the
                    // popup to the anchor's right edge. For example, an anchor 96 px wide and a
                    // popup 300 px wide give popupX = -204, and a 16 px margin gives popupY = -16.
                    // The listener then removes itself, so later shows reuse the stored offsets.
                    popup.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            if (addressPopup.isShowing()) {
                                addressPopup.dismiss();
                                popupX = anchorView.getWidth() - popup.getMeasuredWidth();
                                popupY = 0 - popupMargin;
                                addressPopup.showAsDropDown(
                                        anchorView,
                                        popupX,
                                        popupY);
                            }
                            popup.removeOnLayoutChangeListener(this);
                        }
                    });
                }

                addressPopup.showAsDropDown(
                        findViewById(R.id.menu_action_patient_address),
                        popupX,
                        popupY);
            }
        }
    }

    /**
     * Offsets used by showAsDropDown, filled in by the popup's first layout pass.
     */
    protected int popupX = 0;
    protected int popupY = 0;

    /**
     * The new-task and clear-task flags remove every screen in the current task, so Back cannot
     * return to a screen that was open while logged in.
     */
    public void logout() {
        MainApplication.getInstance().setAccessToken(null);
        Intent intent = new Intent(this, MainApplication.getInstance().getLoginActivity());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The orientation is read once at creation and is used by setTitleWithPatient.
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        user = getIntent().getParcelableExtra(BaseAppActivity.EXTRA_USER);
        if (user == null) {
            throw new RuntimeException("Failed to retrieve app user!");
        }
        patient = getIntent().getParcelableExtra(BaseAppActivity.EXTRA_PATIENT);
        if (patient == null) {
            throw new RuntimeException("Failed to retrieve app patient!");
        }
        menuOptions = getIntent().getParcelableArrayListExtra(BaseAppActivity.EXTRA_MENU_OPTIONS);
        if (menuOptions == null) {
            throw new RuntimeException("Failed to retrieve menu options!");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (user == null) throw new RuntimeException("No user!");
        if (patient == null) throw new RuntimeException("No patients!");
        if (menuOptions == null) throw new RuntimeException("No menu options!");

        // Whenever notify is enabled on the app, each start of a screen that needs a PIN opens the
        // PIN screen as a lock screen.
        if (pinRequired && MainApplication.getInstance().isNotifyEnabled()) {
            startPinActivity();
        }
    }

}
