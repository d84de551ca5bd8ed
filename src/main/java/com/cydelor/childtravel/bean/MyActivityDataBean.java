/*
 * Groups activity entries into three separate lists named apply, ing and end, each holding
 * MyActivityDataIngBean items. No list is created up front, so any of them stays null until its
 * setter is called.
 */
package com.cydelor.childtravel.bean;

import java.util.ArrayList;

public class MyActivityDataBean {
    
    /**
     * The setters store the caller's list reference itself.
     */
    ArrayList<MyActivityDataIngBean> apply;
    ArrayList<MyActivityDataIngBean> ing;
    ArrayList<MyActivityDataIngBean> end;
    
    public ArrayList<MyActivityDataIngBean> getApply() {
        return apply;
    }
    public void setApply(ArrayList<MyActivityDataIngBean> apply) {
        this.apply = apply;
    }
    public ArrayList<MyActivityDataIngBean> getIng() {
        return ing;
    }
    public void setIng(ArrayList<MyActivityDataIngBean> ing) {
        this.ing = ing;
    }
    public ArrayList<MyActivityDataIngBean> getEnd() {
        return end;
    }
    public void setEnd(ArrayList<MyActivityDataIngBean> end) {
        this.end = end;
    }

    
    
}
