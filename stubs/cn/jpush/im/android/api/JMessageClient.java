// A small stand-in for the JMessage IM SDK's JMessageClient, which cannot be had here. Everything
// lives in this process (static state): accounts are made on their first login, chats are kept in
// memory, and every callback is answered at once on the caller's thread.
package cn.jpush.im.android.api;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {
	public static final int OK = 0;
	public static final int EMPTY_USER_OR_PASSWORD = 801001;
	public static final int WRONG_PASSWORD = 801002;
	public static final int NOT_LOGGED_IN = 801003;

	private static final Map<String, String> passwords = new HashMap<String, String>();
	private static final Map<String, UserInfo> users = new HashMap<String, UserInfo>();
	// A chat: its members and its messages. Keys: "s:" + both user names, "g:" + group id.
	private static final Map<String, Set<String>> members = new LinkedHashMap<String, Set<String>>();
	private static final Map<String, List<Message>> chats = new HashMap<String, List<Message>>();
	private static String me;

	public static void login(String userName, String password, BasicCallback callback) {
		int code;
		if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
			code = EMPTY_USER_OR_PASSWORD;
		} else if (passwords.containsKey(userName) && !passwords.get(userName).equals(password)) {
			code = WRONG_PASSWORD;
		} else {
			if (!passwords.containsKey(userName)) {
				passwords.put(userName, password);
				users.put(userName, new UserInfo(userName));
			}
			me = userName;
			code = OK;
		}
		callback.gotResult(code, code == OK ? "login ok" : "login failed");
	}

	public static void logout() {
		me = null;
	}

	/** A copy of the logged-in account's info, or null; updateMyInfo saves changes. */
	public static UserInfo getMyInfo() {
		if (me == null) {
			return null;
		}
		UserInfo info = new UserInfo(me);
		info.setNickname(users.get(me).getNickname());
		return info;
	}

	public static void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
		if (me == null) {
			callback.gotResult(NOT_LOGGED_IN, "not logged in");
			return;
		}
		if (field == UserInfo.Field.nickname) {
			users.get(me).setNickname(info.getNickname());
		}
		callback.gotResult(OK, "updated");
	}

	/**
	 * The file is never read or kept here; the JMessage SDK uploads it as the account's avatar.
	 */
	public static void updateUserAvatar(File avatar, BasicCallback callback) {
		if (me == null) {
			callback.gotResult(NOT_LOGGED_IN, "not logged in");
		} else {
			callback.gotResult(OK, "avatar updated");
		}
	}

	/** The logged-in user's chats that hold messages, or null when no one is logged in. */
	public static List<Conversation> getConversationList() {
		if (me == null) {
			return null;
		}
		List<Conversation> list = new ArrayList<Conversation>();
		for (Map.Entry<String, Set<String>> e : members.entrySet()) {
			List<Message> messages = chats.get(e.getKey());
			if (e.getValue().contains(me) && !messages.isEmpty()) {
				list.add(new Conversation(targetOf(e.getKey(), e.getValue()), messages));
			}
		}
		return list;
	}

	/** The logged-in user's chat with another user (made if new), or null when logged out. */
	public static Conversation getSingleConversation(String userName) {
		if (me == null) {
			return null;
		}
		// The chat is made here when new, with both users as members; in the JMessage SDK this
		// call gives null for a chat not yet made, and createSingleConversation makes one.
		String key = me.compareTo(userName) < 0 ? "s:" + me + "\n" + userName : "s:" + userName + "\n" + me;
		chat(key).add(userName);
		return new Conversation(userName, chats.get(key));
	}

	/** A group's chat (made if new) with the logged-in user in it, or null when logged out. */
	public static Conversation getGroupConversation(long groupId) {
		if (me == null) {
			return null;
		}
		// Here the group chat is made when new; the JMessage SDK gives null for an unknown group
		// chat and offers createGroupConversation for that.
		chat("g:" + groupId);
		return new Conversation(String.valueOf(groupId), chats.get("g:" + groupId));
	}

	public static void sendMessage(Conversation conversation, String text, BasicCallback callback) {
		if (me == null) {
			callback.gotResult(NOT_LOGGED_IN, "not logged in");
			return;
		}
		conversation.getAllMessage().add(new Message(me, text, System.currentTimeMillis()));
		callback.gotResult(OK, "sent");
	}

	/** Forgets every account, chat and the login (for tests). */
	public static void reset() {
		passwords.clear();
		users.clear();
		members.clear();
		chats.clear();
		me = null;
	}

	private static Set<String> chat(String key) {
		if (!members.containsKey(key)) {
			members.put(key, new HashSet<String>());
			chats.put(key, new ArrayList<Message>());
		}
		members.get(key).add(me);
		return members.get(key);
	}

	private static String targetOf(String key, Set<String> chatMembers) {
		if (key.startsWith("g:")) {
			return key.substring(2);
		}
		for (String user : chatMembers) {
			if (!user.equals(me)) {
				return user;
			}
		}
		return me;
	}
}
