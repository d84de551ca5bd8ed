/*
 * Carries a single string under data, returned exactly as set and null by default.
 */
package com.cydelor.childtravel.bean;

public class ShareActivityBean {

    private String data;

    public String getData() {
        return data;
    }
    public void setData(String data) {
        this.data = data;
    }

}
