/*
 * Wraps a list of PictureDataBean under data; the list is stored and handed back without a copy.
 */
package com.cydelor.childtravel.bean;

import java.util.ArrayList;

public class PictureBean {

    private ArrayList<PictureDataBean> data;

    public ArrayList<PictureDataBean> getData() {
        return data;
    }
    public void setData(ArrayList<PictureDataBean> data) {
        this.data = data;
    }

}
