/*
 * A dialog preference lets the user pick an optional min–max float range using a RangeSeekBar and
 * a checkbox that turns the range on. Bounds, step count and the starting range come from XML
 * attributes, and onRangeChanged converts the seek bar's integer steps back to floats. The range
 * is persisted as "min;max" when enabled and as null when disabled, and on restore a null value
 * means disabled. onBindDialogView saves the values held before the dialog opened, and
 * onDialogClosed restores them if the dialog is cancelled.
 */
package com.taltenor.apps.carexs.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltenor.apps.carexs.medicatie.R;

import java.text.DecimalFormat;

public class RangeBarPreference extends DialogPreference implements RangeSeekBar.OnRangeChangeListener {

	private static final String TAG = RangeBarPreference.class.getSimpleName();
	/**
	 * Shows up to two decimals with no trailing zeros, e.g. 12.5 gives "12.5" and 3.0 gives "3".
	 */
	private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("###.##");

	private float absoluteMin;
	private float absoluteMax;
	/**
	 * Number of seek bar steps spanning absoluteMin to absoluteMax.
	 */
	private int numberOfSteps;

	private boolean rangeEnabled;
	private Pair<Float, Float> range;
	/**
	 * Snapshot taken when the dialog binds and restored on cancel.
	 */
	private boolean savedRangeEnabled;
	private Pair<Float, Float> savedRange;

	private RangeSeekBar rangeSeekBar;
	private TextView minText;
	private TextView maxText;

	@TargetApi(21)
	public RangeBarPreference(Context context) {
		super(context);
	}

	public RangeBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public RangeBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(attrs);
	}

	@TargetApi(21)
	public RangeBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		readAttributes(attrs);
	}

	/**
	 * When disabled, the labels show an empty value instead of the last range.
	 */
	private void updateViews() {
		minText.setEnabled(rangeEnabled);
		maxText.setEnabled(rangeEnabled);
		rangeSeekBar.setEnabled(rangeEnabled);
		if (rangeEnabled) {
			minText.setText(getContext().getString(R.string.pref_chart_range_min_text, DECIMAL_FORMAT.format(range.first)));
			maxText.setText(getContext().getString(R.string.pref_chart_range_max_text, DECIMAL_FORMAT.format(range.second)));
		} else {
			minText.setText(getContext().getString(R.string.pref_chart_range_min_text, ""));
			maxText.setText(getContext().getString(R.string.pref_chart_range_max_text, ""));
		}
	}

	private void readAttributes(AttributeSet attrs) {
		// Reads from the app's auto-resource attribute namespace; missing attributes fall back to
		// 0, 100 and 100 steps.
		absoluteMin = attrs.getAttributeFloatValue("http://schemas.android.com/apk/res-auto", "absoluteMin", 0.0f);
		absoluteMax = attrs.getAttributeFloatValue("http://schemas.android.com/apk/res-auto", "absoluteMax", 100.0f);
		numberOfSteps = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "numberOfSteps", 100);
		// Keeps the divisor in onRangeChanged positive.
		if (numberOfSteps <= 0) numberOfSteps = 100;
		rangeEnabled = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "currentRangeEnabled", false);
		float min = attrs.getAttributeFloatValue("http://schemas.android.com/apk/res-auto", "currentMin", absoluteMin);
		// A starting value outside the bounds falls back to the matching bound: absoluteMin for
		// min, absoluteMax for max.
		if (min < absoluteMin || min > absoluteMax) min = absoluteMin;
		float max = attrs.getAttributeFloatValue("http://schemas.android.com/apk/res-auto", "currentMax", absoluteMax);
		if (max < absoluteMin || max > absoluteMax) max = absoluteMax;
		range = new Pair<>(min, max);
		setDialogLayoutResource(R.layout.range_bar_preference);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
	}

	@Override
	public void onRangeChanged(int minIndex, int maxIndex) {
		// Maps a step index linearly to a value, e.g. bounds 0..50 with 100 steps: index 30 gives
		// 0 + 50·30/100 = 15.0. The range updates live while dragging, and only onDialogClosed
		// persists or discards it.
		float min = absoluteMin + ((absoluteMax - absoluteMin) * minIndex) / numberOfSteps;
		float max = absoluteMin + ((absoluteMax - absoluteMin) * maxIndex) / numberOfSteps;
		minText.setText(getContext().getString(R.string.pref_chart_range_min_text, DECIMAL_FORMAT.format(min)));
		maxText.setText(getContext().getString(R.string.pref_chart_range_max_text, DECIMAL_FORMAT.format(max)));
		range = new Pair<>(min, max);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		CheckBox checkBox = (CheckBox) view.findViewById(R.id.currentEnabledCheckBox);
		rangeSeekBar = (RangeSeekBar) view.findViewById(R.id.rangeSeekBar);
		minText = (TextView) view.findViewById(R.id.currentMinTextView);
		maxText = (TextView) view.findViewById(R.id.currentMaxTextView);

		// The snapshot is taken before the checkbox listener can change these fields, so cancel
		// can roll back.
		savedRangeEnabled = rangeEnabled;
		savedRange = range;
		checkBox.setChecked(rangeEnabled);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				rangeEnabled = isChecked;
				updateViews();
			}
		});

		updateViews();

		// Inverse of onRangeChanged, truncated toward zero, e.g. 15.0 in 0..50 with 100 steps
		// gives step 30.
		int min = (int) ((range.first - absoluteMin) / (absoluteMax - absoluteMin) * numberOfSteps);
		int max = (int) ((range.second - absoluteMin) / (absoluteMax - absoluteMin) * numberOfSteps);
		// setMax comes before setCurrentRange, because setCurrentRange only computes thumb
		// positions once max is positive.
		rangeSeekBar.setMax(numberOfSteps);
		rangeSeekBar.setCurrentRange(min, max);
		rangeSeekBar.setValueChangeListener(this);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			if (rangeEnabled) {
				// Stored as e.g. "15.0;42.5" using Float's default string form, which
				// onSetInitialValue splits on the semicolon.
				persistString(String.valueOf(range.first) + ";" + String.valueOf(range.second));
			} else {
				// A null value marks the range as disabled.
				persistString(null);
			}
		} else {
			// Cancel discards checkbox and drag changes made in the dialog.
			rangeEnabled = savedRangeEnabled;
			range = savedRange;
		}
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		try {
			if (restorePersistedValue) {
				// A missing persisted string leaves range as it is and disables it.
				String s = getPersistedString(null);
				if (s != null) {
					String[] values = s.split(";");
					range = new Pair<>(Float.parseFloat(values[0]), Float.parseFloat(values[1]));
				}
				rangeEnabled = s != null;
			} else {
				rangeEnabled = false;
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to get initial pair value: " + e.getMessage());
		}
		// Clamps each end into the bounds, as readAttributes does, so a stored range cannot place
		// a thumb outside the track.
		float min = range.first;
		if (min < absoluteMin || min > absoluteMax) min = absoluteMin;
		float max = range.second;
		if (max < absoluteMin || max > absoluteMax) max = absoluteMax;
		range = new Pair<>(min, max);
	}

}
