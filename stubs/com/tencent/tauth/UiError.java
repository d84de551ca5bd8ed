// A plain stand-in of the Tencent QQ SDK, which cannot be had here: a sign-in service.
package com.tencent.tauth;

public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;
}
