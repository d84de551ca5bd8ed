// A stand-in for the JMessage IM SDK's BasicCallback, which cannot be had here.
// The stand-in JMessageClient answers with code 0 on success, another code on failure.
package cn.jpush.im.api;

public abstract class BasicCallback {
	public BasicCallback() {
	}

	public abstract void gotResult(int responseCode, String responseMessage);
}
