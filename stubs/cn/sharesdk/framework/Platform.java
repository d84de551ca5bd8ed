// A plain stand-in of ShareSDK, which cannot be had here: a sign-in service.
// The signed-in account comes from system properties: childtravel.signin.nickname,
// childtravel.signin.sex ("1" male) and childtravel.signin.token.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;

    // Names of the platforms signed in on this "device"; kept like a stored account.
    private static final Set<String> SIGNED_IN = new HashSet<String>();

    private PlatformActionListener listener;

    protected Platform(Context context) {
    }

    public abstract String getName();

    /** The user info map this platform answers for the account. */
    protected abstract HashMap<String, Object> userInfo(String nickname, String sex, String token);

    public boolean isValid() {
        return SIGNED_IN.contains(getName());
    }

    public void removeAccount() {
        SIGNED_IN.remove(getName());
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * The flag is ignored; in ShareSDK true turns off sign-in through the installed client app, so
     * a web page is used.
     */
    public void SSOSetting(boolean disabled) {
    }

    public PlatformDb getDb() {
        return new PlatformDb(this);
    }

    // Signs in (no one is asked) and answers the account on the main looper.
    public void showUser(String account) {
        SIGNED_IN.add(getName());
        final HashMap<String, Object> res = userInfo(
                System.getProperty("childtravel.signin.nickname", "Guest"),
                System.getProperty("childtravel.signin.sex", "1"), token());
        // Only onComplete is ever sent here; onError and onCancel never come.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
                }
            }
        });
    }

    String token() {
        return System.getProperty("childtravel.signin.token", "token-" + getName());
    }
}
