/*
 * Holds one list of activity type entries under the field cate, read and replaced through its
 * getter and setter.
 */
package com.cydelor.childtravel.bean;

import java.util.ArrayList;

public class ActivityTypeCateBean {
    
    ArrayList<ActivityTypeDataBean> cate;

    public ArrayList<ActivityTypeDataBean> getCate() {
        return cate;
    }

    public void setCate(ArrayList<ActivityTypeDataBean> cate) {
        this.cate = cate;
    }

}
