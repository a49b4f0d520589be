/*
 * Shows one medication entry in a drawer panel and lets the user register, prepare, delete or
 * verify its administration moment offline. onCreate reads the mode and entry from the arguments
 * that newInstance builds. onCreateView fills the static fields, wires the buttons and calls
 * updateButtons, and onResume then calls reloadMedication, which fetches the moment and passes it
 * to onMedicationLoaded. Save, delete and verify requests disable the buttons first and, on
 * success, lead back into onMedicationLoaded or reloadMedication. The buttonState field decides
 * what the do button means, and onPause stores edit values that updateButtons restores on the next
 * reload.
 */
package com.taltenor.apps.carexs.base;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.adapters.MedicationActionAdapter;
import com.taltenor.apps.carexs.activities.medication.MedicationBaseActivity;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.MedicationScheduler;
import com.taltenor.apps.carexs.model.core.MedicationEntry;
import com.taltenor.apps.carexs.model.core.MedicationView;
import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.apps.carexs.model.core.UserProfile;
import com.taltenor.apps.carexs.model.json.medication.moment.MedicationAdministrationMoment;
import com.taltenor.apps.carexs.model.json.medication.moment.Verification;
import com.taltenor.apps.carexs.services.ResultCallback;
import com.taltenor.apps.carexs.views.MedicationPanelAdministrationView;
import com.taltenor.apps.carexs.views.MedicationPanelAdvisedView;
import com.taltenor.apps.carexs.views.MedicationPanelVerifyOfflineView;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Response;

/**
 * Shows medication details. Supports registering administration, deleting administration, preparation and verification.
 */
public class MedicationDetailFragment extends BaseFragment implements MedicationPanelVerifyOfflineView.VerifyListener {
    /**
     * Log tag; it is also passed to handleResponseError by every request callback.
     */
    private final static String TAG = MedicationDetailFragment.class.getSimpleName();
    /**
     * Both argument keys are prefixed with this class's canonical name, so they belong to this
     * fragment and sit beside the base class's user and patient keys.
     */
    private static final String MEDICATION_KEY = MedicationDetailFragment.class.getCanonicalName() + ".APP_MEDICATION";
    private static final String VIEW_TYPE_KEY = MedicationDetailFragment.class.getCanonicalName() + ".VIEW_TYPE";
    private TextView historyTitle;
    private NotesFragment notesFragment;
    private TextView notesTitle;
    private MedicationActionAdapter historyAdapter;
    /**
     * Set once in onCreate. ADMINISTRATION and PREPARATION choose which service calls and panel
     * stages are used, and OVERVIEW turns the screen read-only.
     */
    private MedicationView mode;
    /**
     * The entry comes from the arguments and is changed in place by administer() and reset(), so
     * it always reflects the latest loaded moment.
     */
    private MedicationEntry medication;
    /**
     * Set to true whenever a save, delete or verification request starts, and read by isSaving.
     */
    private boolean saving;
    /**
     * When true, the next onMedicationLoaded rebuilds the whole button layout through
     * updateButtons instead of doing a single state transition. It is cleared there, or in
     * reloadMedication when there is nothing to fetch.
     */
    private boolean reloadPending;
    private Button doButton;
    private Button cancelButton;
    private Button deleteButton;
    /**
     * Captured from the administration panel in onPause. NoEdit makes updateButtons choose the
     * nominal layout instead of restoring an edit in progress.
     */
    private MedicationPanelAdministrationView.EditMode editMode = MedicationPanelAdministrationView.EditMode.NoEdit;
    /**
     * Dose and date-time saved in onPause while the panel is being edited, and reapplied by
     * updateButtons through configureForEdit.
     */
    private float editDose;
    private DateTime editDateTime;
    /**
     * Stays null until the first setButtonState call, which is why updateButtons checks for null
     * before restoring an edit.
     */
    private ButtonState buttonState;
    private MedicationPanelAdvisedView advisedView;
    private MedicationPanelAdministrationView administrationView;
    private MedicationPanelVerifyOfflineView verifyOfflineView;

    /**
     * @param user       The current user.
     * @param patient    The patient for which we're working.
     * @param entry      The medication entry.
     * @param medicationView The mode in which we are to work.
     * @return The instance for this fragment.
     */
    public static MedicationDetailFragment newInstance(UserProfile user, Patient patient, MedicationEntry entry, MedicationView medicationView) {
        // The user and patient go under the base class keys; the entry and view type go under this
        // class's own keys, which onCreate reads back.
        Bundle args = new Bundle();
        args.putParcelable(ARG_APP_USER_KEY, user);
        args.putParcelable(ARG_APP_PATIENT_KEY, patient);
        args.putParcelable(MEDICATION_KEY, entry);
        args.putSerializable(VIEW_TYPE_KEY, medicationView);

        MedicationDetailFragment fragment = new MedicationDetailFragment();
        fragment.setArguments(args);
        // A retained instance keeps its fields, such as buttonState and the stored edit values,
        // across configuration changes; only the views are rebuilt.
        fragment.setRetainInstance(true);

        return fragment;
    }

