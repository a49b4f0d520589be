package com.taltenor.apps.carexs.model.json.rest;

/**
 * A patientship offered by a registration invitation; its id is what UserRegistration's
 * primaryPatientshipId names.
 */
public class RegistrationPatientship {
    private String id;
}
