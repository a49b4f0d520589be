/*
 * Text field that reads a boolean attribute at index 0 and, if it is set and a hint exists,
 * replaces the hint with the text ViewUtils.appendAsterisk returns.
 */
package com.taltenor.apps.carexs.views;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;

import com.taltenor.apps.carexs.resources.StyleableIds;

public class TextInputEditTextWithAsterix extends TextInputEditText {

	public TextInputEditTextWithAsterix(Context context) {
		super(context);
	}

	public TextInputEditTextWithAsterix(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyRequiredAsterisk(context, attrs);
	}

	public TextInputEditTextWithAsterix(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyRequiredAsterisk(context, attrs);
	}

	private void applyRequiredAsterisk(Context context, AttributeSet attrs) {
		// The constructor without attributes never calls this, so its hint stays unchanged.
		boolean required = ViewUtils.readBooleanAttribute(context, attrs, StyleableIds.TextInputEditTextWithAsterix, 0);
		if (required && getHint() != null) setHint(ViewUtils.appendAsterisk(getHint().toString()));
	}

}
