/*
 * Holds the details of one baby profile: its id, image, nickname, the approve and disapprove
 * counts with a status for each, and a list of activity entries. Every field starts as null, so
 * code that reads a getter has to handle null until a setter or another writer fills it in.
 * toString prints every field, and it prints the list through the list's own toString.
 */
package com.cydelor.childtravel.bean;

import java.util.ArrayList;

public class BabyParticularsDataBean {
    
    /**
     * The Integer fields here are boxed, so an unset count stays null and is never 0; unboxing one
     * of them before it is set throws NullPointerException.
     */
    Integer id = null;
    String  image = null;
    String  nickname = null;
    Integer approve = null;
    Integer disapprove = null;
    /**
     * approve_status and disapprove_status are kept apart from the approve and disapprove counts.
     * Both the underscored field names and the accessor names are kept as they stand.
     */
    Integer approve_status = null;
    Integer disapprove_status = null;
    /**
     * act reuses MyActivityDataIngBean, the same entry type that MyActivityDataBean groups into
     * its three lists.
     */
    ArrayList<MyActivityDataIngBean> act = null;
    
    public Integer getId() {
        return id;
    }
    public void setId(Integer id) {
        this.id = id;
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
    public Integer getApprove() {
        return approve;
    }
    public void setApprove(Integer approve) {
        this.approve = approve;
    }
    public Integer getDisapprove() {
        return disapprove;
    }
    public void setDisapprove(Integer disapprove) {
        this.disapprove = disapprove;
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
    public ArrayList<MyActivityDataIngBean> getAct() {
        return act;
    }
    public void setAct(ArrayList<MyActivityDataIngBean> act) {
        this.act = act;
    }
    @Override
    public String toString() {
        return "BabyParticularsDataBean [id=" + id + ", image=" + image + ", nickname=" + nickname + ", approve="
                + approve + ", disapprove=" + disapprove + ", approve_status=" + approve_status + ", disapprove_status="
                + disapprove_status + ", act=" + act + "]";
    }

  
}
