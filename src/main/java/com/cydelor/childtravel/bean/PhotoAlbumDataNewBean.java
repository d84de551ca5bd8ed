/*
 * Groups images under a time string and an actId; image is a list of ImageBean, the same list type
 * that PhotoAlbumRightFragment shows in its grid.
 */
package com.cydelor.childtravel.bean;

import java.util.ArrayList;

public class PhotoAlbumDataNewBean {

    private String time;
    /**
     * actId is a String here but an Integer in ActivityPictureDataBean, so joining the two needs a
     * conversion.
     */
    private String actId;
    private ArrayList<ImageBean> image;

    public String getTime() {
        return time;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public String getActId() {
        return actId;
    }
    public void setActId(String actId) {
        this.actId = actId;
    }
    public ArrayList<ImageBean> getImage() {
        return image;
    }
    public void setImage(ArrayList<ImageBean> image) {
        this.image = image;
    }

}
