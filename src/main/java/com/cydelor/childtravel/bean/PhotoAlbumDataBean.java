/*
 * Pairs a list of newest album entries of type PhotoAlbumDataNewBean with a total list of
 * ImageBean items. Both lists start as null, and toString prints both of them.
 */
package com.cydelor.childtravel.bean;

import java.util.ArrayList;

public class PhotoAlbumDataBean {
    
    /**
     * The two lists use different element types, so items can't be moved from one list to the
     * other.
     */
    ArrayList<PhotoAlbumDataNewBean> newest = null;
    ArrayList<ImageBean> total = null;
    
    public ArrayList<PhotoAlbumDataNewBean> getNewest() {
        return newest;
    }
    public void setNewest(ArrayList<PhotoAlbumDataNewBean> newest) {
        this.newest = newest;
    }
    public ArrayList<ImageBean> getTotal() {
        return total;
    }
    public void setTotal(ArrayList<ImageBean> total) {
        this.total = total;
    }
    @Override
    public String toString() {
        return "PhotoAlbumDataBean [newest=" + newest + ", total=" + total + "]";
    }
    
    
}
