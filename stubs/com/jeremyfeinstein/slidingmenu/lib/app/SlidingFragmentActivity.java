// A small stand-in for SlidingFragmentActivity of the SlidingMenu library, which cannot be had here.
// The window's content is a SlidingMenu: setContentView puts the layout on top ("above"),
// setBehindContentView puts the menu layout underneath ("behind"). Both stay in the window, so
// findViewById finds views of either.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
			super.setContentView(slidingMenu);
		}
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		SlidingMenu menu = getSlidingMenu();
		menu.setContent(getLayoutInflater().inflate(layoutResID, menu, false));
	}

	/**
	 * Neither this nor setContentView is required here; the library throws in onPostCreate unless
	 * both were called.
	 */
	public void setBehindContentView(int layoutResID) {
		SlidingMenu menu = getSlidingMenu();
		menu.setMenu(getLayoutInflater().inflate(layoutResID, menu, false));
	}
}
