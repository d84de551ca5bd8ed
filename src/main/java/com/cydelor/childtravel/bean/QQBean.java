/*
 * Holds the fields of a QQ login result, such as openid, expires_in and access_token, plus further
 * result fields like ret, msg, pay_token, pf and expires. Only openid, expires_in and access_token
 * have accessors, and toString prints only those three.
 */
package com.cydelor.childtravel.bean;

public class QQBean {

    String openid;
    String expires_in;
    String access_token;
    
    Integer ret;
    String msg;
    String pay_token;
    String pfkey;
    String pf;
    String query_authogity_cpst;
    String authority_cpst;
    String login_cost;
    String expires;


    public String getOpenid() {
        return openid;
    }
    public void setOpenid(String openid) {
        this.openid = openid;
    }
    /**
     * The accessor pair is named getExpores_in and setExpores_in, but it reads and writes the
     * field expires_in. Any code that looks the property up by name must use the accessor
     * spelling.
     */
    public String getExpores_in() {
        return expires_in;
    }
    public void setExpores_in(String expores_in) {
        this.expires_in = expores_in;
    }
    public String getAccess_token() {
        return access_token;
    }
    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
    /**
     * The access_token value goes into this string as it is, so anything that logs this bean also
     * logs the token.
     */
    @Override
    public String toString() {
        return "QQBean [openid=" + openid + ", expires_in=" + expires_in + ", access_token=" + access_token + "]";
    }
    
    
    
}
