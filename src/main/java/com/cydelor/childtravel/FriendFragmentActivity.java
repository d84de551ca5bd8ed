/*
 * Shows the friends screen: a title, a back button that finishes the activity, and a two-page
 * ViewPager filled by FriendActivityFragmentAdapter. It registers itself with ComponentsManager,
 * then reuses MyActivityFragmentActivity.bindTabs so the radio tabs and the pager follow each
 * other.
 */
package com.cydelor.childtravel;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cydelor.childtravel.adapter.FriendActivityFragmentAdapter;
import com.cydelor.childtravel.component.ComponentsManager;

/** Friends: page 0 my friends with their latest chat, page 1 my friends' activities. */
public class FriendFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);
		ComponentsManager.getComponentManager().pushComponent(this);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.friend);
		findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ViewPager viewPager = (ViewPager) findViewById(R.id.vPager);
		viewPager.setAdapter(new FriendActivityFragmentAdapter(getSupportFragmentManager()));
		// radio_friend_chat stands for page 0; any other checked id leads to page 1.
		MyActivityFragmentActivity.bindTabs(viewPager, (RadioGroup) findViewById(R.id.radio_friend_group),
				(RadioButton) findViewById(R.id.radio_friend_chat),
				(RadioButton) findViewById(R.id.radio_friend_myactivity));
	}
}
