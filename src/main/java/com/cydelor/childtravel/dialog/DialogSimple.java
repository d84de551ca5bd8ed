/*
 * A dialog that shows a layout resource passed in at construction and inflates it in onCreate. For
 * the photo-choice layout it also sends clicks on its camera, album and cancel buttons to the
 * click listener it was given. Every constructor casts the context to Activity, so a context that
 * is not an Activity throws ClassCastException.
 */
package com.cydelor.childtravel.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cydelor.childtravel.R;

public class DialogSimple extends Dialog {
	Context context;
	Activity mActivity;
	int layoutRes;
	View.OnClickListener listener;
	AdapterView.OnItemClickListener itemlistener;
	public DialogSimple(Context context){
		super(context);
		this.context = context;
		mActivity=(Activity)context;
	}

	public DialogSimple(Context context, int resLayout){
		super(context);
		this.context = context;
		layoutRes=resLayout;
		mActivity=(Activity)context;
	}

	public DialogSimple(Context context, int theme, int resLayout, View.OnClickListener listener){
		super(context, theme);
		this.context = context;
		layoutRes=resLayout;
		mActivity=(Activity)context;
		this.listener=listener;
	}
	
	public DialogSimple(Context context, int theme, int resLayout,AdapterView.OnItemClickListener itemlistener){
		super(context, theme);
		this.context = context;
		layoutRes=resLayout;
		mActivity=(Activity)context;
		this.itemlistener=itemlistener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		// Any other layout is shown with no listeners attached here. Constructors that take no
		// click listener leave listener null, so those buttons would have no click handling.
		switch (layoutRes) {
			case R.layout.mypage_phote_dialog:
				findViewById(R.id.carmera).setOnClickListener(listener);
				findViewById(R.id.photoshop).setOnClickListener(listener);
				findViewById(R.id.cancel).setOnClickListener(listener);
				break;
			default:break;
		}
	}

}
