/*
 * One member: id, nickname, mobile, image, babySex, babyAge, approve_status and disapprove_status,
 * all set and read without any checks.
 */
package com.cydelor.childtravel.bean;

public class MemberDataBean {

    /**
     * Every number here is an Integer, so an absent value is null, not 0, and must be checked
     * before unboxing to int.
     */
    private Integer id;
    private String nickname;
    private String mobile;
    private String image;
    private Integer babySex;
    private Integer babyAge;
    /**
     * The underscore names carry over into the accessors as getApprove_status and
     * getDisapprove_status, so callers must use that exact spelling.
     */
    private Integer approve_status;
    private Integer disapprove_status;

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
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public Integer getBabySex() {
        return babySex;
    }
    public void setBabySex(Integer babySex) {
        this.babySex = babySex;
    }
    public Integer getBabyAge() {
        return babyAge;
    }
    public void setBabyAge(Integer babyAge) {
        this.babyAge = babyAge;
    }
    public Integer getApprove_status() {
        return approve_status;
    }
    public void setApprove_status(Integer approve_status) {
        this.approve_status = approve_status;
    }
    public Integer getDisapprove_status() {
        return disapprove_status;
    }
    public void setDisapprove_status(Integer disapprove_status) {
        this.disapprove_status = disapprove_status;
    }

}
