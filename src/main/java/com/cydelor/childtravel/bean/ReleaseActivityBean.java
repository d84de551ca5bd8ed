/*
 * Collects the fields of an activity being published through setters only. Nothing in the class
 * reads them back, so their values leave it only through direct field access by the serializer.
 */
package com.cydelor.childtravel.bean;

import java.io.File;

/**
 * Gson turns this bean into the "data" field of Act/edit, so the field names are the keys. The cover
 * is sent as its own multipart part "image", so the file is transient and left out of the JSON.
 */
public class ReleaseActivityBean {

    /**
     * All values, times and coordinates included, are strings passed on as given; nothing is
     * checked, and a field that is never set stays null.
     */
    private String title;
    private String cateId;
    private String babyageId;
    private String starttime;
    private String endtime;
    private String departure;
    private String destination;
    private String description;
    private String dpLongitude;
    private String dpLatitude;
    private String desLongitude;
    private String desLatitude;
    /**
     * owner_username keeps its underscore in both the field and its setter.
     */
    private String owner_username;
    private transient File image;

    public void setTitle(String title) {
        this.title = title;
    }
    public void setCateId(String cateId) {
        this.cateId = cateId;
    }
    public void setBabyageId(String babyageId) {
        this.babyageId = babyageId;
    }
    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }
    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }
    public void setDeparture(String departure) {
        this.departure = departure;
    }
    /**
     * The setter for destination is named setDestonation, and no setDestination exists, so callers
     * must use that spelling.
     */
    public void setDestonation(String destination) {
        this.destination = destination;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setDpLongitude(String dpLongitude) {
        this.dpLongitude = dpLongitude;
    }
    public void setDpLatitude(String dpLatitude) {
        this.dpLatitude = dpLatitude;
    }
    public void setDesLongitude(String desLongitude) {
        this.desLongitude = desLongitude;
    }
    public void setDesLatitude(String desLatitude) {
        this.desLatitude = desLatitude;
    }
    public void setOwner_username(String owner_username) {
        this.owner_username = owner_username;
    }
    /**
     * setImage only keeps the File reference; the file is not opened, read or checked for
     * existence here, and no getter returns it.
     */
    public void setImage(File image) {
        this.image = image;
    }

}
