// A small replacement of the JChat UI kit's HandleResponseCode (io.jchat, a modified copy in the
// original app), which cannot be had here: a toast for an IM error code.
package io.jchat.android.tools;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;

public class HandleResponseCode {

	public static void onHandle(Context context, int code, boolean center) {
		String text;
		switch (code) {
		case JMessageClient.EMPTY_USER_OR_PASSWORD:
			text = "用户名或密码为空";
			break;
		case JMessageClient.WRONG_PASSWORD:
			text = "密码错误";
			break;
		case JMessageClient.NOT_LOGGED_IN:
			text = "未登录";
			break;
		default:
			text = "错误码 " + code;
		}
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		if (center) {
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}
}
