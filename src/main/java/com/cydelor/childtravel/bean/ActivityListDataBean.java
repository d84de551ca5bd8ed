package com.cydelor.childtravel.bean;

/**
 * One activity of the footprint list, filled by fastjson through these setters;
 * MyFootprintActivity marks it on the map and opens its details by id.
 */
public class ActivityListDataBean {

    private String id;
    private String title;
    private String image;
    private String starttime;
    /**
     * Shown after the start time, joined by a dash, on the map marker.
     */
    private String endtime;
    /**
     * Boxed so a missing coordinate stays null; such activities get no marker.
     */
    private Double desLatitude;
    private Double desLongitude;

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
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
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
    public Double getDesLatitude() {
        return desLatitude;
    }
    public void setDesLatitude(Double desLatitude) {
        this.desLatitude = desLatitude;
    }
    public Double getDesLongitude() {
        return desLongitude;
    }
    public void setDesLongitude(Double desLongitude) {
        this.desLongitude = desLongitude;
    }

}
