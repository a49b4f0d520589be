/*
 * Constructors that receive XML attributes read the first styleable attribute through ViewUtils
 * and, if it is true, append one asterisk to the inflated text; the context-only constructor has
 * no attributes and never adds it.
 */
package com.taltenor.apps.carexs.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.taltenor.apps.carexs.resources.StyleableIds;

/**
 * Text view that appends an asterisk (*) to its text when its styleable boolean attribute is set.
 */
public class TextViewWithAsterix extends AppCompatTextView {
    public TextViewWithAsterix(Context context) {
        super(context);
    }

    public TextViewWithAsterix(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAsteriskAttribute(context, attrs);
    }

    public TextViewWithAsterix(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAsteriskAttribute(context, attrs);
    }

    private void applyAsteriskAttribute(Context context, AttributeSet attrs) {
        // Runs once at construction, so text set later through setText gets no asterisk.
        if (ViewUtils.readBooleanAttribute(context, attrs, StyleableIds.TextViewWithAsterix, 0)) {
            setText(ViewUtils.appendAsterisk(getText().toString()));
        }
    }
}
