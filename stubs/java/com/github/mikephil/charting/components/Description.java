// Stand-in for the not-served library MPAndroidChart (com.github.mikephil.charting): only the members
// this project calls.
package com.github.mikephil.charting.components;

/** A text drawn in the chart's bottom right corner; none while the text is empty. */
public class Description extends ComponentBase {

    private String mText = "";

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
