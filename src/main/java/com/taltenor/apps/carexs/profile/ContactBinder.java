/*
 * Fills a contact's phone and email rows inside a given view. Each row is shown with its value and
 * a tap handler when that value is non-empty, and is hidden otherwise. Tapping the phone row opens
 * the dialler with the number filled in. Tapping the email row starts a mailto send. If the
 * activity cannot be started, a toast is shown.
 */
package com.taltenor.apps.carexs.profile;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.medicatie.R;

class ContactBinder {

    static void bindContact(final Fragment fragment, View view, final
    ContactInfo contact) {

        TextView phoneNumberTextView = (TextView) view.findViewById(R.id
                .phoneNumberTextView);
        View phoneNumberLayout = view.findViewById(R.id
                .phoneNumberLayout);
        // A null phone and an empty phone both hide the row.
        if (contact.phone != null && !contact.phone.isEmpty()) {
            android.text.SpannableString content = new android.text
                    .SpannableString
                    (contact.phone);
            // The underline covers the whole number, from index 0 to its length.
            content.setSpan(new android.text.style.UnderlineSpan(), 0, content
                    .length(), 0);
            phoneNumberTextView.setText(content);

            phoneNumberLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent dialIntent = new Intent(android.content.Intent
                                .ACTION_DIAL);
                        // ACTION_DIAL only opens the dialler with the number; the call itself is
                        // left to the user. contact.phone is read again at tap time.
                        dialIntent.setData(Uri.parse("tel:" + contact.phone));
                        fragment.startActivity(dialIntent);
                    } catch (Exception ex) {
                        MainApplication.getInstance().showToast(R.string
                                .error_message_no_call, false);
                    }
                }
            });

            phoneNumberLayout.setVisibility(View.VISIBLE);
        } else {
            phoneNumberLayout.setVisibility(View.GONE);
        }

        TextView emailTextView = (TextView) view.findViewById(R.id
                .emailTextView);
        View emailBtn = view.findViewById(R.id
                .emailLayout);
        if (contact.email != null && !contact.email.isEmpty()) {
            emailTextView.setText(contact.email);

            emailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // ACTION_SENDTO with a mailto URI offers only apps that handle that
                        // scheme, with the address filled in.
                        String uriText = "mailto:" + contact.email;
                        Uri uri = Uri.parse(uriText);
                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                        sendIntent.setData(uri);
                        fragment.startActivity(sendIntent);
                    } catch (Exception ex) {
                        MainApplication.getInstance().showToast(R.string
                                .error_operation_failed, false);
                    }
                }
            });
            emailBtn.setVisibility(View.VISIBLE);
        } else {
            emailBtn.setVisibility(View.GONE);
        }
    }

}
