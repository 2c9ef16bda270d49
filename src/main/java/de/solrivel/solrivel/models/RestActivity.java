/*
 * Holds one activity-feed entry as plain data. Each field has a matching getter and setter that
 * store and return values unchanged, with no checks or conversion. The nested ObjectAttributes
 * holds the trip's country and dates the same way. Accessors keep the snake_case field names, so
 * bean-property mapping yields keys such as actor_uuid and created_at.
 */
package de.solrivel.solrivel.models;

/**
 * One entry of the activity feed as the API returns it. created_at is yyyy-MM-dd'T'HH:mm:ss.SSS
 * in GMT. object_attributes describes the trip the entry is about; StorageManager reads it for
 * every entry, so the API must always send it.
 */
public class RestActivity {
    private String id;
    /**
     * The int and boolean fields read 0 or false until set, while the String and object fields
     * stay null. So an unset actor_id cannot be told apart from a real 0.
     */
    private int actor_id;
    private String actor_uuid;
    private String actor_picture;
    private boolean actor_premium;
    private String sentence;
    private String verb;
    private int object_id;
    private String object_type;
    /**
     * Kept as the raw string. Whoever reads it parses it with the format given in the class
     * comment.
     */
    private String created_at;
    /**
     * Starts null and is filled only through setObject_attributes.
     */
    private ObjectAttributes object_attributes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getActor_id() {
        return actor_id;
    }

    public void setActor_id(int actor_id) {
        this.actor_id = actor_id;
    }

    public String getActor_uuid() {
        return actor_uuid;
    }

    public void setActor_uuid(String actor_uuid) {
        this.actor_uuid = actor_uuid;
    }

    public String getActor_picture() {
        return actor_picture;
    }

    public void setActor_picture(String actor_picture) {
        this.actor_picture = actor_picture;
    }

    /**
     * Because the boolean getter uses the is prefix, its bean property is named actor_premium, the
     * same as the field.
     */
    public boolean isActor_premium() {
        return actor_premium;
    }

    public void setActor_premium(boolean actor_premium) {
        this.actor_premium = actor_premium;
    }

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public String getVerb() {
        return verb;
    }

    public void setVerb(String verb) {
        this.verb = verb;
    }

    public int getObject_id() {
        return object_id;
    }

    public void setObject_id(int object_id) {
        this.object_id = object_id;
    }

    public String getObject_type() {
        return object_type;
    }

    public void setObject_type(String object_type) {
        this.object_type = object_type;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public ObjectAttributes getObject_attributes() {
        return object_attributes;
    }

    public void setObject_attributes(ObjectAttributes object_attributes) {
        this.object_attributes = object_attributes;
    }

    /**
     * The trip an activity is about: its country and its yyyy-MM-dd dates.
     */
    public static class ObjectAttributes {
        /**
         * All four stay strings as delivered. The yyyy-MM-dd dates are neither compared nor
         * checked here, so an end_date before start_date is kept as it is.
         */
        private String country_code;
        private String country_name;
        private String start_date;
        private String end_date;

        public String getCountry_code() {
            return country_code;
        }

        public void setCountry_code(String country_code) {
            this.country_code = country_code;
        }

        public String getCountry_name() {
            return country_name;
        }

        public void setCountry_name(String country_name) {
            this.country_name = country_name;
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
    }
}
