/*
 * A full activity record: title, cateId, babyageId, start and end times, departure and destination
 * with their coordinates, a description, an image and im. Every value is stored as a string and
 * reached through plain accessors.
 */
package com.cydelor.childtravel.bean;

public class MyActivityDataIngBean {

    /**
     * Every field, ids and coordinates included, is a String, so numeric use needs parsing; for
     * example, Double.parseDouble on dpLatitude throws NumberFormatException on non-numeric text
     * and NullPointerException on null.
     */
    private String id;
    private String title;
    /**
     * cateId and babyageId are kept as text, while ActivityTypeDataBean, the element type of
     * SuitAgeBean, keeps its id as an Integer; matching a record to a type or age entry means
     * converting one side.
     */
    private String cateId;
    private String babyageId;
    private String starttime;
    /**
     * endtime is not checked against starttime, so a record can hold an end before its start.
     */
    private String endtime;
    private String departure;
    private String destination;
    private String description;
    /**
     * dpLongitude, dpLatitude, desLongitude and desLatitude have the same names and String type as
     * in ReleaseActivityBean, so values read here can be passed to its setters unchanged.
     */
    private String dpLongitude;
    private String dpLatitude;
    private String desLongitude;
    private String desLatitude;
    private String image;
    private String im;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getCateId() {
        return cateId;
    }
    public void setCateId(String cateId) {
        this.cateId = cateId;
    }
    public String getBabyageId() {
        return babyageId;
    }
    public void setBabyageId(String babyageId) {
        this.babyageId = babyageId;
    }
    public String getStarttime() {
        return starttime;
    }
    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }
    public String getEndtime() {
        return endtime;
    }
    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }
    public String getDeparture() {
        return departure;
    }
    public void setDeparture(String departure) {
        this.departure = departure;
    }
    public String getDestination() {
        return destination;
    }
    public void setDestination(String destination) {
        this.destination = destination;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getDpLongitude() {
        return dpLongitude;
    }
    public void setDpLongitude(String dpLongitude) {
        this.dpLongitude = dpLongitude;
    }
    public String getDpLatitude() {
        return dpLatitude;
    }
    public void setDpLatitude(String dpLatitude) {
        this.dpLatitude = dpLatitude;
    }
    public String getDesLongitude() {
        return desLongitude;
    }
    public void setDesLongitude(String desLongitude) {
        this.desLongitude = desLongitude;
    }
    public String getDesLatitude() {
        return desLatitude;
    }
    public void setDesLatitude(String desLatitude) {
        this.desLatitude = desLatitude;
    }
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public String getIm() {
        return im;
    }
    public void setIm(String im) {
        this.im = im;
    }

}
