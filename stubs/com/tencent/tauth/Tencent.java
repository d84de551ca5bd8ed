// A plain stand-in of the Tencent QQ SDK, which cannot be had here: a sign-in service.
package com.tencent.tauth;

import android.content.Intent;

public class Tencent {

    // No QQ app signs in here, so no result is ever handed back.
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }
}
