/*
 * Shows a not-found message for a patient search, with the searched id on its own line when one is
 * given.
 */
package com.taltenor.apps.carexs.activities.patient_search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltenor.apps.carexs.medicatie.R;

public class PatientNotFoundFragment extends Fragment {

    private TextView messageTextView;

    /**
     * Retains the instance across configuration changes.
     */
    public static PatientNotFoundFragment newInstance() {
        PatientNotFoundFragment fragment = new PatientNotFoundFragment();
        fragment.setRetainInstance(true);
        return fragment;
    }

    public PatientNotFoundFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.patient_search_not_found_fragment, container, false);

        messageTextView = (TextView)view.findViewById(R.id.patientNotFoundTextView);

        return view;
    }

    /**
     * Relies on onCreateView having set messageTextView. A non-null id gives the with-id text, a
     * newline, then the id, while null gives the generic message.
     */
    public void showNotFound(String searchedId) {

        if (searchedId != null) {
            messageTextView.setText(getContext().getString(R.string.patient_not_found_with_id) + "\n" + searchedId);
        } else {
            messageTextView.setText(getContext().getString(R.string.patient_not_found));
        }
    }
}
