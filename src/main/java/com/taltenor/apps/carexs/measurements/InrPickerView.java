/*
 * Lets InrPicker scroll whichever list shows its labels to an index.
 */
package com.taltenor.apps.carexs.measurements;

public interface InrPickerView
{
    void scrollToPosition(int position);
}
