/*
 * One activity summary: id, title, destination, start and end times and an image, all kept as
 * strings with no parsing or checking.
 */
package com.cydelor.childtravel.bean;

public class FriendActivityListDataBean {

    /**
     * The id is a String here, while ActivityPictureDataBean and MemberDataBean keep theirs as
     * Integer, so comparing ids across these types needs a conversion.
     */
    private String id;
    private String title;
    private String destination;
    /**
     * starttime and endtime are stored as given; no order between them is enforced.
     */
    private String starttime;
    private String endtime;
    private String image;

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
    public String getDestination() {
        return destination;
    }
    public void setDestination(String destination) {
        this.destination = destination;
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
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }

}
