package com.cydelor.childtravel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cydelor.childtravel.fragment.FriendActivityFragment;
import com.cydelor.childtravel.fragment.FriendChatFragment;

import java.util.HashMap;

public class FriendActivityFragmentAdapter extends FragmentStatePagerAdapter {

	private HashMap<Integer,Fragment> cache=new HashMap<Integer, Fragment>();

	public FriendActivityFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		// Each fragment is built once per position and reused: 0 is the chat page, 1 the activity
		// list.
		if(cache.containsKey(position)){
			fragment=cache.get(position);
		}else {
			fragment=null;
			switch (position) {
				case 0:
					fragment = new FriendChatFragment();
					break;

				case 1:
					fragment = new FriendActivityFragment();
					break;
			}
			cache.put(position, fragment);
		}
		return fragment;

	}
	@Override
	public int getCount() {
		// Positions beyond the getItem cases would cache null.
		return 2;
	}

}
