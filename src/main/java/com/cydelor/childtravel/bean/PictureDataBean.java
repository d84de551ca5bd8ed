/*
 * Describes one picture place: a count kept as a String, destination latitude and longitude as
 * Double, an id, a cover image and a list of photo entries. Every field starts as null. The photo
 * entries are an inner class that holds one image string each.
 */
package com.cydelor.childtravel.bean;

import java.util.ArrayList;

public class PictureDataBean {
    
    /**
     * These fields are public and also have getters and setters, so they can be changed either
     * directly or through the accessors. count and id are Strings, not numbers.
     */
    public  String   count        = null;
    /**
     * Because the coordinates are boxed Doubles, an unset position stays null and is never 0.0, so
     * callers must check for null before unboxing.
     */
    public  Double   desLatitude  = null;
    public  Double   desLongitude = null;
    public  String   id           = null;
    public  String   image        = null;
    /**
     * Unlike the fields above, photo has package access and no public modifier, so code outside
     * this package reaches it only through getPhoto and setPhoto.
     */
    ArrayList<pictureDataPhotoBean> photo = null;
    
    
    public String getCount() {
        return count;
    }
    public void setCount(String count) {
        this.count = count;
    }
    public Double getDesLatitude() {
        return desLatitude;
    }
    public void setDesLatitude(Double desLatitude) {
        this.desLatitude = desLatitude;
    }
    public Double getDesLongitude() {
        return desLongitude;
    }
    public void setDesLongitude(Double desLongitude) {
        this.desLongitude = desLongitude;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public ArrayList<pictureDataPhotoBean> getPhoto() {
        return photo;
    }
    public void setPhoto(ArrayList<pictureDataPhotoBean> photo) {
        this.photo = photo;
    }
    @Override
    public String toString() {
        return "PictureDataBean [count=" + count + ", desLatitude=" + desLatitude + ", desLongitude=" + desLongitude
                + ", id=" + id + ", image=" + image + ", photo=" + photo + "]";
    }

    /**
     * This class is non-static, so every instance needs an enclosing PictureDataBean instance,
     * written for example as outer.new pictureDataPhotoBean(). The class name keeps its lowercase
     * first letter as it stands.
     */
    public class pictureDataPhotoBean{
        
        public  String image   = null;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        @Override
        public String toString() {
            return "pictureDataPhotoBean [image=" + image + "]";
        }
        
        
        
    }
}
