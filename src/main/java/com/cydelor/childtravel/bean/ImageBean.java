/*
 * A single image string; PhotoAlbumDataNewBean and PhotoAlbumRightFragment hold lists of these.
 */
package com.cydelor.childtravel.bean;

public class ImageBean {

    private String image;

    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }

}