    /**
     * Changes only the do button's text and visibility and records the state. Callers set the
     * enabled flags and the other buttons themselves.
     */
    private void setButtonState(ButtonState state) {
        switch (state) {
            case DO_BUTTON_EDIT:
                doButton.setText(R.string.edit_button_text);
                doButton.setVisibility(View.VISIBLE);
                break;
            case DO_BUTTON_REGISTER:
                // The register label depends on the mode: ADMINISTRATION shows the register text,
                // and any other mode shows the prepare text.
                if( mode == MedicationView.ADMINISTRATION ) {
                    doButton.setText(R.string.register_button_text);
                }
                else {
                    doButton.setText(R.string.prepare_button_text);
                }
                doButton.setVisibility(View.VISIBLE);
                break;
            case DO_BUTTON_VERIFY:
                // In VERIFY the do button is hidden, because the verify panel's callbacks onSave,
                // onPerform and onCancel drive that step.
                doButton.setVisibility(View.GONE);
                break;
        }

        // Recorded after the view changes. The do button's click handler and onMedicationLoaded
        // use it to decide the next step.
        buttonState = state;
    }

    /**
     * Merges a moment returned by the server into the entry, refreshes the notes and history,
     * re-enables input, and then moves the buttons on. After a verification save VERIFY becomes
     * REGISTER, and after a registration or preparation save REGISTER becomes a read-only EDIT. If
     * the state is EDIT and no reload is pending, the button layout is left as it is.
     */
    private void onMedicationLoaded(MedicationAdministrationMoment latest) {
        try {
            // If the merge fails, the method toasts and returns before any view is touched, so the
            // buttons stay disabled as the caller left them.
            medication.administer(latest);
        } catch (Exception exc) {
            Log.e(TAG, "Failed to update medication moment information: " + exc.getMessage());
            MainApplication.getInstance().showToast(R.string.error_data_validation_failed, true);
            return;
        }

        // Results can arrive after the fragment has been detached. The entry is still updated, but
        // the views are only touched while the fragment is added.
        if (isAdded()) {
            // Notes apply only to an existing moment, so the title appears and the notes fragment
            // gets the id once the moment has one.
            notesTitle.setVisibility( medication.getMomentId() != null? View.VISIBLE : View.GONE);
            notesFragment.setMomentId(medication.getMomentId());
            try {
                // parseHistory turns the raw history into action rows. The title is shown only
                // when at least one row exists, and a parse failure returns early with the buttons
                // left disabled.
                historyAdapter.setActions(MedicationScheduler.parseHistory(medication.getHistory()));
                if (historyAdapter.getItemCount() != 0) {
                    historyTitle.setVisibility(View.VISIBLE);
                }
                else {
                    historyTitle.setVisibility(View.GONE);
                }
            } catch (Exception exc) {
                Log.e(TAG, "Failed to build medication history list: " + exc.getMessage());
                MainApplication.getInstance().showToast(R.string.error_data_validation_failed, true);
                return;
            }

            // Cancel, delete and the panel clicks are re-enabled here. The do button's enabled
            // state is set by the branch below or by updateButtons.
            cancelButton.setEnabled(true);
            // Input is re-enabled here because every request path disabled it first.
            deleteButton.setEnabled(true);
            administrationView.setEnabledClicks(true);
            verifyOfflineView.setEnabledClicks(true);

            // The advice is redrawn because the loaded moment may carry a new advised dose or
            // time. The last flag is true only in PREPARATION mode.
            if (medication.isAdvisedMedication()) {
                advisedView.showAdvice(medication.getAdvisedDose(), medication.getAdvisedTime(), mode == MedicationView.PREPARATION);
            } else {
                advisedView.setVisibility(View.GONE);
            }

            // Reached after onResume or a deletion, where reloadPending was set, so the layout is
            // rebuilt from the fresh entry and any stored edit values.
            if (reloadPending) {
                reloadPending = false;
                updateButtons();
            } else if (buttonState == ButtonState.DO_BUTTON_VERIFY) {
                // Verification has just been saved through onSave, so the user moves on to
                // registering. Do is enabled only if registration is allowed, and delete is shown
                // only if deletion is allowed.
                setButtonState(ButtonState.DO_BUTTON_REGISTER);

                doButton.setEnabled(medication.canRegisterAdministration());
                deleteButton.setVisibility(medication.canDeleteAdministration() ? View.VISIBLE : View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                administrationView.bindMoment(medication, MedicationPanelAdministrationView.Stage.ADMINISTRATION, medication.canRegisterAdministration());

                // The verify panel shows the report once a verification exists; otherwise it shows
                // the start button again.
                if (medication.getVerification() == null) {
                    verifyOfflineView.setVerifyState(medication, MedicationPanelVerifyOfflineView.VerifyStage.SHOW_BUTTON);
                } else {
                    verifyOfflineView.setVerifyState(medication, MedicationPanelVerifyOfflineView.VerifyStage.SHOW_REPORT);
                }
            } else if (buttonState == ButtonState.DO_BUTTON_REGISTER) {
                // A registration or preparation has just been saved. The panel goes back to
                // read-only, and cancel and delete are hidden until the user chooses edit again.
                setButtonState(ButtonState.DO_BUTTON_EDIT);

                cancelButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);

                // Only risk medication outside the MEDICATION_GDS group keeps the verification
                // report visible; for anything else the panel is hidden.
                if (medication.isRisk() && medication.getGroup() != MedicationEntry.MedicationGroupType.MEDICATION_GDS) {
                    verifyOfflineView.setVerifyState(medication, MedicationPanelVerifyOfflineView.VerifyStage.SHOW_REPORT);
                } else {
                    verifyOfflineView.setVisibility(View.GONE);
                }

                if (mode == MedicationView.ADMINISTRATION) {
                    // Edit stays available if the saved moment can still be changed or deleted.
                    // For example, if canRegisterAdministration is false and
                    // canDeleteAdministration is true, edit is enabled.
                    doButton.setEnabled(medication.canRegisterAdministration() || medication.canDeleteAdministration());
                    administrationView.bindMoment(medication, MedicationPanelAdministrationView.Stage.ADMINISTRATION, false);
                } else {
                    doButton.setEnabled(medication.canPrepareAdministration() || medication.canDeletePreparation());
                    administrationView.bindMoment(medication, MedicationPanelAdministrationView.Stage.PREPARATION, false);
                }
            }
        }
    }

