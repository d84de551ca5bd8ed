// A small replacement of the JChat UI kit's chat screen (io.jchat, a modified copy in the original
// app), which cannot be had here. It shows one conversation of the logged-in user: a group one
// (extras fromGroup true and groupID) or one with another user (String extra targetId). The typed
// text is sent as the logged-in user. The UI is built in code.
package io.jchat.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;
import io.jchat.android.tools.HandleResponseCode;

public class ChatActivity extends Activity {
	public ListView messageList;
	public EditText input;
	public Button send;
	private Conversation conversation;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("fromGroup", false)) {
			conversation = JMessageClient.getGroupConversation(getIntent().getLongExtra("groupID", 0));
		} else {
			conversation = JMessageClient.getSingleConversation(getIntent().getStringExtra("targetId"));
		}
		if (conversation == null) {
			HandleResponseCode.onHandle(this, JMessageClient.NOT_LOGGED_IN, false);
			finish();
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(conversation.getTargetId());
		root.addView(title);
		messageList = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		messageList.setAdapter(adapter);
		root.addView(messageList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bar = new LinearLayout(this);
		input = new EditText(this);
		input.setContentDescription("input");
		bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		send = new Button(this);
		send.setText("发送");
		send.setContentDescription("send");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});
		bar.addView(send);
		root.addView(bar);
		setContentView(root);
		showMessages();
	}

	private void sendText() {
		String text = input.getText().toString();
		if (text.trim().length() == 0) {
			return;
		}
		JMessageClient.sendMessage(conversation, text, new BasicCallback() {
			@Override
			public void gotResult(int code, String desc) {
				if (code == JMessageClient.OK) {
					input.setText("");
					showMessages();
				} else {
					HandleResponseCode.onHandle(ChatActivity.this, code, false);
				}
			}
		});
	}

	private void showMessages() {
		adapter.clear();
		for (Message m : conversation.getAllMessage()) {
			adapter.add(m.getFromUser() + ": " + m.getText());
		}
	}
}
