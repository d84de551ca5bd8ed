// A plain stand-in of ShareSDK, which cannot be had here: a sign-in service.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected HashMap<String, Object> userInfo(String nickname, String sex, String token) {
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("nickname", nickname);
        res.put("sex", sex);
        // In WeChat unionid is a user id, not the access token.
        res.put("unionid", token);
        return res;
    }
}
