// A stand-in for a text message of the JMessage IM SDK, which cannot be had here.
package cn.jpush.im.android.api.model;

public class Message {
	private final String fromUser;
	private final String text;
	private final long createTime;

	public Message(String fromUser, String text, long createTime) {
		this.fromUser = fromUser;
		this.text = text;
		this.createTime = createTime;
	}

	public String getFromUser() {
		return fromUser;
	}

	public String getText() {
		return text;
	}

	public long getCreateTime() {
		return createTime;
	}
}
