/*
 * Wraps a list of MemberDataBean under data; the list is neither copied nor checked for null.
 */
package com.cydelor.childtravel.bean;

import java.util.ArrayList;

public class MemberBean {

    private ArrayList<MemberDataBean> data;

    public ArrayList<MemberDataBean> getData() {
        return data;
    }
    public void setData(ArrayList<MemberDataBean> data) {
        this.data = data;
    }

}
