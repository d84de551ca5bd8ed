/*
 * Schedules a Runnable for a view's next animation frame using the API 16 View method.
 */
package com.cydelor.childtravel.photoview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

	@SuppressLint("NewApi")
	public static void postOnAnimation(View view, Runnable r) {
		view.postOnAnimation(r);
	}
}
