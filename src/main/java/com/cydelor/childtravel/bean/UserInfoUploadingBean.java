/*
 * Holds the profile values to send back, with the same names and types as UserInfoDataBean but
 * without image. Apart from getNickname there are only setters, so the other values can be read
 * only through direct field access.
 */
package com.cydelor.childtravel.bean;

public class UserInfoUploadingBean {

    /**
     * Boxed numbers let id, sex and babySex stay null when the caller never sets them.
     */
    private Integer id;
    private String nickname;
    private Integer sex;
    private String mobile;
    private String address;
    private String longitude;
    private String latitude;
    private String babyCondition;
    private Integer babySex;
    private String babyBirthday;
    private String actRange;

    public void setId(Integer id) {
        this.id = id;
    }
    /**
     * getNickname is the only getter, so nickname is the one value callers can read back through a
     * method.
     */
    public String getNickname() {
        return nickname;
    }
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    public void setSex(Integer sex) {
        this.sex = sex;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    public void setBabyCondition(String babyCondition) {
        this.babyCondition = babyCondition;
    }
    public void setBabySex(Integer babySex) {
        this.babySex = babySex;
    }
    public void setBabyBirthday(String babyBirthday) {
        this.babyBirthday = babyBirthday;
    }
    public void setActRange(String actRange) {
        this.actRange = actRange;
    }

}
