/*
 * Wraps a list of ActivityPictureDataBean under data, stored and returned as the same list object,
 * and null until set.
 */
package com.cydelor.childtravel.bean;

import java.util.ArrayList;

public class ActivityPictureBean {

    private ArrayList<ActivityPictureDataBean> data;

    public ArrayList<ActivityPictureDataBean> getData() {
        return data;
    }
    public void setData(ArrayList<ActivityPictureDataBean> data) {
        this.data = data;
    }
    @Override
    public String toString() {
        // Elements print in Object's default class-and-hash form, since ActivityPictureDataBean
        // defines no toString of its own.
        return "ActivityPictureBean [data=" + data + "]";
    }

}
