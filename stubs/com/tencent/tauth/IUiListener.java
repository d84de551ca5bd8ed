// A plain stand-in of the Tencent QQ SDK, which cannot be had here: a sign-in service.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
