package com.taltenor.apps.carexs.resources;

import com.taltenor.apps.carexs.medicatie.R;

/**
 * The attribute arrays the custom views read with obtainStyledAttributes, as generated from
 * res/values/attrs.xml.
 */
public class StyleableIds {

    /**
     * Index 0: thumb radius (dimension), index 1: tint (colour).
     */
    public static final int[] RangeSeekBar = R.styleable.RangeSeekBar;

    /**
     * Index 0 of each: whether an asterisk is shown (boolean).
     */
    public static final int[] TextViewWithAsterix = R.styleable.TextViewWithAsterix;
    public static final int[] TextInputEditTextWithAsterix = R.styleable.TextInputEditTextWithAsterix;
    public static final int[] AutoCompleteTextViewWithAsterix = R.styleable.AutoCompleteTextViewWithAsterix;
}
