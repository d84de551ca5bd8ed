/*
 * One friend entry: nickname, mobile, image, message and time, all strings stored as given.
 */
package com.cydelor.childtravel.bean;

public class MyFriendDataBean {

    private String nickname;
    private String mobile;
    private String image;
    private String message;
    /**
     * time is plain text with no parsing or format check, so sorting entries by it compares
     * characters, not instants.
     */
    private String time;

    public String getNickname() {
        return nickname;
    }
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public String getTime() {
        return time;
    }
    public void setTime(String time) {
        this.time = time;
    }

}
