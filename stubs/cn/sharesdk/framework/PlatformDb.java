// A plain stand-in of ShareSDK, which cannot be had here: a sign-in service.
package cn.sharesdk.framework;

public class PlatformDb {

    private final Platform platform;

    PlatformDb(Platform platform) {
        this.platform = platform;
    }

    // The account's id is its token; there is none before sign-in.
    public String getUserId() {
        return getToken();
    }

    public String getToken() {
        return platform.isValid() ? platform.token() : null;
    }
}
