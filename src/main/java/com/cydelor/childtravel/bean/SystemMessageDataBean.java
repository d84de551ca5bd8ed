/*
 * One notice: the numbers id, type and status, an actId, and image, nickname, sex, babyAge,
 * babySex, destination and mobile, all held as plain fields.
 */
package com.cydelor.childtravel.bean;

public class SystemMessageDataBean {

    /**
     * The numeric fields are Integer, so a missing value is null, and a switch on type or status
     * throws NullPointerException unless null is checked first. Compare them with equals or
     * intValue, not ==, because two Integer objects holding 200 need not be the same object.
     */
    private Integer id;
    private Integer type;
    private Integer status;
    /**
     * actId is a String, unlike the Integer actId of ActivityPictureDataBean, so linking a notice
     * to its pictures needs a conversion such as Integer.valueOf(actId).
     */
    private String actId;
    private String image;
    private String nickname;
    private Integer sex;
    private Integer babyAge;
    private Integer babySex;
    private String destination;
    private String mobile;

    public Integer getId() {
        return id;
    }
    public void setId(Integer id) {
        this.id = id;
    }
    public Integer getType() {
        return type;
    }
    public void setType(Integer type) {
        this.type = type;
    }
    public Integer getStatus() {
        return status;
    }
    public void setStatus(Integer status) {
        this.status = status;
    }
    public String getActId() {
        return actId;
    }
    public void setActId(String actId) {
        this.actId = actId;
    }
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public String getNickname() {
        return nickname;
    }
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    public Integer getSex() {
        return sex;
    }
    public void setSex(Integer sex) {
        this.sex = sex;
    }
    public Integer getBabyAge() {
        return babyAge;
    }
    public void setBabyAge(Integer babyAge) {
        this.babyAge = babyAge;
    }
    public Integer getBabySex() {
        return babySex;
    }
    public void setBabySex(Integer babySex) {
        this.babySex = babySex;
    }
    public String getDestination() {
        return destination;
    }
    public void setDestination(String destination) {
        this.destination = destination;
    }
    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

}
