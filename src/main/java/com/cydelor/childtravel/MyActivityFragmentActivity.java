/*
 * Shows the my-activities screen with a title, a back button and a two-page ViewPager filled by
 * MyActivityFragmentAdapter. It registers itself with ComponentsManager and links the pager to two
 * radio tabs through bindTabs, which FriendFragmentActivity also calls for its own tabs.
 */
package com.cydelor.childtravel;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cydelor.childtravel.adapter.MyActivityFragmentAdapter;
import com.cydelor.childtravel.component.ComponentsManager;

/**
 * My activities: page 0 what I published, page 1 what I joined; the two radio tabs and the pager
 * follow each other.
 */
public class MyActivityFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		ComponentsManager.getComponentManager().pushComponent(this);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.my_activity);
		findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new MyActivityFragmentAdapter(getSupportFragmentManager()));
		bindTabs(viewPager, (RadioGroup) findViewById(R.id.radio_myactivity_group),
				(RadioButton) findViewById(R.id.radio_myactivity_latest),
				(RadioButton) findViewById(R.id.radio_myactivity_gather));
	}

	/** Checking a tab shows its page, and turning to a page checks its tab. */
	static void bindTabs(final ViewPager viewPager, RadioGroup group, final RadioButton first,
			final RadioButton second) {
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the first button maps to page 0; every other checked id maps to page 1, so
				// this fits two-page pagers only.
				viewPager.setCurrentItem(checkedId == first.getId() ? 0 : 1);
			}
		});
		// Selecting a page checks its tab, which calls the listener above with the page already
		// shown. setOnPageChangeListener keeps one listener, so a later call replaces this one.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				(position == 0 ? first : second).setChecked(true);
			}
		});
	}
}
