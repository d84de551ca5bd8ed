/*
 * The account details after login: TSKSESSID, uid, im, mobile, nickname, image and integral, with
 * plain getters and setters and a toString that lists every field.
 */
package com.cydelor.childtravel.bean;

public class LoginSuccessDataBean {

    private String TSKSESSID;
    /**
     * uid and integral are Integer, so they stay null when absent; unboxing either to int without
     * a null check throws NullPointerException.
     */
    private Integer uid;
    private String im;
    private String mobile;
    private String nickname;
    private String image;
    private Integer integral;

    public String getTSKSESSID() {
        return TSKSESSID;
    }
    /**
     * The field and its accessors keep the exact upper-case name TSKSESSID; renaming the field
     * also changes the label toString prints.
     */
    public void setTSKSESSID(String TSKSESSID) {
        this.TSKSESSID = TSKSESSID;
    }
    public Integer getUid() {
        return uid;
    }
    public void setUid(Integer uid) {
        this.uid = uid;
    }
    public String getIm() {
        return im;
    }
    public void setIm(String im) {
        this.im = im;
    }
    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public String getNickname() {
        return nickname;
    }
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public Integer getIntegral() {
        return integral;
    }
    public void setIntegral(Integer integral) {
        this.integral = integral;
    }
    @Override
    public String toString() {
        // Null fields print as the text null, so a fresh bean gives LoginSuccessDataBean
        // [TSKSESSID=null, uid=null, ...].
        return "LoginSuccessDataBean [TSKSESSID=" + TSKSESSID + ", uid=" + uid + ", im=" + im + ", mobile=" + mobile
                + ", nickname=" + nickname + ", image=" + image + ", integral=" + integral + "]";
    }

}
