/*
 * Wraps a list of ActivityTypeDataBean under data, reusing that id and title pair rather than a
 * type of its own.
 */
package com.cydelor.childtravel.bean;

import java.util.ArrayList;

public class SuitAgeBean {

    private ArrayList<ActivityTypeDataBean> data;

    public ArrayList<ActivityTypeDataBean> getData() {
        return data;
    }
    public void setData(ArrayList<ActivityTypeDataBean> data) {
        this.data = data;
    }

}
