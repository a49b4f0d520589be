/*
 * Fills a bleeding-notice card from a NoticeV2Bleeding. The constructor finds the child views once
 * and sets the fixed title. bind then writes the interval, location, details, trauma flag and
 * consequences. Every view whose visibility bind changes gets a visibility on each path, so the
 * same holder can be bound again. The location type and the consequences object decide which
 * optional rows appear, and an unknown value shows "?" instead of hiding its row.
 */
package com.taltenor.apps.carexs.notice.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocation;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationOther;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2Bleeding;

public class BleedingNoticeViewHolder {

    private final TextView intervalText;
    private final TextView locationText;
    private final CheckBox locationCheckBox;
    private final TextView locationDetailsText;
    private final TextView detailsText;
    private final CheckBox traumaticCheckBox;
    private final TextView consequencesText;
    private final CheckBox transfusionCheckBox;
    private final CheckBox admissionCheckBox;
    private final CheckBox operationCheckBox;

    /**
     * baseView must already hold the bleeding layout. The title is set once here because it never
     * depends on the bound notice, and a missing tn_title view would throw a NullPointerException
     * here.
     */
    public BleedingNoticeViewHolder(View baseView) {
        TextView titleText = (TextView) baseView.findViewById(R.id.tn_title);
        titleText.setText(MedicationFormatter.getInstance().noticeTypeLabel(NoticeV2.Type.BLEEDING));

        intervalText = (TextView) baseView.findViewById(R.id.tn_interval);
        locationText = (TextView) baseView.findViewById(R.id.tn_location);
        locationCheckBox = (CheckBox) baseView.findViewById(R.id.tn_location_selection);
        locationDetailsText = (TextView) baseView.findViewById(R.id.tn_location_details);
        traumaticCheckBox = (CheckBox) baseView.findViewById(R.id.tn_traumatic);
        consequencesText = (TextView) baseView.findViewById(R.id.tn_consequences);
        transfusionCheckBox = (CheckBox) baseView.findViewById(R.id.tn_transfusion);
        admissionCheckBox = (CheckBox) baseView.findViewById(R.id.tn_admission);
        operationCheckBox = (CheckBox) baseView.findViewById(R.id.tn_operation);
        detailsText = (TextView) baseView.findViewById(R.id.tn_details);
    }

    public void bind(NoticeV2Bleeding bleeding) {
        intervalText.setText(MedicationFormatter.getInstance().formatInterval(bleeding.getInterval()));
        // A null location and a location without a type both show "?" and hide the sub-location
        // checkbox and the free-text details, so neither can show content left from an earlier
        // bind.
        if (bleeding.getLocation() == null || bleeding.getLocation().getType() == null) {
            locationText.setText("?");
            locationCheckBox.setVisibility(View.GONE);
            locationDetailsText.setVisibility(View.GONE);
        } else {
            locationText.setText(MedicationFormatter.getInstance().bleedingLocationName(bleeding.getLocation().getType()));
            // OTHER shows free text instead of a checkbox. The cast requires every location of
            // type OTHER to be a BleedingLocationOther; otherwise it throws ClassCastException.
            if (bleeding.getLocation().getType() == BleedingLocation.Type.OTHER) {
                locationCheckBox.setVisibility(View.GONE);
                locationDetailsText.setVisibility(View.VISIBLE);
                BleedingLocationOther locationOther = (BleedingLocationOther) bleeding.getLocation();
                locationDetailsText.setText(locationOther.getDetails());
            } else if (bleeding.getLocation().getType() == BleedingLocation.Type.INTRACRANIAL) {
                locationCheckBox.setVisibility(View.GONE);
                locationDetailsText.setVisibility(View.GONE);
            } else {
                locationCheckBox.setVisibility(View.VISIBLE);
                locationCheckBox.setText(MedicationFormatter.getInstance().bleedingDetailName(bleeding.getLocation()));
                locationDetailsText.setVisibility(View.GONE);
            }
        }
        detailsText.setText(bleeding.getDetails());
        // Only the visibility of the traumatic checkbox changes; its checked state is left as the
        // layout sets it.
        traumaticCheckBox.setVisibility(bleeding.isTraumatic() ? View.VISIBLE : View.GONE);

        // Null consequences and consequences with all three flags false both hide the three
        // checkboxes, but they differ on the heading: null shows "?" as unknown, while all-false
        // hides the heading.
        if (bleeding.getConsequences() == null || (!bleeding.getConsequences().hasTransfusion() && !bleeding.getConsequences().hasOperation() && !bleeding.getConsequences().hasAdmission())) {
            if (bleeding.getConsequences() == null) {
                consequencesText.setVisibility(View.VISIBLE);
                consequencesText.setText("?");
            } else {
                consequencesText.setVisibility(View.GONE);
            }
            transfusionCheckBox.setVisibility(View.GONE);
            operationCheckBox.setVisibility(View.GONE);
            admissionCheckBox.setVisibility(View.GONE);
        } else {
            consequencesText.setVisibility(View.VISIBLE);
            consequencesText.setText(R.string.tn_v2_bleeding_consequences);
            transfusionCheckBox.setVisibility(bleeding.getConsequences().hasTransfusion() ? View.VISIBLE : View.GONE);
            operationCheckBox.setVisibility(bleeding.getConsequences().hasOperation() ? View.VISIBLE : View.GONE);
            admissionCheckBox.setVisibility(bleeding.getConsequences().hasAdmission() ? View.VISIBLE : View.GONE);
        }
    }
}
