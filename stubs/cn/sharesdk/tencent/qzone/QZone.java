// A plain stand-in of ShareSDK, which cannot be had here: a sign-in service.
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = "QZone";

    public QZone(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    // The token is not in the map: it is read from getDb().getToken().
    @Override
    protected HashMap<String, Object> userInfo(String nickname, String sex, String token) {
        // Just nickname and gender; ShareSDK's QZone answer also holds image URLs.
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("nickname", nickname);
        res.put("gender", "1".equals(sex) ? "男" : "女");
        return res;
    }
}
