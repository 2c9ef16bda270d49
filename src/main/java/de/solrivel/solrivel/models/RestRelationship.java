package de.solrivel.solrivel.models;

/**
 * A direct chat request from another user, with the message sent along. notEnabled is set only
 * by the client, to disable the row while an answer is pending; it is not part of the JSON.
 */
public class RestRelationship {
    private int id;
    private String message;
    private RestUser user;

    private boolean notEnabled;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public RestUser getUser() {
        return user;
    }

    public void setUser(RestUser user) {
        this.user = user;
    }

    public boolean isNotEnabled() {
        return notEnabled;
    }

    public void setNotEnabled(boolean notEnabled) {
        this.notEnabled = notEnabled;
    }
}
