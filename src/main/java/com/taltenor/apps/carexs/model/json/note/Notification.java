package com.taltenor.apps.carexs.model.json.note;

/**
 * Someone to notify of a new note.
 */
public class Notification {
    private String recipient;

    public Notification(String recipient) {
        this.recipient = recipient;
    }
}
