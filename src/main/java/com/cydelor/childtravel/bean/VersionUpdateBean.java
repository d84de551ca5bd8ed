/*
 * A status int, 0 by default, and one VersionUpdateDataBean under data; data stays null when
 * absent, so check it before reading its fields.
 */
package com.cydelor.childtravel.bean;

public class VersionUpdateBean {

    private int status;
    private VersionUpdateDataBean data;

    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public VersionUpdateDataBean getData() {
        return data;
    }
    public void setData(VersionUpdateDataBean data) {
        this.data = data;
    }

}
