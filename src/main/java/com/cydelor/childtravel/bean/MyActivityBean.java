/*
 * Holds one MyActivityDataBean under data; getData returns null until setData stores a value.
 */
package com.cydelor.childtravel.bean;

public class MyActivityBean {

    private MyActivityDataBean data;

    public MyActivityDataBean getData() {
        return data;
    }
    public void setData(MyActivityDataBean data) {
        this.data = data;
    }

}