    /**
     * Switches all three buttons and both panels' click handling together. Requests use it to
     * block input until a result arrives.
     */
    private void setButtonsEnabled(boolean enabled) {
        doButton.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
        cancelButton.setEnabled(enabled);
        administrationView.setEnabledClicks(enabled);
        verifyOfflineView.setEnabledClicks(enabled);
    }

    /**
     * Loads the current moment from the server if the entry has an id, and otherwise sets the
     * buttons from the entry alone.
     */
    private void reloadMedication() {
        // While we are pending, the buttons will be disabled until we get a result.
        // If the actor is setup, we will perform the fetch. If not, the display will
        // reflect the nominal state of the medication.
        if (medication.getMomentId() != null) {
            // Input stays blocked until onMedicationLoaded re-enables it.
            setButtonsEnabled(false);

            MainApplication.getInstance().getCareServices().getMedicationAdministrationMoment(medication.getMomentId(), new ResultCallback<MedicationAdministrationMoment>() {
                @Override
                public void onResult(MedicationAdministrationMoment result) {
                    onMedicationLoaded(result);
                }

                @Override
                public void onErrorResponse(Response response) {
                    handleResponseError(TAG, response);
                }
            });
        } else {
            // Without an actor role there is no offline risk checking, so the buttons follow
            // the nominal state of the medication.
            if (((mode == MedicationView.ADMINISTRATION) && medication.canRegisterAdministration())
                    || ((mode == MedicationView.PREPARATION) && medication.canPrepareAdministration())) {
                // For example, in ADMINISTRATION with canRegisterAdministration true everything is
                // enabled, and in PREPARATION with canPrepareAdministration false everything is
                // disabled.
                setButtonsEnabled( true );
            }
            else {
                setButtonsEnabled( false );
            }
            // No load will follow in this branch, so the pending flag is cleared here.
            reloadPending = false;
            historyTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the dose and date-time from the panel and rejects the save before any request is sent.
     * A negative dose shows a toast. A null date-time with a valid dose returns silently; for
     * example, dose 2.5 with no time just returns.
     */
    private void confirmAdministration() {
        final float administeredDose = administrationView.getCurrentDose();
        final DateTime dateTime = administrationView.getCurrentDateTime();
        if ((administeredDose < 0) || (dateTime == null)) {
            if( administeredDose < 0 ){
                MainApplication.getInstance().showToast(R.string.medication_detail_dose_value_not_valid, false);
            }

            return;
        }

        // Disabling input before the request means a second tap cannot send the same registration
        // twice.
        setButtonsEnabled(false);
        saving = true;

        MainApplication.getInstance().getCareServices().saveAdministration(medication, administeredDose, dateTime, new ResultCallback<MedicationAdministrationMoment>() {
            @Override
            public void onResult(MedicationAdministrationMoment result) {
                MainApplication.getInstance().showToast(R.string.medication_confirm_administration, false);
                // buttonState is REGISTER here, so onMedicationLoaded switches the screen to the
                // read-only EDIT layout.
                onMedicationLoaded(result);
            }

            @Override
            public void onErrorResponse(Response response) {
                handleResponseError(TAG, response);
            }
        });
    }

    /**
     * Same flow as confirmAdministration, but it saves a preparation and checks only the dose.
     */
    private void confirmPreparation() {
        final float administeredDose = administrationView.getCurrentDose();
        // Only the dose is checked here. The date and time go to savePreparation() exactly as the panel
        // returns them, including null.
        if (administeredDose < 0) {
            MainApplication.getInstance().showToast(R.string.medication_detail_dose_value_not_valid, false);
            return;
        }

        // Input stays blocked until the result reaches onMedicationLoaded.
        setButtonsEnabled(false);
        saving = true;

        MainApplication.getInstance().getCareServices().savePreparation(medication, administeredDose, administrationView.getCurrentDateTime(), new ResultCallback<MedicationAdministrationMoment>() {
            @Override
            public void onResult(MedicationAdministrationMoment result) {
                MainApplication.getInstance().showToast(R.string.medication_confirm_preparation, false);
                onMedicationLoaded(result);
            }

            @Override
            public void onErrorResponse(Response response) {
                handleResponseError(TAG, response);
            }
        });
    }

    /**
     * Deletes the current moment. In ADMINISTRATION mode, if a verification exists and may be
     * deleted, that verification is removed first; the entry is then reset and the method runs
     * again, taking the administration branch once the verification check no longer holds.
     */
    private void deleteMedication() {
        setButtonsEnabled(false);

        saving = true;

        // Any mode other than ADMINISTRATION takes the preparation branch.
        if (mode == MedicationView.ADMINISTRATION) {
            if (medication.getVerification() != null && medication.canDeleteVerification()) {
                MainApplication.getInstance().getCareServices().deleteVerification(medication.getMomentId(), new ResultCallback<Void>() {
                    @Override
                    public void onResult(Void result) {
                        // reset() clears the local state of the entry before the second pass
                        // re-checks it.
                        medication.reset();
                        deleteMedication();
                    }

                    @Override
                    public void onErrorResponse(Response response) {
                        handleResponseError(TAG, response);
                    }
                });
            } else {
                MainApplication.getInstance().getCareServices().deleteAdministration(medication.getMomentId(), new ResultCallback<Void>() {
                    @Override
                    public void onResult(Void result) {
                        MainApplication.getInstance().showToast(R.string.medication_confirm_deletion, false);
                        // Setting reloadPending together with NoEdit makes the following reload
                        // rebuild the nominal layout, without restoring edit values from before
                        // the deletion.
                        reloadPending = true;
                        editMode = MedicationPanelAdministrationView.EditMode.NoEdit;
                        reloadMedication();
                    }

                    @Override
                    public void onErrorResponse(Response response) {
                        handleResponseError(TAG, response);
                    }
                });
            }
        } else {
            // Preparation deletion ends with the same reload sequence as administration deletion.
            MainApplication.getInstance().getCareServices().deletePreparation(medication.getMomentId(), new ResultCallback<Void>() {
                @Override
                public void onResult(Void result) {
                    MainApplication.getInstance().showToast(R.string.medication_confirm_deletion, false);
                    reloadPending = true;
                    editMode = MedicationPanelAdministrationView.EditMode.NoEdit;
                    reloadMedication();
                }

                @Override
                public void onErrorResponse(Response response) {
                    handleResponseError(TAG, response);
                }
            });
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the detail layout from the entry. In any mode except OVERVIEW it also wires the
        // action buttons and sets their starting state.
        View view = inflater.inflate(R.layout.fragment_medication_detail, container, false);

        // The cast requires the host activity to be a MedicationBaseActivity, which owns the
        // drawer.
        view.findViewById(R.id.closeView).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MedicationBaseActivity) getActivity()).closeDrawer();
            }
        });

        TextView medName = (TextView) view.findViewById(R.id.md_name);
        medName.setText(MedicationFormatter.capitalize(medication.getName()));

        TextView medDosage = (TextView) view.findViewById(R.id.md_dosage);
        medDosage.setText(medication.getDosageText());

        TextView medEnd = (TextView) view.findViewById(R.id.md_end_date);
        medEnd.setText( (medication.getStopDate() != null)? medication.getStopDate().toString() : "" );

        if (medication.getStopDate() != null) {
            // Formats the stop date with the app locale as a two-digit day, full month name and
            // four-digit year; without a stop date the field is empty.
            final String PATTERN = "dd MMMM yyyy";
            DateTimeFormatter formatter =  DateTimeFormat
                    .forPattern(PATTERN)
                    .withLocale(MainApplication.getInstance().getLocale());
            medEnd.setText( formatter.print(medication.getStopDate()) );
        }
        else {
            medEnd.setText( "" );
        }

        TextView medWay = (TextView) view.findViewById(R.id.md_way_to_administer);
        // A missing route shows an empty text instead of null.
        medWay.setText(medication.getRouteOfAdministration() != null ? medication.getRouteOfAdministration() : "");

        TextView medGroup = (TextView) view.findViewById(R.id.md_group);
        medGroup.setText(MedicationFormatter.getInstance().groupLabel(medication.getGroup()));

        TextView medHrw = (TextView) view.findViewById(R.id.md_high_risk_warning);
        //The high risk warning is only set when we have a risky medication.
        if(medication.isRisk()) {
            medHrw.setVisibility(View.VISIBLE);
        }

        TextView medSacu = (TextView) view.findViewById(R.id.md_storage_and_use_conditions);
        // Each warning is followed by a newline. For example, warnings A and B give "A\nB\n", and
        // an empty list gives empty text.
        StringBuilder sacus = new StringBuilder();
        for (int s_ix = 0; s_ix < medication.getWarnings().size(); s_ix++) {
            sacus.append(medication.getWarnings().get(s_ix)).append('\n');
        }
        medSacu.setText(sacus);

        advisedView = (MedicationPanelAdvisedView) view.findViewById(R.id.md_advised_medication);
        administrationView = (MedicationPanelAdministrationView) view.findViewById(R.id.md_actual_medication);

        verifyOfflineView = (MedicationPanelVerifyOfflineView) view.findViewById(R.id.md_verify_offline);
        // Routes the verify panel's onSave, onPerform and onCancel callbacks to this fragment.
        verifyOfflineView.setOnVerifyListener(this);

        doButton = (Button) view.findViewById(R.id.md_do);
        cancelButton = (Button) view.findViewById(R.id.md_cancel);
        deleteButton = (Button) view.findViewById(R.id.md_delete);

        if (medication.isAdvisedMedication()) {
            advisedView.showAdvice(medication.getAdvisedDose(), medication.getAdvisedTime(), mode == MedicationView.PREPARATION);
        } else {
            advisedView.setVisibility(View.GONE);
        }

        // The history list starts empty and is filled in onMedicationLoaded.
        historyAdapter = new MedicationActionAdapter(new ArrayList<>());

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.md_historyRecyclerView);
        recyclerView.setAdapter(historyAdapter);
        historyTitle = (TextView) view.findViewById(R.id.md_history_title);

        notesTitle = (TextView) view.findViewById(R.id.md_notes_title);
        // The notes title stays hidden until a moment id exists.
        if( medication.getMomentId() == null ){
            notesTitle.setVisibility( View.GONE );
        }

        // The notes fragment is not used in the overview
        notesFragment = (NotesFragment) getChildFragmentManager().findFragmentById(R.id.md_notesLayout);
        // An existing child fragment found by id is reused. A new one is created only if none
        // exists and the mode is not OVERVIEW.
        if (notesFragment == null && mode != MedicationView.OVERVIEW) {
            notesFragment = NotesFragment.newInstance(user, patient, true, medication.getMomentId());
            getChildFragmentManager().beginTransaction().replace(R.id.md_notesLayout, notesFragment).commit();
        }

        // OVERVIEW is read-only: no button listeners are set, updateButtons is not called, and
        // onResume skips the reload.
        if (mode == MedicationView.OVERVIEW) {
            doButton.setVisibility(View.GONE);
            notesTitle.setVisibility(View.GONE);
            historyTitle.setVisibility(View.GONE);
            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorGrayBackground));

            if (medication.isRisk()) {
                medHrw.setVisibility(View.VISIBLE);
            }
        }
        else {

            // Sets an initial layout from the entry alone. The first load then rebuilds it,
            // because reloadPending is set just below.
            updateButtons();

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteMedication();
                }
            });

            // While we are pending, the buttons will be disabled until we get a result.
            // If the actor is setup, we will perform the fetch. If not, the display will
            // reflect the nominal state of the medication.
            reloadPending = true;

            // Input stays blocked until the reload started in onResume delivers its result.
            setButtonsEnabled(false);

            doButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // What the do button does depends on buttonState. REGISTER saves the entered
                    // values, EDIT opens the panel for editing, and VERIFY never gets here because
                    // the button is hidden.
                    if( buttonState == ButtonState.DO_BUTTON_REGISTER ) {
                        if (mode == MedicationView.ADMINISTRATION) {
                            confirmAdministration();
                        } else {
                            confirmPreparation();
                        }
                    }
                    else if( buttonState == ButtonState.DO_BUTTON_EDIT ) {
                        if (mode == MedicationView.ADMINISTRATION) {
                            // Risk medication outside the MEDICATION_GDS group that may be verified
                            // offline and has no verification yet must pass verification before it
                            // can be edited. Otherwise editing opens only where registration is
                            // allowed, and elsewhere the button stays unchanged.
                            if( medication.isRisk() && medication.getGroup() != MedicationEntry.MedicationGroupType.MEDICATION_GDS
                                    && medication.canVerifyOffline() && medication.getVerification() == null ) {
                                setButtonState(ButtonState.DO_BUTTON_VERIFY);
                                administrationView.bindMoment(medication, MedicationPanelAdministrationView.Stage.VERIFICATION, true);
                                verifyOfflineView.setVerifyState(medication, MedicationPanelVerifyOfflineView.VerifyStage.DO_VERIFY);
                            } else {
                                // Editing opens only when registration is allowed. Otherwise the
                                // click leaves the screen unchanged.
                                if( medication.canRegisterAdministration() ) {
                                    setButtonState(ButtonState.DO_BUTTON_REGISTER);

                                    cancelButton.setVisibility(View.VISIBLE);
                                    doButton.setEnabled(true);
                                    administrationView.bindMoment(medication, MedicationPanelAdministrationView.Stage.ADMINISTRATION, true);

                                    if (medication.canDeleteAdministration()) {
                                        deleteButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                        else {
                            // In preparation mode editing opens only after administration. Delete
                            // is offered only when canDeletePreparation() is true.
                            if (medication.canPrepareAdministration() ) {
                                setButtonState(ButtonState.DO_BUTTON_REGISTER);

                                cancelButton.setVisibility(View.VISIBLE);
                                doButton.setEnabled(true);

                                administrationView.bindMoment(medication, MedicationPanelAdministrationView.Stage.PREPARATION, true);

                                if (medication.canDeletePreparation()) {
                                    deleteButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            });

            // Cancel goes back to the read-only EDIT layout without a server call, repeating the
            // REGISTER to EDIT branch of onMedicationLoaded. buttonState is set directly, so the
            // label is set here by hand.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View cancelButtonView) {
                    buttonState = ButtonState.DO_BUTTON_EDIT;
                    cancelButton.setVisibility(View.GONE);
                    doButton.setText(R.string.edit_button_text);
                    // The do button is enabled in the same way as after a save. For example, in
                    // PREPARATION with canPrepareAdministration false and canDeletePreparation
                    // true, it stays enabled.
                    doButton.setEnabled(mode == MedicationView.ADMINISTRATION ? (medication.canRegisterAdministration() || medication.canDeleteAdministration()) : (medication.canPrepareAdministration() || medication.canDeletePreparation()));
                    deleteButton.setVisibility(View.GONE);

                    if (mode == MedicationView.ADMINISTRATION) {
                        administrationView.bindMoment(medication, MedicationPanelAdministrationView.Stage.ADMINISTRATION, false);
                    } else {
                        administrationView.bindMoment(medication, MedicationPanelAdministrationView.Stage.PREPARATION, false);
                    }

                    if( medication.isRisk() && medication.getGroup() != MedicationEntry.MedicationGroupType.MEDICATION_GDS ) {
                        verifyOfflineView.setVerifyState(medication, MedicationPanelVerifyOfflineView.VerifyStage.SHOW_REPORT);
                    } else {
                        verifyOfflineView.setVisibility((View.GONE));
                    }
                }
            });
        }

        return view;
    }

    /**
     * Rebuilds the button and panel layout. If onPause captured an edit in progress and a state
     * exists, that edit is restored; otherwise the layout is derived from the entry's
     * administered, prepared and verification state.
     */
    private void updateButtons() {
        // Starts from enabled; the branches below disable the do button where the entry does not
        // allow the action.
        doButton.setEnabled(true);

        if (buttonState != null && editMode != MedicationPanelAdministrationView.EditMode.NoEdit) {
            if( buttonState == ButtonState.DO_BUTTON_VERIFY ) {
                // CONTINUE_VERIFY resumes an interrupted verification with the stored dose and
                // date-time.
                setButtonState(ButtonState.DO_BUTTON_VERIFY);
                verifyOfflineView.setVerifyState(medication, MedicationPanelVerifyOfflineView.VerifyStage.CONTINUE_VERIFY);
                administrationView.configureForEdit(editDose, editDateTime, MedicationPanelAdministrationView.Stage.VERIFICATION);
            }
            else if( buttonState == ButtonState.DO_BUTTON_REGISTER ) {
                setButtonState(ButtonState.DO_BUTTON_REGISTER);

                if (mode == MedicationView.ADMINISTRATION) {
                    administrationView.configureForEdit(editDose, editDateTime, MedicationPanelAdministrationView.Stage.ADMINISTRATION);
                    // Delete is shown only if deletion is allowed, and cancel only if an
                    // administration exists to fall back to.
                    deleteButton.setVisibility( medication.canDeleteAdministration()? View.VISIBLE : View.GONE );
                    cancelButton.setVisibility( medication.isAdministered()? View.VISIBLE : View.GONE );

                    if( medication.isRisk() && medication.getGroup() != MedicationEntry.MedicationGroupType.MEDICATION_GDS ) {
                        if( medication.getVerification() == null && medication.canVerifyOffline() ) {
                            verifyOfflineView.setVerifyState(medication, MedicationPanelVerifyOfflineView.VerifyStage.SHOW_BUTTON);
                        } else {
                            verifyOfflineView.setVerifyState(medication, MedicationPanelVerifyOfflineView.VerifyStage.SHOW_REPORT);
                        }
                    }

                    // The stored values are shown again, but saving stays blocked if registration
                    // is no longer allowed.
                    if( !medication.canRegisterAdministration() ) {
                        doButton.setEnabled(false);
                    }
                }
                else {
                    administrationView.configureForEdit(editDose, editDateTime, MedicationPanelAdministrationView.Stage.PREPARATION);
                    deleteButton.setVisibility( medication.canDeletePreparation()? View.VISIBLE : View.GONE );
                    cancelButton.setVisibility( medication.isPrepared()? View.VISIBLE : View.GONE );

                    if( !medication.canPrepareAdministration() ) {
                        doButton.setEnabled(false);
                    }
                }
            }
            else {
                // EDIT is read-only, so onPause should never find it together with an edit mode.
                // This case is only logged.
                Log.e( TAG, "Invalid state DO_BUTTON_EDIT" );
            }
        }
        else {
            if( mode == MedicationView.ADMINISTRATION ) {
                // Risk medication outside the MEDICATION_GDS group that may be verified offline, has no
                // verification yet and is not administered opens straight in the verification flow.
                if( medication.isRisk() && medication.getGroup() != MedicationEntry.MedicationGroupType.MEDICATION_GDS
                        && medication.canVerifyOffline() && medication.getVerification() == null && !medication.isAdministered() ) {
                    verifyOfflineView.setVerifyState(medication, MedicationPanelVerifyOfflineView.VerifyStage.DO_VERIFY);
                    administrationView.bindMoment(medication, MedicationPanelAdministrationView.Stage.VERIFICATION, true);
                    setButtonState(ButtonState.DO_BUTTON_VERIFY);
                }
                else if( medication.isAdministered() ) {
                    // An administered entry opens read-only in EDIT. The do button is enabled only
                    // if canRegisterAdministration is true.
                    administrationView.bindMoment(medication, MedicationPanelAdministrationView.Stage.ADMINISTRATION, false);
                    setButtonState(ButtonState.DO_BUTTON_EDIT);
                    if( !medication.canRegisterAdministration() ) {
                        doButton.setEnabled(false);
                    }
                }
                else {
                    // An entry that is not yet administered opens in REGISTER, and the panel is
                    // editable only if registration is allowed.
                    administrationView.bindMoment(medication, MedicationPanelAdministrationView.Stage.ADMINISTRATION, medication.canRegisterAdministration() );
                    setButtonState(ButtonState.DO_BUTTON_REGISTER);

                    if( !medication.canRegisterAdministration() ) {
                        doButton.setEnabled(false);
                    }
                }
            }
            else {
                // Prepared entries also open read-only in EDIT. Preparation needs a prior
                // administration.
                if( medication.isPrepared() ) {
                    administrationView.bindMoment(medication, MedicationPanelAdministrationView.Stage.PREPARATION, false);
                    setButtonState(ButtonState.DO_BUTTON_EDIT);
                    if( !medication.canPrepareAdministration() ) {
                        doButton.setEnabled(false);
                    }
                }
                else {
                    // An entry that is not yet prepared opens in REGISTER, and it is editable and
                    // savable only if preparation is allowed.
                    administrationView.bindMoment(medication, MedicationPanelAdministrationView.Stage.PREPARATION, medication.canPrepareAdministration());
                    setButtonState(ButtonState.DO_BUTTON_REGISTER);

                    if( !medication.canPrepareAdministration() ) {
                        doButton.setEnabled(false);
                    }
                }
            }

            // For risk medication outside MEDICATION_GDS, the report is shown once there is a
            // verification, an administration, or no offline verification allowed. Otherwise the
            // verify panel keeps any state set above, such as DO_VERIFY.
            if( medication.isRisk() && medication.getGroup() != MedicationEntry.MedicationGroupType.MEDICATION_GDS ) {
                if( medication.getVerification() != null || medication.isAdministered() || !medication.canVerifyOffline() ) {
                    verifyOfflineView.setVerifyState(medication, MedicationPanelVerifyOfflineView.VerifyStage.SHOW_REPORT);
                }
            }

            // The nominal layout never offers cancel or delete; they appear only after the user
            // chooses edit.
            cancelButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView, which reads mode and medication, so both must be restored here
        // from the arguments.
        super.onCreate(savedInstanceState);
        mode = (MedicationView) getArguments().getSerializable(VIEW_TYPE_KEY);
        medication = getArguments().getParcelable(MEDICATION_KEY);
        saving = false;
    }

    @Override
    public void onSave(String name, String id, String phone) {
        // Called by the verify panel with the second person's details. The dose is checked the
        // same way as for a registration, and the date-time is passed on as the panel returns it.
        final float administeredDose = administrationView.getCurrentDose();
        if (administeredDose < 0) {
            MainApplication.getInstance().showToast(R.string.medication_detail_dose_value_not_valid,  false);
            return;
        }

        // Input is blocked and progress is shown until the verification result arrives.
        setButtonsEnabled(false);

        ((MedicationBaseActivity) getActivity()).showProgress();

        saving = true;

        // The second person is recorded with the fixed tag "OfflinePerson". On success buttonState
        // is VERIFY, so onMedicationLoaded moves on to REGISTER.
        MainApplication.getInstance().getCareServices().saveVerification(medication, administeredDose, administrationView.getCurrentDateTime(), new Verification.SecondPerson(name, id, phone, "OfflinePerson"), new ResultCallback<MedicationAdministrationMoment>() {
            @Override
            public void onResult(MedicationAdministrationMoment result) {
                MainApplication.getInstance().showToast(R.string.medication_confirm_verification, false);
                onMedicationLoaded(result);
            }

            @Override
            public void onErrorResponse(Response response) {
                handleResponseError(TAG, response);
            }
        });
    }

    @Override
    public void onPerform() {
        // This means: continue with verification...
        setButtonState(ButtonState.DO_BUTTON_VERIFY);

        // The panel opens editable in the VERIFICATION stage and the verify panel switches to
        // DO_VERIFY, which hides the way back to registration through cancel.
        administrationView.bindMoment(medication, MedicationPanelAdministrationView.Stage.VERIFICATION, true);
        verifyOfflineView.setVerifyState(medication, MedicationPanelVerifyOfflineView.VerifyStage.DO_VERIFY);

        cancelButton.setVisibility(View.GONE);
    }

    @Override
    public void onCancel() {
        // Switch back to the registration state.
        setButtonState(ButtonState.DO_BUTTON_REGISTER);

        // Leaving verification restores register, as updateButtons does: cancel only for administered
        // entries and delete only where the administration may be deleted.
        if( medication.isAdministered() ) {
            // Cancel is shown only if an administration already exists to return to.
            cancelButton.setVisibility(View.VISIBLE);
        }

        if (medication.canDeleteAdministration()) {
            deleteButton.setVisibility(View.VISIBLE);
        }

        // The panel opens editable for registration, and the verify panel offers the start button
        // again.
        administrationView.bindMoment(medication, MedicationPanelAdministrationView.Stage.ADMINISTRATION, true);
        verifyOfflineView.setVerifyState(medication, MedicationPanelVerifyOfflineView.VerifyStage.SHOW_BUTTON);
    }

    /**
     * Stays true once any save, delete or verification request has been started from this
     * fragment.
     */
    public boolean isSaving() {
        return saving;
    }

    /**
     * EDIT is the read-only view of a saved moment, REGISTER edits or enters values to save, and
     * VERIFY runs offline verification through the verify panel.
     */
    private enum ButtonState {
        DO_BUTTON_EDIT,
        DO_BUTTON_REGISTER,
        DO_BUTTON_VERIFY,
    }
    @Override
    public void onResume() {
        // Each resume outside OVERVIEW reloads the moment, and reloadPending makes the result
        // rebuild the layout with the edit values captured in onPause.
        super.onResume();

        if( mode != MedicationView.OVERVIEW ) {
            reloadPending = true;
            reloadMedication();
        }
    }

    @Override
    public void onPause() {
        // Saves the panel's edit mode so that the reload after resuming can restore an edit in
        // progress.
        super.onPause();

        editMode = administrationView.getEditMode();
        if (administrationView.getEditMode() != MedicationPanelAdministrationView.EditMode.NoEdit) {
            editDose = administrationView.getCurrentDose();
            // The date-time is kept only in EditDoseDateTime mode; in any other edit mode only the
            // dose is restored and the date-time is null.
            editDateTime = administrationView.getEditMode() == MedicationPanelAdministrationView.EditMode.EditDoseDateTime ? administrationView.getCurrentDateTime() : null;
        }
    }
}
