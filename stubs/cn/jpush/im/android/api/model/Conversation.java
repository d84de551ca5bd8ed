// A stand-in for the JMessage IM SDK's Conversation, which cannot be had here: one chat as the
// logged-in user sees it. targetId is the other user's name (single chat) or the group id.
// The message list is shared with the other members' views of the same chat.
package cn.jpush.im.android.api.model;

import java.util.List;

public class Conversation {
	private final String targetId;
	private final List<Message> messages;

	public Conversation(String targetId, List<Message> messages) {
		this.targetId = targetId;
		this.messages = messages;
	}

	public String getTargetId() {
		return targetId;
	}

	/** All messages, oldest first. */
	public List<Message> getAllMessage() {
		return messages;
	}

	public String getLatestText() {
		return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getText();
	}

	public long getLastMsgDate() {
		return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).getCreateTime();
	}
}
