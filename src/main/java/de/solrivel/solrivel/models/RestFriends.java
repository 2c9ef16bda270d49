package de.solrivel.solrivel.models;

import java.io.Serializable;

/**
 * A mutual friend shown on a profile. It is part of RestUser, so it must stay Serializable.
 */
public class RestFriends implements Serializable {
    private String first_name;
    private String picture;

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
