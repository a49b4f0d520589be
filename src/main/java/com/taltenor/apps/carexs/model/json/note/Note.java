package com.taltenor.apps.carexs.model.json.note;

import com.taltenor.apps.carexs.model.json.common.Actor;
import com.taltenor.apps.carexs.model.json.common.Timestamp;

/**
 * A note as the server lists and takes it. The server sets id, timestamp and author; tags hold
 * the note's category.
 */
public class Note {
    private String id;
    private String text;
    private Timestamp timestamp;
    private Actor author;
    private String[] tags;
    private NoteContext context;
    private Notification[] notifications;

    public Note(String text, NoteContext context) {
        this.text = text;
        this.context = context;
    }

    public String getId() { return id; }
    public String getText() { return text; }
    public Timestamp getTimestamp() { return timestamp; }
    public Actor getAuthor() { return author; }
    public String[] getTags() { return tags; }

    public void setTags(String[] tags) { this.tags = tags; }
    public void setNotifications(Notification[] notifications) { this.notifications = notifications; }
}
