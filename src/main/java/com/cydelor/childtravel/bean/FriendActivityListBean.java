/*
 * Wraps a list of FriendActivityListDataBean under data; the same list object is stored and
 * returned, so a change through either reference shows in both.
 */
package com.cydelor.childtravel.bean;

import java.util.ArrayList;

public class FriendActivityListBean {

    private ArrayList<FriendActivityListDataBean> data;

    public ArrayList<FriendActivityListDataBean> getData() {
        return data;
    }
    public void setData(ArrayList<FriendActivityListDataBean> data) {
        this.data = data;
    }

}
