/*
 * Wraps a list of SystemMessageDataBean under data; null until set, with no copy on get or set.
 */
package com.cydelor.childtravel.bean;

import java.util.ArrayList;

public class SystemMessageBean {

    private ArrayList<SystemMessageDataBean> data;

    public ArrayList<SystemMessageDataBean> getData() {
        return data;
    }
    public void setData(ArrayList<SystemMessageDataBean> data) {
        this.data = data;
    }

}
