/*
 * An editable row for one planned-vacation notice. setNotice binds a NoticeV2PlannedVacation and
 * fills a language spinner, a country auto-complete field and two date fields from it. Listeners
 * on those views then write each change back into the same object. The spinner list and the
 * country suggestions each end with a "no selection" entry, and the spinner position after the
 * last language stands for no language. Both date fields share onDateSet, with pendingBound
 * telling it which bound the open dialog edits. validate requires both dates in a valid order, a
 * country and a language, and reports problems by toast and field errors.
 */
package com.taltenor.apps.carexs.notice.editor;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.dialogs.AppUtils;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.json.DateInterval;
import com.taltenor.apps.carexs.model.json.IntervalType;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2PlannedVacation;
import com.taltenor.apps.carexs.notice.BaseNoticeFragment;
import com.balysv.materialripple.MaterialRippleLayout;

import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.LocalDate;

public class VacationView extends LinearLayout
        implements DatePickerDialog.OnDateSetListener {

    private NoticeV2PlannedVacation notice;

    private Spinner languageSpinner;
    /**
     * Spinner entries: the language names, whose positions are used as LanguageCode ordinals in
     * both directions, followed by one "no selection" entry.
     */
    private ArrayList<String> languageNames;
    private MaterialRippleLayout deleteButton;
    private TextView intervalFromView;
    private TextView intervalToView;
    private AutoCompleteTextView countryView;
    /**
     * Which bound the open date dialog will set. It is set on click and reset to NONE after
     * onDateSet.
     */
    private BaseNoticeFragment.Direction pendingBound = BaseNoticeFragment.Direction.NONE;

    public VacationView(Context context) {
        super(context);

        setupViews(context);
    }

    private ArrayAdapter<String> createAdapter(ArrayList<String> data) {
        // Used by both the country field and the language spinner. Each string is shown in the
        // text1 view of the spinner item layout.
        return new ArrayAdapter<>(getContext(), R.layout.spinner_item_treatment_notice, android.R.id.text1, data);
    }

    private void showMessage(int message) {
        MainApplication.getInstance().showToast(message, false);
    }

    private void setupDeleteButton() {
        deleteButton = (MaterialRippleLayout) findViewById(R.id.deleteItemButton);
    }

    private boolean validateCountry() {
        String country = countryView.getText().toString();

        // A country is valid when it has at least two characters and is not the "no selection"
        // entry, so "X" fails on length. Only a valid name is written here, although the text
        // watcher already stores every edit.
        boolean valid = country.length() >= 2
                && !country.equals(getContext().getString(R.string.treatment_notice_spinner_no_selection));

        if (valid) {
            notice.setCountry(new NoticeV2PlannedVacation.DisplayName(country));
        }

        return valid;
    }

    private void setupCountrySpinner(final Context context) {

        countryView = (AutoCompleteTextView) findViewById(R.id.tn_country);
        // Saved-state restore is off, so the text comes from setNotice rather than from Android
        // restoring the view.
        countryView.setSaveEnabled(false);

        ArrayList<String> countries = AppUtils.getCountryNames();

        // The "no selection" text is offered among the suggestions, but validateCountry rejects
        // it.
        countries.add(context.getString(R.string.treatment_notice_spinner_no_selection));

        countryView.setAdapter(createAdapter(countries));

        countryView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // On the Done key the soft keyboard is toggled. Returning false lets the view
                // still run its default handling of the action.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, 0);
                }

                return false;
            }
        });

        countryView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Stores every edit as the country, including empty or partial text. validate
                // later decides whether it is acceptable.
                notice.setCountry(new NoticeV2PlannedVacation.DisplayName(countryView.getText().toString()));
            }
        });
    }

    private void setupIntervalFrom(final Context context) {
        intervalFromView = (TextView) findViewById(R.id.tn_interval_from);
        intervalFromView.setSaveEnabled(false);

        intervalFromView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Seeds the picker with the stored start date or today, shifting Joda's 1-based
                // month to the picker's 0-based month.
                LocalDate currentDate = (notice.getInterval() != null && notice.getInterval().getFrom() != null) ? notice.getInterval().getFrom() : new LocalDate();
                pendingBound = BaseNoticeFragment.Direction.FROM;
                DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                        VacationView.this, currentDate.getYear(), currentDate.getMonthOfYear() - 1, currentDate.getDayOfMonth());

                datePickerDialog.show();
            }
        });
    }

    private void setupIntervalTo(final Context context) {
        intervalToView = (TextView) findViewById(R.id.tn_interval_to);
        intervalToView.setSaveEnabled(false);

        intervalToView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the start field, but for the end bound.
                LocalDate currentDate = (notice.getInterval() != null && notice.getInterval().getTo() != null) ? notice.getInterval().getTo() : new LocalDate();
                pendingBound = BaseNoticeFragment.Direction.TO;
                DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                        VacationView.this, currentDate.getYear(), currentDate.getMonthOfYear() - 1, currentDate.getDayOfMonth());

                datePickerDialog.show();
            }
        });
    }

    private void setupLanguageSpinner(Context context) {
        languageSpinner = (Spinner) findViewById(R.id.tn_language);
        languageSpinner.setSaveEnabled(false);

        languageSpinner.setAdapter(createAdapter(languageNames));

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Spinner position i is taken as LanguageCode ordinal i. Any position outside the
                // enum range, such as "no selection", clears the stored language.
                if (i >= 0 && i < NoticeV2PlannedVacation.LanguageCode.values().length)
                    notice.setLanguage(new NoticeV2PlannedVacation.Code(NoticeV2PlannedVacation.LanguageCode.values()[i]));
                else
                    notice.setLanguage(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setupViews(Context context) {
        inflate(context, R.layout.view_tn_v2_vacation, this);

        // Built before setupLanguageSpinner, which hands languageNames to its adapter. The list is
        // copied into an ArrayList because the list from Arrays.asList cannot grow, and the extra
        // entry must be appended.
        languageNames = new ArrayList<>(Arrays.asList(MedicationFormatter.getInstance().getLanguageNames()));

        languageNames.add(context.getString(R.string.treatment_notice_spinner_no_selection));

        setupCountrySpinner(context);
        setupLanguageSpinner(context);
        setupIntervalFrom(context);
        setupIntervalTo(context);
        setupDeleteButton();

    }

    public void hideSeparator() {
        View separator = findViewById(R.id.dashedLineSeparator);

        separator.setVisibility(GONE);
    }

    public boolean validate() {
        boolean retVal = false;
        // Interval checks stop at the first failure. Both dates missing is tested before either
        // one alone, so the user gets the combined message.
        if (notice.isMissingBothIntervals()) {
            showMessage(R.string.interval_both_mandatory);
        } else if (notice.isMissingStartingInterval()) {
            showMessage(R.string.interval_from_mandatory);
        } else if (notice.isMissingEndingInterval()) {
            showMessage(R.string.interval_to_mandatory);
        } else if (notice.isIntervalInvalid()) {
            showMessage(R.string.interval_from_greater_than_to);
        } else {

            // Both checks run before any error is shown, so a missing country and a missing
            // language are flagged together under one toast.
            boolean countryValid = validateCountry();
            boolean languageValid = notice.getLanguage() != null;

            if (!languageValid || !countryValid) {
                if (!countryValid) {
                    countryView.setError(getContext().getString(R.string.error_field_required));
                }
                if (!languageValid) {
                    // The spinner's selected item view is cast to TextView so that setError can
                    // mark it.
                    TextView errorText = (TextView) languageSpinner.getSelectedView();
                    errorText.setError("");
                }

                showMessage(R.string.treatment_notice_spinner_selection_required);
            } else {
                retVal = true;
            }
        }
        return retVal;
    }

    public MaterialRippleLayout getDeleteItemButton() {
        return deleteButton;
    }

    public NoticeV2PlannedVacation getNotice() {
        return notice;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        if (notice.getInterval() == null) {
            notice.setInterval(new DateInterval());
            // The first picked date creates the interval with type CLOSED_TO_CLOSED. validate
            // requires both bounds in this view.
            notice.getInterval().set_type(IntervalType.CLOSED_TO_CLOSED);
        }
        if (pendingBound == BaseNoticeFragment.Direction.FROM) {
            // Picker month 0 to 11 becomes Joda month 1 to 12, so picker month 2 is stored as
            // March.
            notice.getInterval().setFrom(new LocalDate(year, month + 1, day));
            intervalFromView.setText(MedicationFormatter.getInstance().formatDate(notice.getInterval().getFrom()));
        } else if (pendingBound == BaseNoticeFragment.Direction.TO) {
            notice.getInterval().setTo(new LocalDate(year, month + 1, day));
            intervalToView.setText(MedicationFormatter.getInstance().formatDate(notice.getInterval().getTo()));
        }
        // Resetting to NONE means a later callback that has no new click behind it changes neither
        // bound.
        pendingBound = BaseNoticeFragment.Direction.NONE;
    }

    public void setNotice(NoticeV2PlannedVacation notice) {
        // Assigned first, because the setSelection and setText calls below trigger listeners that
        // write into notice.
        this.notice = notice;

        // The ordinal is used directly as the spinner position. With no language, the last
        // position ("no selection") is chosen, and the selection listener maps it back to null.
        if(notice.getLanguage() != null && notice.getLanguage().getCode() != null)
            languageSpinner.setSelection(notice.getLanguage().getCode().ordinal());
        else
            languageSpinner.setSelection(languageNames.size() - 1); // this is for the "no selection" option
        if(notice.getCountry() != null)
            countryView.setText(notice.getCountry().getDisplayName());
        else
            countryView.setText("");

        // An absent date leaves its date field as it was.
        if(notice.getInterval() != null && notice.getInterval().getFrom() != null)
            intervalFromView.setText(MedicationFormatter.getInstance().formatDate(notice.getInterval().getFrom()));
        if(notice.getInterval() != null && notice.getInterval().getTo() != null)
            intervalToView.setText(MedicationFormatter.getInstance().formatDate(notice.getInterval().getTo()));
    }
}
