/*
 * A panel for the offline double check of a medication moment: it collects a second person's name,
 * role and phone, offers a button to perform the check, or shows a report of a completed check.
 * setVerifyState chooses among these by toggling visibility and setting isSaveMode, which decides
 * what the save button does. In save mode the button calls onPerform; otherwise it checks the
 * fields and calls onSave. Cancel calls onCancel when a listener is set.
 */
package com.taltenor.apps.carexs.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.core.MedicationEntry;
import com.taltenor.apps.carexs.model.json.medication.moment.History;
import com.taltenor.apps.carexs.model.json.medication.moment.Verification;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MedicationPanelVerifyOfflineView extends LinearLayout
{
  /**
   * DO_VERIFY and CONTINUE_VERIFY both show the input form; DO_VERIFY clears the three inputs,
   * while CONTINUE_VERIFY keeps what was typed.
   */
  public enum VerifyStage
  {
    DO_VERIFY,
    CONTINUE_VERIFY,
    SHOW_BUTTON,
    SHOW_REPORT
  }

  /**
   * onSave receives the entered name, role and phone, onPerform comes from the perform button, and
   * onCancel from the cancel button.
   */
  public interface VerifyListener
  {
    void onSave(String personName, String personRole, String personPhone);

    void onPerform();

    void onCancel();
  }

  public MedicationPanelVerifyOfflineView(Context context)
  {
    super(context);
    initViews(context, null);
  }

  public MedicationPanelVerifyOfflineView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initViews(context, attrs);
  }

  public MedicationPanelVerifyOfflineView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    initViews(context, attrs);
  }

  public MedicationPanelVerifyOfflineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
    initViews(context, attrs);
  }

  private VerifyListener verifyListener;

  private DateTimeFormatter dateFormatter;

  /**
   * True only after SHOW_BUTTON; switches the save button from submitting the form to calling
   * onPerform.
   */
  private boolean isSaveMode;

  private TextView verificationText;

  private EditText personNameInput;
  private EditText personRoleInput;
  private EditText personPhoneInput;

  private Button saveButton;
  private Button cancelButton;

  private View reportLayout;
  private TextView doseValueView; // dose shown in the verification report
  private TextView doseDetailView;
  private TextView firstPersonView;
  private TextView secondPersonView;

  private void hideKeyboard()
  {
    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // Uses the root view's window token so the keyboard closes no matter which input had focus.
    imm.hideSoftInputFromWindow(getRootView().getWindowToken(), 0);
  }

  private void initViews(Context context, AttributeSet attrs)
  {
    inflate(context, R.layout.view_medication_panel_verify_offline, this);

    // Used by the report for the check time and reference time, for example "03-04-2020 14:30".
    dateFormatter = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm").withLocale(MainApplication.getInstance().getLocale());

    verificationText = (TextView) findViewById(R.id.verificationText);

    personNameInput = (EditText) findViewById(R.id.verificationPersonName);
    personRoleInput = (EditText) findViewById(R.id.verificationPersonRole);
    personPhoneInput = (EditText) findViewById(R.id.verificationPersonPhone);

    saveButton = (Button) findViewById(R.id.verificationSave);
    cancelButton = (Button) findViewById(R.id.verificationCancel);

    int currentApiVersion = android.os.Build.VERSION.SDK_INT;
    // Below Lollipop the button row is pulled up by a negative top margin the size of the
    // elevation dimension.
    if (currentApiVersion < Build.VERSION_CODES.LOLLIPOP)
    {
      View buttonLayout = findViewById(R.id.verificationButtonsLayout);
      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) buttonLayout.getLayoutParams();
      layoutParams.topMargin = -getContext().getResources().getDimensionPixelSize(R.dimen.app_view_elevation);
    }


    saveButton.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        hideKeyboard();

        // In save mode the inputs are ignored. Otherwise name and role must be non-empty and a
        // listener must be set, while phone may be empty; in every other case, including no
        // listener, the invalid-fields toast is shown.
        if (isSaveMode)
        {
          if (verifyListener != null)
            verifyListener.onPerform();
        }
        else if (personNameInput.getText() != null
            && personNameInput.getText().length() > 0
            && personRoleInput.getText() != null
            && personRoleInput.getText().length() > 0
            && verifyListener != null)
        {
          verifyListener.onSave(personNameInput.getText().toString(),
                                personRoleInput.getText().toString(),
                                personPhoneInput.getText().toString());
        }
        else
          MainApplication.getInstance().showToast(R.string.medication_detail_hrm_offline_fields_not_valid, false);
      }
    });

    cancelButton.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        hideKeyboard();

        if (verifyListener != null)
          verifyListener.onCancel();
      }
    });

    reportLayout = findViewById(R.id.verificationReportLayout);
    doseValueView = (TextView) findViewById(R.id.medicationDoseValue);
    doseDetailView = (TextView) findViewById(R.id.verificationDoseDetailTextView);
    firstPersonView = (TextView) findViewById(R.id.firstPersonTextView);
    secondPersonView = (TextView) findViewById(R.id.secondPersonTextView);
  }

  private void bindReport(MedicationEntry moment)
  {
    // With no verification the text reports the check as not performed and the report stays
    // hidden.
    if (moment.getVerification() == null)
    {
      verificationText.setText(R.string.medication_detail_hrm_double_check_not_performed);
      reportLayout.setVisibility(View.GONE);
    }
    else
    {
      History lastAdministration = moment.getLatestHistory();
      // "?" marks a moment whose latest history or its operation is missing.
      if (lastAdministration == null || lastAdministration.getOperation() == null)
      {
        verificationText.setText("?");
        reportLayout.setVisibility(View.GONE);
      }
      else if (lastAdministration.getOperation().getDose() < 0
              || moment.getVerification().getDose() != lastAdministration.getOperation().getDose())
      {
        // "!!!" is shown when the last administered dose is negative or differs from the verified
        // dose under !=, for example verified 2 against administered 1.5.
        verificationText.setText("!!!");
        reportLayout.setVisibility(View.GONE);
      }
      else
      {
        // The timestamp is moved to the device's default zone before formatting; a null timestamp
        // prints as '?'.
        String text = getResources().getString(R.string.medication_detail_hrm_double_check_performed)
            + " "
            + getResources().getString(R.string.preposition_on)
            + " "
            + ((lastAdministration.getTimestamp() != null) ? dateFormatter.print(lastAdministration.getTimestamp().getDateTime().withZone(DateTimeZone.getDefault())) : '?');

        verificationText.setText(text);
        reportLayout.setVisibility(View.VISIBLE);

        MedicationFormatter.getInstance().setDoseText(moment.getVerification().getDose(), doseValueView);

        String doseText;
        if (moment.getDoseUnit() == null)
          doseText = "?";
        else
        {
          // The plural unit name is used only above 1, so a dose of 1 gets the singular name and
          // 1.5 the plural.
          if (lastAdministration.getOperation().getDose() > 1)
            doseText = moment.getDoseUnit().getNameMany();
          else
            doseText = moment.getDoseUnit().getNameOne();
        }

        doseText += " " + getResources().getString(R.string.preposition_on) + " ";
        // A missing reference time, or one without a local value, prints as "?".
        if (moment.getReferenceTime() == null || moment.getReferenceTime().getLocalISO() == null)
          doseText += "?";
        else
          doseText += dateFormatter.print(moment.getReferenceTime().getLocalISO());

        doseDetailView.setText(doseText);


        if (moment.getVerification().getFirstPerson() != null)
          firstPersonView.setText(moment.getVerification().getFirstPerson().getDisplayName());
        else
          firstPersonView.setText("?");

        // Display name, then role and phone each appended with ", " only when non-empty; for
        // example, name "A" with role "nurse" and no phone gives "A, nurse".
        Verification.SecondPerson secondPerson = moment.getVerification().getSecondPerson();
        if (secondPerson != null)
        {
          String secondPersonText = secondPerson.getDisplayName();
          if (secondPerson.getRole() != null && secondPerson.getRole().length() > 0)
          {
            secondPersonText += ", " + secondPerson.getRole();
          }

          if (secondPerson.getPhone() != null && secondPerson.getPhone().length() > 0)
          {
            secondPersonText += ", " + secondPerson.getPhone();
          }

          secondPersonView.setText(secondPersonText);
        }
        else
        {
          secondPersonView.setText("?");
        }
      }
    }
  }

  public void setVerifyState(MedicationEntry moment, VerifyStage stage)
  {
    // The panel becomes visible for every stage, including ones that match no branch below.
    setVisibility(View.VISIBLE);

    if (stage == VerifyStage.DO_VERIFY || stage == VerifyStage.CONTINUE_VERIFY)
    {
      isSaveMode = false;

      verificationText.setText(R.string.medication_detail_hrm_offline_title);
      verificationText.setVisibility(View.VISIBLE);

      personNameInput.setVisibility(View.VISIBLE);
      personRoleInput.setVisibility(View.VISIBLE);
      personPhoneInput.setVisibility(View.VISIBLE);

      saveButton.setVisibility(View.VISIBLE);
      saveButton.setText(R.string.save_button_text);
      saveButton.setEnabled(true);

      cancelButton.setVisibility(View.VISIBLE);
      cancelButton.setEnabled(true);

      reportLayout.setVisibility(View.GONE);

      if (stage == VerifyStage.DO_VERIFY)
      {
        personNameInput.setText("");
        personRoleInput.setText("");
        personPhoneInput.setText("");
      }
    }
    else if (stage == VerifyStage.SHOW_BUTTON)
    {
      isSaveMode = true;

      verificationText.setVisibility(View.GONE);

      personNameInput.setVisibility(View.GONE);
      personRoleInput.setVisibility(View.GONE);
      personPhoneInput.setVisibility(View.GONE);

      saveButton.setVisibility(View.VISIBLE);
      saveButton.setText(R.string.medication_detail_hrm_perform_double_check);
      saveButton.setEnabled(true);

      cancelButton.setVisibility(View.GONE);
      reportLayout.setVisibility(View.GONE);
    }
    else if (stage == VerifyStage.SHOW_REPORT)
    {
      // Report visibility is left to bindReport, which hides it whenever the check cannot be
      // shown.
      isSaveMode = false;

      verificationText.setVisibility(View.VISIBLE);
      bindReport(moment);

      personNameInput.setVisibility(View.GONE);
      personRoleInput.setVisibility(View.GONE);
      personPhoneInput.setVisibility(View.GONE);

      saveButton.setVisibility(View.GONE);
      cancelButton.setVisibility(View.GONE);
    }
  }

  /**
   * Changes only whether the buttons respond, not whether they are shown.
   */
  public void setEnabledClicks(boolean enable)
  {
    saveButton.setEnabled(enable);
    cancelButton.setEnabled(enable);
  }

  public void setOnVerifyListener(VerifyListener listener)
  {
    verifyListener = listener;
  }
}
