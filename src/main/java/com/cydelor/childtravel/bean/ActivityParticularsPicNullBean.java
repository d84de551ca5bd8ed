/*
 * Holds one ActivityParticularsDataBean under data and nothing else; data stays null until setData
 * is called.
 */
package com.cydelor.childtravel.bean;

/**
 * The actDetail answer of an activity without photos: the same data as ActivityParticularsBean,
 * whose pic list then stays null.
 */
public class ActivityParticularsPicNullBean {

    private ActivityParticularsDataBean data;

    public ActivityParticularsDataBean getData() {
        return data;
    }
    public void setData(ActivityParticularsDataBean data) {
        this.data = data;
    }
}
