/*
 * The stored profile: id, nickname, mobile, sex, address, babySex, babyBirthday, babyCondition,
 * actRange, image, latitude and longitude, read and written through plain accessors.
 */
package com.cydelor.childtravel.bean;

public class UserInfoDataBean {

    /**
     * id, sex and babySex are Integer and stay null when absent; check them before unboxing to
     * int.
     */
    private Integer id;
    private String nickname;
    private String mobile;
    private Integer sex;
    private String address;
    private Integer babySex;
    /**
     * babyBirthday is text, so an age has to be computed by parsing it; nothing here does that or
     * checks the format.
     */
    private String babyBirthday;
    private String babyCondition;
    private String actRange;
    /**
     * image is the only field here without a counterpart of the same name and type in
     * UserInfoUploadingBean, so every other value can be copied across one by one before an edit.
     */
    private String image;
    /**
     * latitude and longitude are strings, stored without parsing or any range check.
     */
    private String latitude;
    private String longitude;

    public Integer getId() {
        return id;
    }
    public void setId(Integer id) {
        this.id = id;
    }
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
    public Integer getSex() {
        return sex;
    }
    public void setSex(Integer sex) {
        this.sex = sex;
    }
    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public Integer getBabySex() {
        return babySex;
    }
    public void setBabySex(Integer babySex) {
        this.babySex = babySex;
    }
    public String getBabyBirthday() {
        return babyBirthday;
    }
    public void setBabyBirthday(String babyBirthday) {
        this.babyBirthday = babyBirthday;
    }
    public String getBabyCondition() {
        return babyCondition;
    }
    public void setBabyCondition(String babyCondition) {
        this.babyCondition = babyCondition;
    }
    public String getActRange() {
        return actRange;
    }
    public void setActRange(String actRange) {
        this.actRange = actRange;
    }
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public String getLatitude() {
        return latitude;
    }
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    public String getLongitude() {
        return longitude;
    }
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

}
