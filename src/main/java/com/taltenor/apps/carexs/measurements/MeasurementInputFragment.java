/*
 * Hosts four ways of entering an INR result as child fragments: a QR scanner, the scanned Roche
 * result, manual entry and venous puncture. It shows one container at a time. The starting panel
 * follows whichever measurement is already in the shared MeasurementSession. The patient's
 * treatment settings are fetched once and their therapeutic range is handed to the result and
 * manual fragments. As their listener it moves to the result panel after a scan, returns to the
 * scanner on reset, and reports save and reset to the progress controller.
 */
package com.taltenor.apps.carexs.measurements;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.ActionListener;
import com.taltenor.apps.carexs.model.core.MeasurementSession;
import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.apps.carexs.model.core.Permissions;
import com.taltenor.apps.carexs.model.core.RocheCoaguChekMeasurement;
import com.taltenor.apps.carexs.model.core.TreatmentSettings;
import com.taltenor.apps.carexs.model.core.UserProfile;
import com.taltenor.apps.carexs.model.json.anticoagulation.TherapeuticRange;
import com.taltenor.apps.carexs.services.ResultCallback;
import com.taltenor.apps.carexs.base.BaseFragment;
import com.taltenor.apps.carexs.measurements.scan.QrCodeListener;
import com.taltenor.apps.carexs.measurements.scan.QrCodeScannerFragment;
import com.taltenor.apps.carexs.measurements.scan.RocheProResultsFragment;

import retrofit2.Response;

public class MeasurementInputFragment extends BaseFragment implements MeasurementListener, QrCodeListener
{
    private QrCodeScannerFragment qrScannerFragment;
    private RocheProResultsFragment resultsFragment;
    private ManualEntryFragment manualInputFragment;

    private View manualLayout;
    private View qrScannerLayout;
    private View resultsLayout;

    private View venousLayout;

    private ActionListener progressController;

    private enum InputMethod
    {
        ROCHE_PRO_QR_CODE_SCANNER,
        ROCHE_PRO_QR_CODE_RESULT,
        MANUAL_INPUT,
        VENOUSE_PUNCTURE
    }

    /**
     * Defaults to the scanner. onCreate may replace this before onCreateView shows it.
     */
    private InputMethod inputMethod = InputMethod.ROCHE_PRO_QR_CODE_SCANNER;

    private MeasurementSession store = MainApplication.getInstance().getModelStore();

    public static MeasurementInputFragment newInstance(UserProfile user, Patient patient, ActionListener listener)
    {
        Bundle args = new Bundle();
        args.putParcelable(ARG_APP_USER_KEY, user);
        args.putParcelable(ARG_APP_PATIENT_KEY, patient);

        MeasurementInputFragment fragment = new MeasurementInputFragment();
        fragment.setProgressController(listener);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);

