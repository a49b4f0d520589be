/*
 * A panel built on DateTimeLayout that shows the dose and moment of a medication entry and, when
 * editable, lets the user change the dose through a dialog and the date and time through the
 * platform pickers. bindMoment fills it from a MedicationEntry, and configureForEdit fills it from
 * a bare dose and time; both set editMode and choose whether the time appears as one tappable text
 * or as separate hour and minute fields. The dialog and picker callbacks write into currentDose
 * and currentDateTime, which callers read back through the getters. init looks up the child views
 * and the time formatter that every other method uses, so it has to have run first.
 */
package com.taltenor.apps.carexs.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.core.MedicationEntry;
import com.taltenor.apps.carexs.model.core.MedicationView;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MedicationPanelAdministrationView extends DateTimeLayout
    implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener
{
  private static final String TAG = MedicationPanelAdministrationView.class.getSimpleName();

  /**
   * Picks the edit background used for the dose; bindMoment styles VERIFICATION like
   * ADMINISTRATION when it asks the formatter.
   */
  public enum Stage {
    ADMINISTRATION,
    PREPARATION,
    VERIFICATION
  }

  /**
   * Reported by getEditMode: NoEdit after a read-only bind, EditDose when only the dose can change
   * and the time is shown fixed, and EditDoseDateTime when the date and time pickers are active.
   */
  public enum EditMode {
    NoEdit,
    EditDose,
    EditDoseDateTime
  }

  public MedicationPanelAdministrationView(Context context) {
    super(context);
  }

  public MedicationPanelAdministrationView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MedicationPanelAdministrationView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  private ImageView riskIcon;

  private View doseLayout;

  private View timeLayout;
  private TextView timeTextView;

  /**
   * Set to -1 by init to mean no dose yet; showDoseDialog only prefills the input when this is
   * zero or more.
   */
  private float currentDose;
  /**
   * Set to now in init and replaced by each bind, so it is not null once init has run; the pickers
   * change it in place.
   */
  private DateTime currentDateTime;
  private EditMode editMode = EditMode.NoEdit;

  private DateTimeFormatter timeFormatter;

