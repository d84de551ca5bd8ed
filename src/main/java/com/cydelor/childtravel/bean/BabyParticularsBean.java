/*
 * Holds one BabyParticularsDataBean under data; getData returns null until setData has stored one.
 */
package com.cydelor.childtravel.bean;

public class BabyParticularsBean {

    private BabyParticularsDataBean data;

    public BabyParticularsDataBean getData() {
        return data;
    }
    public void setData(BabyParticularsDataBean data) {
        this.data = data;
    }

}
