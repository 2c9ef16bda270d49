/*
 * Mutable holder for one place: an id, a coordinate list, a name and address, plus two flags,
 * current and selected. Callers set and read these through plain getters and setters, and the
 * constructor fills every field.
 */
package de.solrivel.solrivel.models;

import java.util.List;

public class ModelPlace {

    private String id;

    /**
     * The caller's list is stored by reference, not copied. This class fixes no order for its
     * values.
     */
    private List<Double> location;
    private String name;
    private String address;

    /**
     * The two flags are independent, and nothing here keeps them consistent with each other.
     */
    private boolean current;
    private boolean selected;

    public ModelPlace(String id, List<Double> location, String name, String address,  boolean current, boolean selected) {
        this.id = id;
        this.location = location;
        this.name = name;
        this.address = address;

        this.current = current;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public List<Double> getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public boolean isCurrent() {
        return current;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocation(List<Double> location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
