/*
 * Describes an available release through version, apkurl, update, title and content, all strings
 * with plain accessors and a toString that lists each one.
 */
package com.cydelor.childtravel.bean;

public class VersionUpdateDataBean {

    /**
     * version is text, so comparing it with compareTo orders it by characters, and "10" sorts
     * before "9"; a numeric comparison needs parsing first.
     */
    private String version;
    private String apkurl;
    /**
     * update is a string, not a boolean, and its content is stored unchecked.
     */
    private String update;
    private String title;
    private String content;

    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    public String getApkurl() {
        return apkurl;
    }
    public void setApkurl(String apkurl) {
        this.apkurl = apkurl;
    }
    public String getUpdate() {
        return update;
    }
    public void setUpdate(String update) {
        this.update = update;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    @Override
    public String toString() {
        // Null fields print as the text null, for example version=null.
        return "VersionUpdateDataBean [version=" + version + ", apkurl=" + apkurl + ", update=" + update + ", title="
                + title + ", content=" + content + "]";
    }

}
