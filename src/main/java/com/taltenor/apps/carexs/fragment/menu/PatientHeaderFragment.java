/*
 * Shows a header for one patient: name, birth date, age, and a care-status label that appears only
 * when the patient is not in care today. The patient comes from the arguments, and creating the
 * view throws if it is missing. When an address exists, tapping the address row opens a popup with
 * the full address. If the search query is long enough, tapping the popup opens a map app. The
 * popup is re-positioned after its first layout and dismissed on pause.
 */
package com.taltenor.apps.carexs.fragment.menu;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltenor.apps.carexs.PatientNameFormatter;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.core.Patient;

import org.joda.time.LocalDate;

public class PatientHeaderFragment extends Fragment {

    public static final String APP_PATIENT_KEY = PatientHeaderFragment.class.getCanonicalName() + ".APP_PATIENT";

    private static final String TAG = PatientHeaderFragment.class.getSimpleName();

    private Patient patient;
    private PopupWindow addressPopup;

    public static PatientHeaderFragment newInstance(final Patient patient) {
        final Bundle args = new Bundle();
        args.putParcelable(APP_PATIENT_KEY, patient);

        final PatientHeaderFragment fragment = new PatientHeaderFragment();
        fragment.setArguments(args);
        fragment.setRetainInstance(true);

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        patient = getArguments().getParcelable(APP_PATIENT_KEY);
        // A header without a patient cannot be built, so a missing argument fails immediately.
        if(patient == null) throw new RuntimeException("Failed to retrieve app patient!");

        final View view = inflater.inflate(R.layout.fragment_patient_header, container, false);

        // View elevation exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            view.setElevation(getResources().getDimension(R.dimen.app_view_elevation));
        }

        ((TextView) view.findViewById(R.id.patientNameTextView)).setText(new PatientNameFormatter(this.patient.getFullName(), getContext()).getFullName());
        ((TextView) view.findViewById(R.id.patientBirthdayTextView)).setText(MedicationFormatter.getInstance().formatDate(this.patient.getDateOfBirth()));
        ((TextView) view.findViewById(R.id.patientAgeTextView)).setText(getString(R.string.title_age, this.patient.getAgeInYears(LocalDate.now())));

        final TextView statusText = ((TextView) view.findViewById(R.id.patientStatusTextView));
        statusText.setText(MedicationFormatter.getInstance().careStatusLabel(this.patient));
        statusText.setVisibility(this.patient.isInCare(LocalDate.now()) ? View.GONE : View.VISIBLE);

        final View addressLayout = view.findViewById(R.id.patientAddressLayout);

        if (this.patient.getAddress() != null) {
            final String addressQuery = this.patient.getAddress().getSearchQuery();
            int offset;
            // The offset is applied as a negative y offset, lifting the popup over the address row
            // by an amount that depends on the API level.
            if (Build.VERSION.SDK_INT >= 21) {
                offset = getResources().getDimensionPixelOffset(R.dimen.activity_margin);
            } else {
                offset = getResources().getDimensionPixelOffset(R.dimen.medium_spacing);
            }

            final View popupView = inflater.inflate(R.layout.popup_address, container, false);

            ((TextView) popupView.findViewById(R.id.getAddressTextView)).setText(this.patient.getAddress().toString());
            // Focusable, with outside touch enabled. Setting a background lets outside touches
            // dismiss it, and a transparent one leaves the popup layout's own look.
            addressPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            addressPopup.setOutsideTouchable(true);
            addressPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Queries of one character or fewer get no map action, and the popup only shows the
            // text.
            if (addressQuery.length() > 1) {
                popupView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The geo URI with q asks a map app to search for the encoded address
                        // text.
                        final Uri addressUri = Uri.parse("geo:0,0?q=" + Uri.encode(addressQuery));
                        final Intent mapIntent = new Intent(android.content.Intent.ACTION_VIEW);
                        mapIntent.setData(addressUri);

                        // When no app handles the intent, it is logged rather than started, which
                        // avoids an activity-not-found failure.
                        if (mapIntent.resolveActivity(getContext().getPackageManager()) != null) {
                            startActivity(mapIntent);
                        } else {
                            Log.w(TAG, "Could not resolve geo intent");
                        }
                        addressPopup.dismiss();
                    }
                });
            }

            final int popupOffset = offset;
            // On the first show the popup view is unmeasured, so its measured width is 0 and the x
            // offset is the full row width. After its first layout it is shown again with its real
            // width, right-aligned to the row. Example: a 600 px row and a 400 px popup give x =
            // 200. The listener removes itself after one call.
            popupView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft,
                                           final int oldTop, final int oldRight, final int oldBottom) {
                    if (addressPopup.isShowing()) {
                        addressPopup.dismiss();
                        addressPopup.showAsDropDown(addressLayout, addressLayout.getWidth() - popupView.getMeasuredWidth(), -popupOffset);
                    }
                    popupView.removeOnLayoutChangeListener(this);
                }
            });

            addressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    addressPopup.showAsDropDown(addressLayout, addressLayout.getWidth() - popupView.getMeasuredWidth(), -popupOffset);
                }
            });
        } else {
            addressLayout.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The popup window is dismissed so it does not stay on screen after the fragment pauses.
        if (addressPopup != null && addressPopup.isShowing())  {
            addressPopup.dismiss();
        }
    }

}
