/*
 * Holds one PhotoAlbumDataBean under data; null until setData is called.
 */
package com.cydelor.childtravel.bean;

public class PhotoAlbumBean {

    private PhotoAlbumDataBean data;

    public PhotoAlbumDataBean getData() {
        return data;
    }
    public void setData(PhotoAlbumDataBean data) {
        this.data = data;
    }

}
