/*
 * The details reply, parsed by fastjson; data holds one activity's details.
 */
package com.cydelor.childtravel.bean;

public class ActivityParticularsBean {

    private ActivityParticularsDataBean data;

    public ActivityParticularsDataBean getData() {
        return data;
    }
    public void setData(ActivityParticularsDataBean data) {
        this.data = data;
    }

}
