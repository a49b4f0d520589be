/*
 * Shows a patient's treatment summary: date of the latest INR measurement, medication name,
 * therapeutic INR range, last update time, thrombosis team and care status. Care status is set
 * once from the patient when the view is built. The other fields are filled asynchronously each
 * time the fragment resumes. loadTreatmentInfo asks for the latest lab value only when the user
 * has the viewINR permission, and it always asks for the treatment settings through a callback.
 * loadThrombosisTeam fetches the care parties and shows the name of the first thrombosis service
 * among them. Callbacks write into the view fields that onCreateView assigned, and dates are
 * printed with the formatter built in onCreate.
 */
package com.taltenor.apps.carexs.notice;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import rx.Subscriber;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.base.BaseFragment;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.core.Permissions;
import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.apps.carexs.model.core.TreatmentSettings;
import com.taltenor.apps.carexs.model.core.UserProfile;
import com.taltenor.apps.carexs.model.careparty.CarePartyEntity;
import com.taltenor.apps.carexs.model.json.inr.INRLabValue;
import com.taltenor.apps.carexs.services.ResultCallback;
import com.taltenor.apps.carexs.services.RetrofitApiService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Response;

/**
 * Fragment that shows patient treatment info
 */
public class TreatmentInfoFragment extends BaseFragment {

    private static final String TAG = TreatmentInfoFragment.class
            .getSimpleName();

    /**
     * Read from the application singleton when the instance is constructed, so MainApplication
     * must already be set up by then.
     */
    private final RetrofitApiService service = MainApplication.getInstance()
            .getServices();

    private DateTimeFormatter dateFormatter;

    /**
     * Assigned in onCreateView and written later by the load callbacks, so they always refer to
     * the most recently created view.
     */
    private TextView lastUpdatedView;
    private TextView latestMeasurementView;
    private TextView medicationNameView;
    private TextView thrombosisTeamView;
    private TextView inrRangeView;

    /**
     * Creates the fragment for the given user and patient.
     */
    public static TreatmentInfoFragment newInstance(final UserProfile user,
                                                    final Patient patient) {
        final Bundle args = new Bundle();
        args.putParcelable(ARG_APP_USER_KEY, user);
        args.putParcelable(ARG_APP_PATIENT_KEY, patient);
        final TreatmentInfoFragment fragment = new TreatmentInfoFragment();
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout
                .fragment_treatment_information, container, false);

        latestMeasurementView = (TextView) view
                .findViewById(R.id.latestMeasurementTextView);
        medicationNameView = (TextView) view
                .findViewById(R.id.medicationNameTextView);
        thrombosisTeamView = (TextView) view
                .findViewById(R.id.thrombosisTeamTextView);
        TextView clientStatusView = (TextView) view
                .findViewById(R.id.clientStatusTextView);
        inrRangeView = (TextView) view
                .findViewById(R.id.inrRangeTextView);
        lastUpdatedView = (TextView) view
                .findViewById(R.id.lastUpdatedTextView);

