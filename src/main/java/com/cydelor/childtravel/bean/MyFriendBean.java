/*
 * Wraps a list of MyFriendDataBean under data; the list reference is kept and returned unchanged.
 */
package com.cydelor.childtravel.bean;

import java.util.ArrayList;

public class MyFriendBean {

    private ArrayList<MyFriendDataBean> data;

    public ArrayList<MyFriendDataBean> getData() {
        return data;
    }
    public void setData(ArrayList<MyFriendDataBean> data) {
        this.data = data;
    }

}
