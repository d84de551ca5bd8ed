/*
 * An id and title pair, also used as the element type of SuitAgeBean; id is an Integer, so it
 * stays null rather than 0 when never set.
 */
package com.cydelor.childtravel.bean;

public class ActivityTypeDataBean {

    private Integer id;
    private String title;

    public Integer getId() {
        return id;
    }
    public void setId(Integer id) {
        this.id = id;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

}