        // Computed only when the view is created, so a change in the patient's status shows only
        // after the view is rebuilt.
        clientStatusView
                .setText(MedicationFormatter
                        .getInstance().careStatusLabel(patient));

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the locale from getResources(). The range text further down uses the app locale instead, and
        // the two can differ. loadLatestMeasurement and loadTreatmentInfo both print with this
        // formatter.
        dateFormatter = DateTimeFormat.forPattern("dd MMMM yyyy")
                .withLocale(getResources().getConfiguration().locale);
    }

    private void loadLatestMeasurement() {
        // The request runs on the io scheduler and its result comes back on the main thread, so
        // the callbacks below can set view text directly.
        service.getInrLabValues(patient.getId(), null,
                null, 1, 1)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<INRLabValue>>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(final Throwable e) {
                        // Errors go to the shared handleError with this class's tag. The
                        // measurement view keeps its previous text.
                        handleError(TAG, e);
                    }

                    @Override
                    public void onNext(final ArrayList<INRLabValue> composite) {
                        onLabValuesLoaded(composite);
                    }

                    private void onLabValuesLoaded(final ArrayList<INRLabValue> composite) {
                        // Results arriving while isAdded() is false are dropped, so no view is touched
                        // then.
                        if (!TreatmentInfoFragment.this.isAdded()) {
                            return;
                        }

                        // With an empty list the view shows "-". Otherwise only the first lab
                        // value and its first history record are used.
                        if (composite.size() > 0) {
                            INRLabValue labValue = composite.get(0);
                            if (labValue.getHistory() != null && labValue.getHistory().length > 0) {
                                INRLabValue.History record = labValue
                                        .getHistory()[0];
                                if (record.getTimestamp() != null) {
                                    latestMeasurementView
                                            .setText(dateFormatter.print(
                                                    record
                                                            .getTimestamp()
                                                            .getDateTime()));
                                    return;
                                }
                            }
                            // Reached when the first value has no history, or its first record has
                            // no timestamp. The view then keeps whatever text it had.
                            Log.e(TAG, "Invalid INRLabValue (history)");
                        } else {
                            latestMeasurementView.setText("-");
                        }
                    }
                });

    }

    private void loadThrombosisTeam() {
        service.fetchRecords(patient)
                .subscribe(new Subscriber<List<CarePartyEntity>>() {

                    @Override
                    public void onCompleted() {
                    }

                    // An error is dropped, and the team view keeps its current text.
                    @Override
                    public void onError(final Throwable e) {

                    }

                    @Override
                    public void onNext(final List<CarePartyEntity> carePartyEntities) {
                        onCarePartiesLoaded(carePartyEntities);
                    }

                    private void onCarePartiesLoaded(final List<CarePartyEntity> carePartyEntities) {
                        // The first THROMBOSIS_SERVICE entry wins. If none is present, or the list
                        // is empty, the view is left unchanged.
                        for (CarePartyEntity cpe : carePartyEntities) {
                            if (cpe.getType() == CarePartyEntity
                                    .CarePartyType.THROMBOSIS_SERVICE) {
                                thrombosisTeamView.setText(cpe.getName());
                                break;
                            }
                        }
                    }
                });
    }

    private void loadTreatmentInfo() {
        // Without the viewINR permission no request is made, and the latest-measurement view keeps
        // its layout text.
        if (user.isAllowed(Permissions.Permission.viewINR)) {
            loadLatestMeasurement();
        }

        service.getTreatmentSettings(patient.getId(), new ResultCallback<TreatmentSettings>() {
            @Override
            public void onResult(final TreatmentSettings settings) {
                if (!isAdded()) {
                    return;
                }

                // The range is printed with the app's locale, with one decimal place each. For
                // example, a low of 2.0 and a high of 3.5 prints as "2.0 - 3.5", with a decimal
                // comma in locales that use one.
                Locale locale = MainApplication.getInstance().getLocale();

                // Null settings fill all three fields with "-". With non-null settings, each
                // missing part falls back to "-" on its own.
                if (settings != null) {
                    medicationNameView
                            .setText(settings.getMedicationName() != null ?
                                    settings.getMedicationName() : "-");

                    if (settings.getTherapeuticRange() != null) {
                        inrRangeView.setText(String.format(locale, "%.1f - %.1f",
                                settings.getTherapeuticRange().getLow(),
                                settings.getTherapeuticRange().getHigh()));
                    } else {
                        inrRangeView.setText("-");
                    }
                    lastUpdatedView
                            .setText(settings.getLastUpdateDateTime() != null ?
                                    dateFormatter.print(settings
                                            .getLastUpdateDateTime()) : "-");
                } else {
                    medicationNameView.setText("-");
                    inrRangeView.setText("-");
                    lastUpdatedView.setText("-");
                }
            }

            @Override
            public void onErrorResponse(final Response response) {
                // Only a non-null response with a code other than 200 reaches handleResponseError.
                // Anything else leaves the views unchanged.
                if (response != null && response.code() != 200) {
                    handleResponseError(TAG, response);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every run of onResume() starts both loads again, so each issues fresh requests.
        loadTreatmentInfo();
        loadThrombosisTeam();
    }
}
