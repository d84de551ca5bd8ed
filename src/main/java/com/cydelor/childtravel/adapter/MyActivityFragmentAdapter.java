/*
 * Pager adapter with two fixed pages: position 0 is MyActivityLeftFragment and position 1 is
 * MyActivityRightFragment. Each page is created once and stored in the cache map, so later getItem
 * calls return the same instance.
 */
package com.cydelor.childtravel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cydelor.childtravel.fragment.MyActivityLeftFragment;
import com.cydelor.childtravel.fragment.MyActivityRightFragment;

import java.util.HashMap;

public class MyActivityFragmentAdapter extends FragmentStatePagerAdapter {
	private HashMap<Integer, Fragment> cache=new HashMap<Integer, Fragment>();
	 
	public MyActivityFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		if(cache.containsKey(position)){
			fragment=cache.get(position);
		}else{
			fragment=null;
			switch (position) {
			case 0:
				fragment = new MyActivityLeftFragment();
				break;
			case 1:
				fragment = new MyActivityRightFragment();
				break;
			}
			// Any position other than 0 or 1 stores and returns null.
			cache.put(position, fragment);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

}
