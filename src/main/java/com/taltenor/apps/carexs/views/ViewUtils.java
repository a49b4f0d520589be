/*
 * Small helpers for the custom views: appending an asterisk, and reading one boolean from styled
 * attributes that defaults to false, with the typed array recycled in a finally block.
 */
package com.taltenor.apps.carexs.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

class ViewUtils {

    static String appendAsterisk(String text) {
        return text + "*";
    }

    static boolean readBooleanAttribute(Context context, AttributeSet attrs, int[] styleableIds, int id) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, styleableIds, 0, 0);
        try {
            return a.getBoolean(id, false);
        } finally {
            a.recycle();
        }
    }
}
