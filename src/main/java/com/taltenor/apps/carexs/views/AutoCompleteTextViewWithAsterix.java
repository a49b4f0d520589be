/*
 * Auto-complete text field that appends an asterisk to the hint it was inflated with, but only
 * when its boolean styleable attribute is true. The context-only constructor never reads
 * attributes, so it never changes the hint.
 */
package com.taltenor.apps.carexs.views;

import android.content.Context;
import android.util.AttributeSet;

import com.taltenor.apps.carexs.resources.StyleableIds;

public class AutoCompleteTextViewWithAsterix extends android.support.v7.widget.AppCompatAutoCompleteTextView {
    public AutoCompleteTextViewWithAsterix(Context context) {
        super(context);
    }

    public AutoCompleteTextViewWithAsterix(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAsterixHint(context, attrs);
    }

    public AutoCompleteTextViewWithAsterix(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAsterixHint(context, attrs);
    }

    private void applyAsterixHint(Context context, AttributeSet attrs) {
        // Reads index 0 of the StyleableIds.AutoCompleteTextViewWithAsterix attribute set. This
        // runs after super so that the hint from XML is already set and can be extended.
        if(ViewUtils.readBooleanAttribute(context, attrs, StyleableIds.AutoCompleteTextViewWithAsterix, 0)) {
            setHint(ViewUtils.appendAsterisk(getHint().toString()));
        }
    }

}
