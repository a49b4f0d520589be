/*
 * Shows Save and Cancel buttons for a venous puncture measurement. Save puts a new
 * VenousPunctureMeasurement, stamped with the current time, into the model store and calls
 * onSaved. Cancel calls onReset. The listener is passed only through newInstance and kept in a
 * field, not in the fragment arguments.
 */
package com.taltenor.apps.carexs.measurements;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.VenousPunctureMeasurement;

import org.joda.time.DateTime;

public class VenousPunctureFragment extends Fragment {

    private MeasurementListener listener;

    public static VenousPunctureFragment newInstance(MeasurementListener listener) {

        VenousPunctureFragment fragment = new VenousPunctureFragment();
        // The listener lives only in this field, and retaining the instance keeps the same object,
        // and the field, across configuration changes.
        fragment.listener = listener;
        fragment.setRetainInstance(true);

        return fragment;
    }


    private void bindCancelButton(final View view) {
        Button cancelBtn = (Button) view.findViewById(R.id.cancelButton);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReset();
            }
        });
    }


    private void bindSaveButton(final View view) {
        Button saveBtn = (Button) view.findViewById(R.id.saveButton);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joda's new DateTime() captures the current instant in the default time zone.
                VenousPunctureMeasurement measurement = new VenousPunctureMeasurement(new DateTime());

                // The measurement is stored before onSaved is called, so a listener that reads the
                // store in onSaved sees the new value.
                MainApplication.getInstance().getModelStore().setMeasurement(measurement);
                listener.onSaved();
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.measurements_venous_puncture_fragment, container, false);


        // Both buttons are bound again each time a view is created, so a recreated view keeps
        // working handlers.
        bindSaveButton(inflate);
        bindCancelButton(inflate);
        return inflate;
    }
}
