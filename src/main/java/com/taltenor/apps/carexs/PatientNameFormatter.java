/*
 * Builds display names from a PatientName by joining its non-empty parts with single spaces, with
 * or without a localized title in front.
 */
package com.taltenor.apps.carexs;

import android.content.Context;

import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.PatientName;

public class PatientNameFormatter {
    private final PatientName patient;
    private final Context context;

    public PatientNameFormatter(PatientName patient, Context context) {
        this.patient = patient;
        this.context = context;
    }

    /**
     * Checks "mrs" before "mr" because "mrs" also starts with "mr". Matching ignores case, so
     * "Mrs." or "MRS" give the title_mrs text, "Mr" gives title_mr, and any other or null title
     * gives an empty string.
     */
    private static String getTitle(Context context, String title) {
        String actualTitle = "";
        if (title != null) {
            if (title.toLowerCase().startsWith("mrs")) {
                actualTitle =  context.getString(R.string.title_mrs);
            } else if (title.toLowerCase().startsWith("mr")) {
                actualTitle =  context.getString(R.string.title_mr);
            }
        }
        return actualTitle;
    }

    /**
     * Each present part is followed by a space, and the final trim drops the one left at the end.
     * For example, title "Mr", first name "A" and no middle or last name give the mr title text, a
     * space and "A".
     */
    public String getFullName() {

        StringBuilder sb = new StringBuilder();

        String title = getTitle(context, patient.getTitle());
        if (title != null && title.length() > 0) {
            sb.append(title);
            sb.append(' ');
        }

        String firstName = patient.getFirstName();
        if (firstName != null && firstName.length() > 0) {
            sb.append(firstName);
            sb.append(' ');
        }

        String middle = patient.getMiddleName();
        if (middle != null && middle.length() > 0) {
            sb.append(middle);
            sb.append(' ');
        }

        String last = patient.getLastName();
        if (last != null && last.length() > 0) {
            sb.append(last);
        }

        return sb.toString().trim();
    }


    /**
     * Joins the parts the same way as getFullName but without the title; if every part is null or
     * empty, the result is an empty string.
     */
    public String getNameWithoutTitle() {

        StringBuilder sb = new StringBuilder();

        String firstName = patient.getFirstName();
        if (firstName != null && firstName.length() > 0) {
            sb.append(firstName);
            sb.append(' ');
        }

        String middle = patient.getMiddleName();
        if (middle != null && middle.length() > 0) {
            sb.append(middle);
            sb.append(' ');
        }

        String last = patient.getLastName();
        if (last != null && last.length() > 0) {
            sb.append(last);
        }

        return sb.toString().trim();
    }
}
