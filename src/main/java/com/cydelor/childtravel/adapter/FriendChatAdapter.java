/*
 * Lists the user's friends, each row showing the nickname, last message, its time and a round
 * avatar. A tap on a row opens ChatActivity with the friend's mobile number as the chat target.
 * Row views are reused, so every bind sets both the texts and the click listener anew.
 */
package com.cydelor.childtravel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydelor.childtravel.R;
import com.cydelor.childtravel.bean.MyFriendDataBean;
import com.cydelor.childtravel.http.HttpRequestAddress;
import com.cydelor.childtravel.utils.GlideCircleTransform;

import java.util.ArrayList;

import io.jchat.android.activity.ChatActivity;

/** My friends with their latest chat message and its time; a tap opens the chat with that friend. */
public class FriendChatAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MyFriendDataBean> list;
	private LayoutInflater layoutInflater;

	public FriendChatAdapter(Context context, ArrayList<MyFriendDataBean> list) {
		this.context = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.friend_chat_listview_item_left, parent, false);
		}
		// Final so the click listener below captures this friend, not whatever the row shows
		// later.
		final MyFriendDataBean friend = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_friend_chat_item_name)).setText(friend.getNickname());
		((TextView) convertView.findViewById(R.id.tv_friend_chat_item_content)).setText(friend.getMessage());
		((TextView) convertView.findViewById(R.id.tv_friend_chat_item_date)).setText(friend.getTime());
		// The avatar loads from PIC_ADDRESS plus the friend's image path, cropped to a circle,
		// with default_display_80 shown until it arrives.
		Glide.with(context).load(HttpRequestAddress.PIC_ADDRESS + friend.getImage())
				.placeholder(R.drawable.default_display_80).transform(new GlideCircleTransform(context))
				.into((ImageView) convertView.findViewById(R.id.image_pic));
		// The listener is replaced on every bind, so a reused row opens the chat of the friend it
		// now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ChatActivity.class);
				// ChatActivity receives the friend's mobile number under the key "targetId".
				intent.putExtra("targetId", friend.getMobile());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
