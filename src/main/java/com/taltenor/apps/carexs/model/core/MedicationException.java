/*
 * Checked exception carrying a message about invalid medication data.
 */
package com.taltenor.apps.carexs.model.core;

public class MedicationException extends Exception {

    public MedicationException(String message) {
        super(message);
    }
}
