/*
 * A read-only panel that shows an advised dose and time, with an empty-state background that marks
 * it as preparation or administration. init colours the dose text and disables the hour and minute
 * fields. showAdvice then fills the dose, hour, minute and date from the given values.
 */
package com.taltenor.apps.carexs.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;

import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;

import org.joda.time.DateTime;

public class MedicationPanelAdvisedView extends DateTimeLayout
{
  public MedicationPanelAdvisedView(Context context)
  {
    super(context);
  }

  public MedicationPanelAdvisedView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public MedicationPanelAdvisedView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  public MedicationPanelAdvisedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @SuppressLint("DefaultLocale")
  public void showAdvice(float dose, DateTime time, boolean isPreparation)
  {
    if (isPreparation)
      doseValueView.setBackground(AppCompatResources.getDrawable(doseValueView.getContext(), R.drawable.medication_preparation_empty));
    else
      doseValueView.setBackground(AppCompatResources.getDrawable(doseValueView.getContext(), R.drawable.medication_administration_empty));

    MedicationFormatter.getInstance().setDoseText(dose, doseValueView);
    // A null time leaves the hour, minute and date text as they were.
    if (time != null)
    {
      // Hours are unpadded and minutes padded, so 7:05 reads "7" and "05".
      hoursView.setText(String.format("%d", time.getHourOfDay()));
      minutesView.setText(String.format("%02d", time.getMinuteOfHour()));
      dateView.setText(dateFormatter.print(time));
    }
  }

  @Override
  protected void init(Context context)
  {
    inflate(context, R.layout.view_medication_panel_advised, this);
    super.init(context);

    int textColor = ContextCompat.getColor(context, R.color.colorMedicationPrimary);
    doseValueView.setTextColor(textColor);

    // The hour and minute fields only display the advice here and are never used for input.
    this.hoursView.setEnabled(false);
    this.minutesView.setEnabled(false);
  }
}
