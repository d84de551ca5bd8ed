/*
 * Supplies a two-page pager whose fragments are built from the same pair of beans given to the
 * constructor: page 0 is the photo fragment and page 1 the details fragment. Each fragment is
 * created on its first request and stored by position, so later getItem calls for that page return
 * the same instance.
 */
package com.cydelor.childtravel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cydelor.childtravel.bean.ActivityParticularsBean;
import com.cydelor.childtravel.bean.ActivityParticularsPicNullBean;
import com.cydelor.childtravel.fragment.ActivityParticularsFragment;
import com.cydelor.childtravel.fragment.ActivityParticularsPhotoFragment;

import java.util.HashMap;

public class ActivityParticularsFragmentAdapter extends FragmentStatePagerAdapter {


	/**
	 * Holds one fragment per position once it has been created; nothing in this class removes
	 * entries.
	 */
	private HashMap<Integer,Fragment> cache=new HashMap<Integer, Fragment>();
	ActivityParticularsBean bean;
	ActivityParticularsPicNullBean Bean;

	public ActivityParticularsFragmentAdapter(FragmentManager fm,ActivityParticularsBean bean,ActivityParticularsPicNullBean Bean) {
		super(fm);
		this.bean=bean;
		this.Bean=Bean;
	}

	@Override
	public Fragment getItem(int position){
		Fragment fragment;
		if(cache.containsKey(position)){
			fragment=cache.get(position);
		}else {
			fragment=null;
			switch (position) {
				case 0:
					fragment = new ActivityParticularsPhotoFragment(bean,Bean);
					break;

				case 1:
					fragment = new ActivityParticularsFragment(bean,Bean);
					break;
			}
			cache.put(position, fragment);
		}
		return fragment;

	}
	@Override
	public int getCount() {
		return 2;
	}

}
