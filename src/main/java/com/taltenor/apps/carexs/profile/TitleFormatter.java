/*
 * Chooses a localized salutation prefix from the start of the patient's title. It returns an empty
 * string when the title is null or matches neither form.
 */
package com.taltenor.apps.carexs.profile;

import android.content.Context;

import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.Patient;

class TitleFormatter {

    static String getTitlePrefix(Context context, Patient patient) {
        String prefix = "";

        final String patientTitle = patient.getFullName().getTitle();
        if (patientTitle != null) {
            // The comparison ignores case. "mrs" is checked before "mr", because any title
            // starting with "mrs" also starts with "mr": "Mrs." gives the mrs prefix and "Mr." the
            // mr prefix.
            if (patientTitle.toLowerCase().startsWith("mrs")) {
                prefix = context.getString(R.string.title_mrs);
            } else if (patientTitle.toLowerCase().startsWith("mr")) {
                prefix = context.getString(R.string.title_mr);
            }
        }

        return prefix;
    }
}
