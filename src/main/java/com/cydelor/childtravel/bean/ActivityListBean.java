/*
 * The footprint reply, parsed by fastjson; data lists the activities and may be null.
 */
package com.cydelor.childtravel.bean;

import java.util.ArrayList;

public class ActivityListBean {

    private ArrayList<ActivityListDataBean> data;

    public ArrayList<ActivityListDataBean> getData() {
        return data;
    }
    public void setData(ArrayList<ActivityListDataBean> data) {
        this.data = data;
    }

}
