// A stand-in for the JMessage IM SDK's UserInfo, which cannot be had here: an IM account's name
// and nickname.
package cn.jpush.im.android.api.model;

public class UserInfo {

	public enum Field {
		nickname
	}

	private final String userName;
	private String nickname;

	public UserInfo(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
