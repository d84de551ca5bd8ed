/*
 * One activity's details as sent by the server, filled by fastjson through these setters. Most
 * values stay strings, as received; only babyAge is a number, boxed so that a missing value stays
 * null. pic holds the album photos that ActivityParticularsPhotoAdapter shows, and image is a
 * single image path. The other fields are carried as given, without conversion.
 */
package com.cydelor.childtravel.bean;

import java.util.ArrayList;

public class ActivityParticularsDataBean {

    private String id;
    private String title;
    private String nickname;
    private Integer babyAge;
    private String babySex;
    private String image;
    private String starttime;
    private String endtime;
    private String description;
    /**
     * May be null; ActivityParticularsPhotoAdapter then shows no photos.
     */
    private ArrayList<ImageBean> pic;
    private String hits;
    private String total;
    private String join;
    private String uid;
    private String is_join;
    private String im;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getNickname() {
        return nickname;
    }
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    public Integer getBabyAge() {
        return babyAge;
    }
    public void setBabyAge(Integer babyAge) {
        this.babyAge = babyAge;
    }
    public String getBabySex() {
        return babySex;
    }
    public void setBabySex(String babySex) {
        this.babySex = babySex;
    }
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public String getStarttime() {
        return starttime;
    }
    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }
    public String getEndtime() {
        return endtime;
    }
    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public ArrayList<ImageBean> getPic() {
        return pic;
    }
    public void setPic(ArrayList<ImageBean> pic) {
        this.pic = pic;
    }
    public String getHits() {
        return hits;
    }
    public void setHits(String hits) {
        this.hits = hits;
    }
    public String getTotal() {
        return total;
    }
    public void setTotal(String total) {
        this.total = total;
    }
    public String getJoin() {
        return join;
    }
    public void setJoin(String join) {
        this.join = join;
    }
    public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
    public String getIs_join() {
        return is_join;
    }
    public void setIs_join(String is_join) {
        this.is_join = is_join;
    }
    public String getIm() {
        return im;
    }
    public void setIm(String im) {
        this.im = im;
    }

}
