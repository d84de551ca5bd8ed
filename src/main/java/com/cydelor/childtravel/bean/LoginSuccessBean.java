/*
 * Pairs a message with one LoginSuccessDataBean under data; either can be null when never set, and
 * nothing ties the two together.
 */
package com.cydelor.childtravel.bean;

public class LoginSuccessBean {

    private String message;
    private LoginSuccessDataBean data;

    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public LoginSuccessDataBean getData() {
        return data;
    }
    public void setData(LoginSuccessDataBean data) {
        this.data = data;
    }

}
