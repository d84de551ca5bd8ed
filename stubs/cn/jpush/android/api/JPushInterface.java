// A plain stand-in for the JPush push SDK, which cannot be had here: there is no push service, so
// the calls do nothing, and setAlias answers at once with success.
package cn.jpush.android.api;

import java.util.HashSet;

import android.content.Context;

public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void stopPush(Context context) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		callback.gotResult(0, alias, new HashSet<String>());
	}
}
