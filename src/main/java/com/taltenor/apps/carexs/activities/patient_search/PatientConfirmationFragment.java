/*
 * Shows one patient's details for the user to confirm before moving on. setPatient stores the
 * patient, resets the confirmation and fills the views, and onCreateView wires up the views and
 * rebinds any patient already held. The confirm control toggles a flag, and updateConfirmButton
 * redraws the control and enables the dashboard and measurements buttons only while the flag is
 * set. Those buttons pass the held patient to the PatientSelectionListener given through
 * setListener.
 */
package com.taltenor.apps.carexs.activities.patient_search;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltenor.apps.carexs.PatientNameFormatter;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.core.Patient;

import org.joda.time.LocalDate;

public class PatientConfirmationFragment extends Fragment {

    private Patient patient;
    private PatientSelectionListener listener;
    /**
     * Whether the user has ticked the confirm control; setPatient resets it to false, so a newly
     * shown patient always starts unconfirmed.
     */
    private Boolean confirmed = false;

    private TextView nameTextView;
    private ImageView addressIcon;
    private TextView birthDateTextView;
    private TextView addressTextView;
    private TextView bsnTextView;
    private TextView statusInCareTextView;
    private TextView statusOtherTextView;
    private Button dashboardButton;
    private Button measurementsButton;
    private LinearLayout confirmButton;
    private TextView confirmButtonText;

    /**
     * Retains the instance across configuration changes, so patient and confirmed survive and
     * onCreateView can rebind them to the new views.
     */
    public static PatientConfirmationFragment newInstance() {
        PatientConfirmationFragment fragment = new PatientConfirmationFragment();
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * Writes the patient's fields into the views, and because it dereferences the view fields it
     * needs onCreateView to have run. With no address the text is cleared and the icon set to
     * GONE, so no text from a previously bound patient remains.
     */
    private void bindPatient(Patient patientToBind) {

        PatientNameFormatter nameFormatter = new PatientNameFormatter(patientToBind.getFullName(), getContext());
        nameTextView.setText(nameFormatter.getFullName());

        birthDateTextView.setText(MedicationFormatter.getInstance().formatDate(patientToBind.getDateOfBirth()));

        if (patientToBind.getAddress() != null) {
            addressTextView.setText(patientToBind.getAddress().getFullAddress());
            addressIcon.setVisibility(View.VISIBLE);
        } else {
            addressTextView.setText("");
            addressIcon.setVisibility(View.GONE);
        }

        // The client_bsn string resource is a format pattern into which the BSN is inserted.
        bsnTextView.setText(String.format(getContext().getString(R.string.client_bsn), patientToBind.getBsn()));
        updateStatus(patientToBind);
    }

    /**
     * Redraws the confirm control from confirmed: a checked background, white text and a checked
     * mark when true, otherwise the default background, the button color resource and an unchecked
     * mark. Because the two navigation buttons are disabled while unconfirmed, their click
     * handlers cannot fire before confirmation.
     */
    private void updateConfirmButton() {

        Drawable buttonImage = AppCompatResources.getDrawable(getContext(), (confirmed ? R.drawable.button_with_checkmark_and_text_checked : R.drawable.button_with_checkmark_and_text));

        confirmButton.setBackground(buttonImage);

        int color = ContextCompat.getColor(getContext(), R.color.button_with_checkmark_and_text);

        Drawable checkMark = AppCompatResources.getDrawable(getContext(), (confirmed ? R.drawable.checkbox_checked_mark : R.drawable.checkbox_unchecked_mark));

        confirmButtonText.setTextColor(confirmed ? Color.WHITE : color);
        confirmButtonText.setCompoundDrawablesWithIntrinsicBounds(checkMark, null, null, null);

        dashboardButton.setEnabled(confirmed);
        measurementsButton.setEnabled(confirmed);
    }

    /**
     * Both status views receive the same label, and exactly one is made visible, depending on
     * whether isInCare holds for today's date.
     */
    private void updateStatus(Patient patient) {

        String statusLabel = MedicationFormatter.getInstance().careStatusLabel(patient);

        statusInCareTextView.setText(statusLabel);
        statusOtherTextView.setText(statusLabel);

        if (patient.isInCare(LocalDate.now())) {
            statusInCareTextView.setVisibility(View.VISIBLE);
            statusOtherTextView.setVisibility(View.GONE);
        } else {
            statusInCareTextView.setVisibility(View.GONE);
            statusOtherTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.patient_search_confirmation_fragment, container, false);

        nameTextView = (TextView)view.findViewById(R.id.patientNameTextView);
        birthDateTextView = (TextView)view.findViewById(R.id.patientBirthDateTextView);
        addressTextView = (TextView)view.findViewById(R.id.patientAddressTextView);
        bsnTextView = (TextView)view.findViewById(R.id.patientBSNTextView);
        statusInCareTextView = (TextView)view.findViewById(R.id.patientStatusInCare);
        statusOtherTextView = (TextView)view.findViewById(R.id.patientStatusOther);
        addressIcon = (ImageView)view.findViewById(R.id.addressIcon);

        dashboardButton = (Button)view.findViewById(R.id.dashboardButton);
        measurementsButton = (Button)view.findViewById(R.id.measurementsButton);

        confirmButtonText = (TextView)view.findViewById(R.id.confirmButtonTextView);
        confirmButton = (LinearLayout)view.findViewById(R.id.confirmButton);
        // Toggles rather than sets, so a second tap unconfirms the patient and disables the
        // navigation buttons again.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmed = !confirmed;
                updateConfirmButton();
            }
        });

        dashboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set through setListener before confirmation enables these
                // buttons.
                listener.openDashboard(patient);
            }
        });

        measurementsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openMeasurements(patient);
            }
        });

        // A retained fragment may already hold a patient from before its view was recreated, and
        // without this the rebuilt view would stay empty.
        if (patient != null) {
            bindPatient(patient);
        }
        // Runs even with no patient, so the navigation buttons start disabled.
        updateConfirmButton();

        return view;
    }

    public void setListener(PatientSelectionListener listener) {

        this.listener = listener;
    }

    /**
     * Also touches the views, so it must be called after onCreateView.
     */
    public void setPatient(Patient patient) {

        this.patient = patient;
        this.confirmed = false;

        updateConfirmButton();
        bindPatient(patient);
    }
}