  private void showDoseDialog() {
    String title = getResources().getString(R.string.medication_detail_dosage);

    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    TextView titleView = (TextView) inflate(getContext(), R.layout.view_title_text, null);
    titleView.setText(title);
    builder.setCustomTitle(titleView);

    final EditText doseInput = (EditText) inflate(getContext(), R.layout.view_edit_dose, null);

    // Prefills and selects the whole value so typing replaces it; with the -1 from init the field
    // starts empty.
    if (currentDose >= 0)
    {
      doseInput.setText(MedicationFormatter.getInstance().formatDoseCompact(currentDose));
      doseInput.setSelection(0, doseInput.getText().length());
    }

    builder.setView(doseInput);
    builder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        // Empty input keeps the previous dose; text that Float.parseFloat rejects, such as "2,5",
        // is logged and the dose also stays unchanged.
        if (doseInput.getText().length() > 0)
        {
          try
          {
            currentDose = Float.parseFloat(doseInput.getText().toString());
            doseValueView.setText(MedicationFormatter.getInstance().formatDoseCompact(currentDose));
          }
          catch (NumberFormatException e)
          {
            Log.e(TAG, "Failed to convert input value to float: " + e.getMessage());
          }
        }
      }
    });
    builder.setNegativeButton(R.string.cancel_button_text, null);

    AlertDialog dialog = builder.create();
    // Clearing these flags and asking for a visible soft input opens the keyboard together with
    // the dialog.
    if (dialog.getWindow() != null)
    {
      dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    dialog.show();

    // Coloring horizontal divider
    int greenColor = R.color.colorAccent;

    // The platform title divider is looked up after show(), once the dialog's views exist; when a
    // theme has no such view, the lookup gives null and the colouring is skipped.
    View divider = dialog.findViewById(getResources().getIdentifier("titleDivider", "id", "android"));
    if (divider != null)
    {
      divider.setBackgroundColor(ContextCompat.getColor(getContext(), greenColor));
    }
  }

  @SuppressLint("DefaultLocale")
  public void configureForEdit(float dose, DateTime dateTime, Stage stage)
  {
    // EditDose only when the stage is not ADMINISTRATION and no time was given; for example,
    // PREPARATION with a null time gives EditDose, while ADMINISTRATION with a null time gives
    // EditDoseDateTime starting at now.
    editMode = (stage != Stage.ADMINISTRATION && dateTime == null) ? EditMode.EditDose : EditMode.EditDoseDateTime;

    currentDose = dose;
    currentDateTime = (dateTime != null) ? dateTime : new DateTime();

    MedicationFormatter.getInstance().setDoseText(currentDose, doseValueView);

    this.setVisibility(View.VISIBLE);

    doseLayout.setEnabled(true);
    riskIcon.setVisibility(View.INVISIBLE);

    doseValueView.setTextColor(Color.WHITE);
    switch (stage)
    {
      case ADMINISTRATION:
        doseValueView.setBackgroundResource(R.drawable.medication_administration_edit);
        break;

      case PREPARATION:
        doseValueView.setBackground(AppCompatResources.getDrawable(doseValueView.getContext(), R.drawable.medication_preparation_edit));
        break;

      case VERIFICATION:
        doseValueView.setBackgroundResource(R.drawable.medication_verification_edit);
        break;
    }

    dateView.setText(dateFormatter.print(currentDateTime));

    // In EditDoseDateTime the fixed hour and minute fields give way to timeTextView with a picker
    // icon, and the date gets a picker icon and is enabled; otherwise the fixed fields return and
    // the date is disabled with no icon.
    if (editMode == EditMode.EditDoseDateTime)
    {
      timeLayout.setVisibility(View.GONE);
      timeTextView.setVisibility(View.VISIBLE);

      timeTextView.setEnabled(true);
      timeTextView.setText(timeFormatter.print(currentDateTime));

      dateView.setCompoundDrawablesWithIntrinsicBounds(null,
          AppCompatResources.getDrawable(getContext(), R.drawable.icon_pick_date),
          null,
          null);
      dateView.setEnabled(true);
    }
    else
    {
      timeLayout.setVisibility(View.VISIBLE);
      // Hours are unpadded and minutes two digits, so 9:05 shows as "9" and "05".
      hoursView.setText(String.format("%d", currentDateTime.getHourOfDay()));
      minutesView.setText(String.format("%02d", currentDateTime.getMinuteOfHour()));

      timeTextView.setVisibility(View.GONE);

      dateView.setCompoundDrawables(null, null, null, null);
      dateView.setEnabled(false);
    }
  }

  @Override
  protected void init(final Context context) {
    inflate(context, R.layout.view_medication_panel_administration, this);
    super.init(context);

    // 24-hour "HH:mm" text for timeTextView; the date uses the superclass's dateFormatter.
    timeFormatter = DateTimeFormat.forPattern("HH:mm").withLocale(MainApplication.getInstance().getLocale());

    currentDose = -1;
    currentDateTime = new DateTime();

    doseLayout = findViewById(R.id.medicationDoseLayout);
    riskIcon = (ImageView) findViewById(R.id.medicationRiskIcon);

    timeLayout = findViewById(R.id.timeLayout);
    timeTextView = (TextView) findViewById(R.id.timeTextView);


    timeTextView.setCompoundDrawablesWithIntrinsicBounds(null,
        AppCompatResources.getDrawable(getContext(), R.drawable.icon_pick_time),
        null,
        null);


    // Opens the picker at the current hour and minute in 24-hour mode; the chosen value comes back
    // through onTimeSet.
    timeTextView.setOnClickListener(new OnClickListener()
      {
      @Override
      public void onClick(View v)
      {

        TimePickerDialog timePickerDialog = new TimePickerDialog(context,
                                                                 MedicationPanelAdministrationView.this,
                                                                 currentDateTime.getHourOfDay(),
                                                                 currentDateTime.getMinuteOfHour(),
                                                                 true);

        timePickerDialog.show();
      }
    });


    // The date picker's result comes back through onDateSet; this view is only enabled in
    // EditDoseDateTime.
    dateView.setOnClickListener(new OnClickListener()
      {
      @Override
      public void onClick(View v)
      {

        DatePickerDialog datePickerDialog = new DatePickerDialog(
            context,
            MedicationPanelAdministrationView.this,
            currentDateTime.getYear(),
            currentDateTime.getMonthOfYear() - 1, // the picker counts months from 0
            currentDateTime.getDayOfMonth()
          );

        datePickerDialog.show();
      }
    });

    // Only has an effect while doseLayout is enabled, which the editable paths set and the
    // read-only path clears.
    doseLayout.setOnClickListener(new OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          showDoseDialog();
        }
      });

    hoursView.setSelected(true);
    minutesView.setSelected(true);
  }

  /**
   * Visible when editable, for an administered entry at administration, or for a prepared entry at
   * preparation; otherwise GONE. VERIFICATION is styled with the administration view.
   */
  @SuppressLint("DefaultLocale")
  public void bindMoment(MedicationEntry entry, Stage stage, boolean editable) {
    if (editable || (entry.isAdministered() && stage == Stage.ADMINISTRATION) || (entry.isPrepared() && stage == Stage.PREPARATION))
      this.setVisibility(View.VISIBLE);
    else
      this.setVisibility(View.GONE);

    MedicationView view = (stage == Stage.PREPARATION) ? MedicationView.PREPARATION : MedicationView.ADMINISTRATION;

    // Time source in priority order: the administration time, then the local reference time, then
    // now.
    if (entry.isAdministered())
      currentDateTime = new DateTime(entry.getAdministrationTime());
    else if (entry.getReferenceTime() != null)
      currentDateTime = new DateTime(entry.getReferenceTime().getLocalISO());
    else
      currentDateTime = new DateTime();

    if (editable)
    {
      doseLayout.setEnabled(true);
      // The editable path hides the risk icon, which the read-only path shows.
      currentDose = MedicationFormatter.getInstance().applyDoseStyle(entry, view, doseValueView);
      riskIcon.setVisibility(View.INVISIBLE);
      doseValueView.setTextColor(Color.WHITE);

      switch (stage)
      {
        case ADMINISTRATION:
          doseValueView.setBackgroundResource(R.drawable.medication_administration_edit);
          break;

        case PREPARATION:
          doseValueView.setBackground(AppCompatResources.getDrawable(doseValueView.getContext(), R.drawable.medication_preparation_edit));
          break;

        case VERIFICATION:
          doseValueView.setBackgroundResource(R.drawable.medication_verification_edit);
          break;
      }

      dateView.setText(dateFormatter.print(currentDateTime));

      // The time can be edited at ADMINISTRATION, or at any stage when the entry has no moment id;
      // otherwise only the dose is editable and the time stays as read.
      if (stage == Stage.ADMINISTRATION || entry.getMomentId() == null)
      {
        editMode = EditMode.EditDoseDateTime;
        timeLayout.setVisibility(View.GONE);
        timeTextView.setVisibility(View.VISIBLE);

        timeTextView.setEnabled(true);
        timeTextView.setText(timeFormatter.print(currentDateTime));

        dateView.setCompoundDrawablesWithIntrinsicBounds(null,
            AppCompatResources.getDrawable(getContext(), R.drawable.icon_pick_date),
            null,
            null);
        dateView.setEnabled(true);
      }
      else
      {
        editMode = EditMode.EditDose;
        timeLayout.setVisibility(View.VISIBLE);
        hoursView.setText(String.format("%d", currentDateTime.getHourOfDay()));
        minutesView.setText(String.format("%02d", currentDateTime.getMinuteOfHour()));

        timeTextView.setVisibility(View.GONE);

        dateView.setCompoundDrawables(null, null, null, null);
        dateView.setEnabled(false);
      }
    }
    else
    {
      editMode = EditMode.NoEdit;
      doseLayout.setEnabled(false);
      // The read-only path still takes the dose from the formatter, so getCurrentDose matches what
      // is shown.
      currentDose = MedicationFormatter.getInstance().applyDoseStyle(entry, view, doseValueView);
      MedicationFormatter.getInstance().updateRiskIcon(entry, view, riskIcon);

      timeLayout.setVisibility(View.VISIBLE);
      hoursView.setText(String.format("%d", currentDateTime.getHourOfDay()));
      minutesView.setText(String.format("%02d", currentDateTime.getMinuteOfHour()));

      timeTextView.setVisibility(View.GONE);

      dateView.setText(dateFormatter.print(currentDateTime));

      dateView.setCompoundDrawables(null, null, null, null);
      dateView.setEnabled(false);
    }
  }

  public DateTime getCurrentDateTime() {
    return currentDateTime;
  }

  public float getCurrentDose() {
    return currentDose;
  }

  public EditMode getEditMode() {
    return editMode;
  }

  @Override
  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    // Adds one to undo the picker's zero-based month, so March arrives as 2 and is stored as 3;
    // withDate keeps the time of day.
    currentDateTime = currentDateTime.withDate(year, monthOfYear + 1, dayOfMonth);
    timeTextView.setText(timeFormatter.print(currentDateTime));
    dateView.setText(dateFormatter.print(currentDateTime));
  }

  @Override
  public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    // Zeroes seconds and milliseconds so the stored time is exact to the minute and keeps the
    // date; both callbacks refresh both labels.
    currentDateTime = currentDateTime.withTime(hourOfDay, minute, 0, 0);
    timeTextView.setText(timeFormatter.print(currentDateTime));
    dateView.setText(dateFormatter.print(currentDateTime));
  }

  /**
   * Toggles the dose value, time text and date as tap targets, without changing which of them are
   * visible.
   */
  public void setEnabledClicks(boolean enabled) {
    doseValueView.setEnabled(enabled);
    timeTextView.setEnabled(enabled);
    dateView.setEnabled(enabled);
  }
}
