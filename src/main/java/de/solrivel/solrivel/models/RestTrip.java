package de.solrivel.solrivel.models;

import java.io.Serializable;

/**
 * A trip as the API returns it, with its owner and traits. country is the country code, and the
 * dates are yyyy-MM-dd. The similar-trips list uses an id of -1 to mark an ad slot.
 */
public class RestTrip implements Serializable {
    private int id;
    private RestUser user;
    private RestTrait traits;
    private String country;
    private String start_date;
    private String end_date;
    private String details;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public RestUser getUser() {
        return user;
    }

    public void setUser(RestUser user) {
        this.user = user;
    }

    public RestTrait getTraits() {
        return traits;
    }

    public void setTraits(RestTrait traits) {
        this.traits = traits;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
