package com.taltenor.apps.carexs.measurements.scan;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.base.BaseFragment;
import com.taltenor.apps.carexs.measurements.MeasurementListener;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.MeasurementSession;
import com.taltenor.apps.carexs.model.core.PagedResult;
import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.apps.carexs.model.core.RocheCoaguChekMeasurement;
import com.taltenor.apps.carexs.model.core.UserProfile;
import com.taltenor.apps.carexs.model.json.anticoagulation.TherapeuticRange;
import com.taltenor.apps.carexs.services.ResultCallback;
import com.taltenor.apps.carexs.views.MeasurementPanelRocheProView;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * Handles selecting patient from Roche Pro number and
 * model store Coagucheck measurement or reset
 */
public class RocheProResultsFragment extends BaseFragment {
    private MeasurementPanelRocheProView rocheProView;
    private MeasurementListener parentListener;
    private TherapeuticRange therapeuticRange;
    private RocheCoaguChekMeasurement measurement;
    private String patientId;
    private MeasurementSession session;
    private Button confirmButton;
    private ProgressDialog progressDialog;

    /**
     * The confirm button writes the measurement into this shared application session.
     */
    public RocheProResultsFragment() {
        this.session = MainApplication.getInstance().getModelStore();
    }

    public static RocheProResultsFragment newInstance(UserProfile user, Patient patient, MeasurementListener listener) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_APP_USER_KEY, user);
        args.putParcelable(ARG_APP_PATIENT_KEY, patient);

        RocheProResultsFragment fragment = new RocheProResultsFragment();
        fragment.setListener(listener);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);

        return fragment;
    }

    private void bindButtons(View view) {
        // bind save/cancel buttons
        confirmButton = (Button) view.findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            // A click without a measurement does nothing. parentListener is set by newInstance.
            @Override public void onClick(View v) {
                // only save when really having a measurement
                if (measurement != null) {
                    // save state
                    session.setMeasurement(measurement);

                    // inform parent
                    parentListener.onSaved();
                }
            }
        });

        Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // keep therapeutic range, but reset rest
                clearMeasurement();

                // inform parent
                parentListener.onReset();
            }
        });
    }

    /**
     * Show the measurement and enable the confirm button when the view has no data errors
     *
     * @param patientId patient number confirmed to belong to the current patient, or null
     */
    private void updateConfirmButton(String patientId) {
        // update view with test results
        rocheProView.showMeasurement(measurement, patientId, this.patientId);

        // only allow updating measurement state when model is valid,
        // otherwise, the model store will refuse the update regardless
        confirmButton.setEnabled(rocheProView.getHasDataErrors() == false);
    }

    @Override public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        // inflate main layout
        final View view = inflater.inflate(R.layout.fragment_roche_pro_measurement_results, container, false);
        rocheProView = (MeasurementPanelRocheProView) view.findViewById(R.id.rocheProView);

        // prepare progress dialog
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);

        // bind buttons
        bindButtons(view);

        // retrieve save instance
        if (measurement == null) {
            measurement = session.getCoaguChekMeasurement();
        }

        // show restored state
        if (measurement != null) {
            setMeasurement(measurement);
        }

        return view;
    }

    public void setListener(MeasurementListener listener) {
        this.parentListener = listener;
    }

    /**
     * Remember measurement, find patient and show latest model version
     *
     * @param measurement to warn about or to store when cleared
     */
    public void setMeasurement(RocheCoaguChekMeasurement measurement) {
        // remember measurement
        this.measurement = measurement;

        // select different patients based on whether we have a number
        final String patientNumber = measurement.getPatient();

        // set therapeutic range to be used for indicating with thresh hold is appropriate
        rocheProView.setTherapeuticRange(therapeuticRange);
        // Disabled until the patient check finishes, so an unchecked measurement cannot be
        // confirmed.
        confirmButton.setEnabled(false);

        // if there is a patient number given, then search for it
        if (patientNumber != null) {
            // while search later, hide panel
            rocheProView.setVisibility(View.INVISIBLE);

            progressDialog.show();

            // get all patients with given patient number
            MainApplication.getInstance().getServices().searchPatientsByNumber(patientNumber, new ResultCallback<PagedResult<Patient>>() {
                @Override public void onResult(PagedResult<Patient> patients) {
                    ArrayList<Patient> foundPatients = patients.getItems();

                    // check patient number
                    String finalNumber = foundPatients.isEmpty()
                        ? null
                        : foundPatients.get(0).getId().equalsIgnoreCase(RocheProResultsFragment.this.patient.getId())
                            ? patientNumber
                            : null;

                    updateConfirmButton(finalNumber);

                    // stop spinner and display results
                    progressDialog.dismiss();
                    rocheProView.setVisibility(View.VISIBLE);
                }

                // A failed search treats the number as unconfirmed. The values are still shown and
                // confirm can still be enabled.
                @Override public void onErrorResponse(Response response) {
                    updateConfirmButton(null);

                    // stop spinner and display results
                    progressDialog.dismiss();
                    rocheProView.setVisibility(View.VISIBLE);
                }
            });
        }

        // show measurement values
        else {
            updateConfirmButton(null); // test result are available even if no number
        }
    }

    public void setTherapeuticRange(TherapeuticRange therapeuticRange) {
        // Stored so that setMeasurement applies it again. Must be called after the view exists,
        // because rocheProView is only set there.
        this.therapeuticRange = therapeuticRange;
        rocheProView.setTherapeuticRange(therapeuticRange);
    }

    /**
     * Reset all data affected by measurement
     */
    public void clearMeasurement() {
        // The session keeps any measurement already saved by confirm.
        this.measurement = null;
        this.rocheProView.setHasDataErrors(false);
    }
}
