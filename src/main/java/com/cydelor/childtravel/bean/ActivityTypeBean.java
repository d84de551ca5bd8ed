/*
 * Holds a single ActivityTypeCateBean under data; null until setData is called.
 */
package com.cydelor.childtravel.bean;

public class ActivityTypeBean {

    private ActivityTypeCateBean data;

    public ActivityTypeCateBean getData() {
        return data;
    }
    public void setData(ActivityTypeCateBean data) {
        this.data = data;
    }

}
