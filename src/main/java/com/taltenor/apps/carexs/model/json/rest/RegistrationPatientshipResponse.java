/*
 * Wraps the list of RegistrationPatientship entries returned by `SharedService.getPatientships`;
 * the list stays null until it is filled in or set.
 */
package com.taltenor.apps.carexs.model.json.rest;

import java.util.ArrayList;

public class RegistrationPatientshipResponse {
    private ArrayList<RegistrationPatientship> patientships;

    public ArrayList<RegistrationPatientship> getPatientships() {
        return patientships;
    }

    public void setPatientships(ArrayList<RegistrationPatientship> patientships) {
        this.patientships = patientships;
    }
}
