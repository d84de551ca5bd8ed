/*
 * Wraps a list of MyActivityDataIngBean under data; null until set, and an empty list is kept as
 * it is.
 */
package com.cydelor.childtravel.bean;

import java.util.ArrayList;

public class HistoryActivityBean {

    private ArrayList<MyActivityDataIngBean> data;

    public ArrayList<MyActivityDataIngBean> getData() {
        return data;
    }
    public void setData(ArrayList<MyActivityDataIngBean> data) {
        this.data = data;
    }

}
