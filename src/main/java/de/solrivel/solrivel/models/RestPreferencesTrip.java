/*
 * Serializable set of boolean trip preferences: lodging type, trip style, and who the traveller
 * goes with. Trip styles are urban, beach, adventure, nature, culture, sport and work. Two more
 * flags, aupair and lesbian, sit alongside them. Each field has a plain is/set pair and starts
 * false, so a new instance has nothing selected.
 */
package de.solrivel.solrivel.models;

import java.io.Serializable;

/**
 * Every field is a primitive boolean, so Java serialization needs no other types. A field of a
 * non-serializable type added here would make writing an instance fail.
 */
public class RestPreferencesTrip implements Serializable {
    /**
     * hostel and hotel are separate flags. Nothing here makes them exclusive, so both can be true
     * at once.
     */
    private boolean hostel;
    private boolean hotel;
    /**
     * The style flags from urban to work are independent, so a trip may be marked with any mix of
     * them, or none.
     */
    private boolean urban;
    private boolean beach;
    private boolean adventure;
    private boolean nature;
    private boolean culture;
    private boolean sport;
    private boolean work;
    /**
     * Likewise alone, with_children and with_others can all be set together, since the class does
     * not check them against each other.
     */
    private boolean alone;
    private boolean with_children;
    private boolean with_others;
    private boolean aupair;
    private boolean lesbian;

    public boolean isHostel() {
        return hostel;
    }

    public void setHostel(boolean hostel) {
        this.hostel = hostel;
    }

    public boolean isHotel() {
        return hotel;
    }

    public void setHotel(boolean hotel) {
        this.hotel = hotel;
    }

    public boolean isUrban() {
        return urban;
    }

    public void setUrban(boolean urban) {
        this.urban = urban;
    }

    public boolean isBeach() {
        return beach;
    }

    public void setBeach(boolean beach) {
        this.beach = beach;
    }

    public boolean isCulture() {
        return culture;
    }

    public void setCulture(boolean culture) {
        this.culture = culture;
    }

    public boolean isAdventure() {
        return adventure;
    }

    public void setAdventure(boolean adventure) {
        this.adventure = adventure;
    }

    public boolean isNature() {
        return nature;
    }

    public void setNature(boolean nature) {
        this.nature = nature;
    }

    public boolean isSport() {
        return sport;
    }

    public void setSport(boolean sport) {
        this.sport = sport;
    }

    public boolean isWork() {
        return work;
    }

    public void setWork(boolean work) {
        this.work = work;
    }

    public boolean isAlone() {
        return alone;
    }

    public void setAlone(boolean alone) {
        this.alone = alone;
    }

    public boolean isWith_children() {
        return with_children;
    }

    public void setWith_children(boolean with_children) {
        this.with_children = with_children;
    }

    public boolean isWith_others() {
        return with_others;
    }

    public void setWith_others(boolean with_others) {
        this.with_others = with_others;
    }

    public boolean isAupair() {
        return aupair;
    }

    public void setAupair(boolean aupair) {
        this.aupair = aupair;
    }

    public boolean isLesbian() {
        return lesbian;
    }

    public void setLesbian(boolean lesbian) {
        this.lesbian = lesbian;
    }
}
