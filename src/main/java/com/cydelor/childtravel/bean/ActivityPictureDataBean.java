/*
 * Describes one batch of pictures for an activity: actId, the image paths as strings, and addtime
 * as text. Being Serializable with only String, Integer and ArrayList fields, it can be passed
 * whole as a Serializable extra in an Intent or Bundle.
 */
package com.cydelor.childtravel.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityPictureDataBean implements Serializable {

    /**
     * Boxed, so actId stays null when absent; unboxing it to int without a check throws
     * NullPointerException.
     */
    private Integer actId;
    private ArrayList<String> image;
    private String addtime;

    public Integer getActId() {
        return actId;
    }
    public void setActId(Integer actId) {
        this.actId = actId;
    }
    public ArrayList<String> getImage() {
        return image;
    }
    public void setImage(ArrayList<String> image) {
        this.image = image;
    }
    public String getAddtime() {
        return addtime;
    }
    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

}
