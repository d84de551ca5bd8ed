/*
 * Holds one UserInfoDataBean under data; getData returns null until a value is set.
 */
package com.cydelor.childtravel.bean;

public class UserInfoBean {

    private UserInfoDataBean data;

    public UserInfoDataBean getData() {
        return data;
    }
    public void setData(UserInfoDataBean data) {
        this.data = data;
    }

}