        return fragment;
    }

    /**
     * All four containers are hidden first, so exactly one becomes visible.
     */
    private void showInputMethod(InputMethod inputMethod)
    {
        this.inputMethod = inputMethod;

        qrScannerLayout.setVisibility(View.GONE);
        resultsLayout.setVisibility(View.GONE);
        manualLayout.setVisibility(View.GONE);
        venousLayout.setVisibility(View.GONE);

        switch (inputMethod)
        {
            case ROCHE_PRO_QR_CODE_SCANNER:
                // Any previous scanner fragment is replaced by a new one every time this method is shown.
                removeQrScanner();
                addQrScanner();
                qrScannerLayout.setVisibility(View.VISIBLE);
                break;

            case ROCHE_PRO_QR_CODE_RESULT:
                resultsLayout.setVisibility(View.VISIBLE);
                break;

            case MANUAL_INPUT:
                manualLayout.setVisibility(View.VISIBLE);
                break;

            case VENOUSE_PUNCTURE:
                venousLayout.setVisibility(View.VISIBLE);
                break;
        }

        // Every other panel removes the scanner fragment, so the scanner exists only while its
        // panel is shown.
        if (inputMethod != InputMethod.ROCHE_PRO_QR_CODE_SCANNER)
            removeQrScanner();
    }

    private void removeQrScanner()
    {
        if (qrScannerFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .remove(qrScannerFragment)
                    .commit();
        }
    }

    private void addVenousPunctureFragment()
    {
        VenousPunctureFragment venousFragment = VenousPunctureFragment.newInstance(this);

        getChildFragmentManager().beginTransaction()
                .add(R.id.venousPunctureView, venousFragment)
                .commit();
    }

    private void addResultsFragment()
    {
        resultsFragment = RocheProResultsFragment.newInstance(user, patient, this);

        getChildFragmentManager().beginTransaction()
                .add(R.id.rocheProMeasurementResultsLayout, resultsFragment)
                .commit();
    }

    private void addManualInputFragment()
    {
        manualInputFragment = ManualEntryFragment.newInstance(this);

        getChildFragmentManager().beginTransaction()
                .add(R.id.manualInputLayout, manualInputFragment)
                .commit();
    }

    /**
     * The callback may arrive at any time after onCreate. The null checks guard the two fragment
     * fields, and a null settings object passes a null range to both fragments.
     */
    private void fetchTherapeuticRange()
    {
        MainApplication app = MainApplication.getInstance();
        app.getServices().getTreatmentSettings(patient.getId(), new ResultCallback<TreatmentSettings>() {

            @Override
            public void onResult(TreatmentSettings settings) {
                if (settings == null)
                {
                    if (resultsFragment != null)
                        resultsFragment.setTherapeuticRange((TherapeuticRange) null);
                    if (manualInputFragment != null)
                        manualInputFragment.setTherapeuticRange((TherapeuticRange) null);
                }
                else
                {
                    if (resultsFragment != null)
                        resultsFragment.setTherapeuticRange(settings.getTherapeuticRange());
                    if (manualInputFragment != null)
                        manualInputFragment.setTherapeuticRange(settings.getTherapeuticRange());
                }
            }

            @Override
            public void onErrorResponse(Response response) {
            }
        });
    }

    private void bindInputButtons(View fragment)
    {
        Button manualInputButton = (Button)fragment.findViewById(R.id.manualInputButton);
        manualInputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputMethod(InputMethod.MANUAL_INPUT);
            }
        });

        Button venousePrickButton = (Button)fragment.findViewById(R.id.venuesPrickButton);
        // The venous button is shown only to users allowed to submit venous punctures. The manual
        // button is always shown.
        venousePrickButton.setVisibility(user.isAllowed(Permissions.Permission.submitVenousPuncture) ? View.VISIBLE : View.GONE);
        venousePrickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputMethod(InputMethod.VENOUSE_PUNCTURE);
            }
        });
    }

    private void addQrScanner()
    {
        // The listener is attached before the transaction, so a scan reaches onCodeScanned.
        qrScannerFragment = QrCodeScannerFragment.newInstance(0x00000100);
        qrScannerFragment.setListener(this);
        getChildFragmentManager().beginTransaction()
                .add(R.id.qrCodePreviewLayout, qrScannerFragment)
                .commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(R.layout.fragment_measurements_input_method_selection, container, false);

        manualLayout = fragmentView.findViewById(R.id.manualInputLayout);
        qrScannerLayout = fragmentView.findViewById(R.id.qrCodePreviewLayoutContainer);
        resultsLayout = fragmentView.findViewById(R.id.rocheProMeasurementResultsLayout);
        venousLayout = fragmentView.findViewById(R.id.venousPunctureView);

        bindInputButtons(fragmentView);

        showInputMethod(inputMethod);

        return fragmentView;
    }

    /**
     * Retaining the instance means onCreate runs once per instance, so the manual, result and
     * venous child fragments are added only once. The scanner is added later by showInputMethod.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addManualInputFragment();
        addResultsFragment();
        addVenousPunctureFragment();

        // A stored manual reading takes precedence over a Roche reading, and that over a venous
        // one. Without any, the scanner default stays.
        if (store.getManualMeasurement() != null)
            inputMethod = InputMethod.MANUAL_INPUT;
        else if (store.getCoaguChekMeasurement() != null)
            inputMethod = InputMethod.ROCHE_PRO_QR_CODE_RESULT;
        else if (store.getVenousMeasurement() != null)
            inputMethod = InputMethod.VENOUSE_PUNCTURE;

        fetchTherapeuticRange();
    }

    public void setProgressController(ActionListener listener)
    {
        progressController = listener;
    }

    @Override
    public void onCodeScanned(String inString, boolean isConfirmed)
    {
        // Switching panels first removes the scanner, so it stops before the scanned text is
        // parsed into a measurement.
        showInputMethod(InputMethod.ROCHE_PRO_QR_CODE_RESULT);

        RocheCoaguChekMeasurement measurement = new RocheCoaguChekMeasurement(inString);

        resultsFragment.setMeasurement(measurement);
    }

    /**
     * Reached from a child's cancel action. It empties the store, stops the loading state and
     * reopens a fresh scanner.
     */
    @Override
    public void onReset()
    {
        store.clearMeasurement();
        progressController.onLoadingChanged(false);
        showInputMethod(InputMethod.ROCHE_PRO_QR_CODE_SCANNER);
    }

    /**
     * For callers outside this fragment. It clears the manual and result fragments and returns to
     * the scanner, but does not call progressController.
     */
    public void resetInputs()
    {
        if (manualInputFragment != null)
            manualInputFragment.reset();
        if (resultsFragment != null)
            resultsFragment.clearMeasurement();
        showInputMethod(InputMethod.ROCHE_PRO_QR_CODE_SCANNER);
    }

    /**
     * Reached after a child has written its reading to the store.
     */
    @Override
    public void onSaved() {
        progressController.onLoadingChanged(true);
    }
}
