/*
 * Limits typed text to a decimal number: each edit is applied to a copy of the current text, and
 * the edit is kept only if that result matches 1 to N whole digits with an optional comma or
 * period and up to M decimals.
 */
package com.taltenor.apps.carexs.views;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalInputFilter implements InputFilter {
    private Pattern pattern;

    /**
     * With 3 and 2, "123.45" and "12," match, while "1234" and "" do not, because at least one
     * leading digit is required.
     */
    public DecimalInputFilter(int digitsBeforeZero, int digitsAfterZero) {
        String regexText =
                "^[0-9]{1," + digitsBeforeZero + "}+([,.][0-9]{0," + digitsAfterZero + "})?$";
        pattern = Pattern.compile(regexText);
    }

    private String replaceInput(
            CharSequence source,
            int sourceStart,
            int sourceEnd,
            Spanned dest,
            int destStart,
            int destEnd) {
        String sourceString = source.toString();
        String destString = dest.toString();
        String result =
                destString.substring(0, destStart)
                        + sourceString.substring(sourceStart, sourceEnd)
                        + destString.substring(destEnd);
        return result;
    }

    public boolean isValid(String amount) {
        Matcher matcher = pattern.matcher(amount);
        return matcher.matches();
    }

    @Override
    public CharSequence filter(
            CharSequence source,
            int sourceStart,
            int sourceEnd,
            Spanned dest,
            int destStart,
            int destEnd) {
        // Returning null keeps the edit; returning "" drops the inserted characters, though a pure
        // deletion still goes through since its source is already empty.
        String replaced = replaceInput(source, sourceStart, sourceEnd, dest, destStart, destEnd);
        if (isValid(replaced)) {
            return null;
        } else {
            return "";
        }
    }
}
