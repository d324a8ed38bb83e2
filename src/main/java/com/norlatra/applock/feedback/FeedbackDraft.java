/*
 * Holds one feedback form: its type, description, email and whether it has been sent. The
 * constructor sets every field and the getters only read them, so a changed form needs a new
 * instance.
 */
package com.norlatra.applock.feedback;

/**
 * The feedback form's content, stored as JSON by AppPrefs until it is sent.
 */
public class FeedbackDraft {
    private String type;
    private String description;
    private String email;
    private boolean sent;

    public FeedbackDraft(String type, String description, String email, boolean sent) {
        this.type = type;
        this.description = description;
        this.email = email;
        this.sent = sent;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public boolean isSent() {
        return sent;
    }
}
