package com.taltenor.apps.carexs.model.json.note;

import com.google.gson.annotations.SerializedName;

/**
 * What a note is about: a patient, an administration moment or a medication advice, by id.
 */
public class NoteContext {

    public enum Type {
        PATIENT_CONTEXT,
        MEDICATION_ADMINISTRATION_CONTEXT,
        MEDICATION_ADVICE_CONTEXT
    }

    @SerializedName("_type")
    private Type type;
    private String id;
    private int version;

    public NoteContext(Type type, String id, int version) {
        this.type = type;
        this.id = id;
        this.version = version;
    }
}
