/*
 * Shows another member's profile, identified by the mobile number passed in the starting Intent,
 * and lets the user vote on that member or send a friend request. Startup finds the views, sizes
 * the grid and posts a detail request. The success callback parses the reply into the shared bean
 * field, then fills in the nickname, round avatar and activity grid. The click listener reads that
 * same field to decide whether a vote is allowed and which id to send, so voting does nothing
 * until the detail reply has arrived. The vote and friend requests each use their own client and
 * progress dialog, and show the server's message as a toast.
 */
package com.cydelor.childtravel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cydelor.childtravel.adapter.ReleaseActivityGridViewAdapter;
import com.cydelor.childtravel.bean.BabyParticularsBean;
import com.cydelor.childtravel.bean.BabyParticularsDataBean;
import com.cydelor.childtravel.bean.MyActivityDataIngBean;
import com.cydelor.childtravel.bean.StatusBean;
import com.cydelor.childtravel.component.ComponentsManager;
import com.cydelor.childtravel.http.AsyncHttpRequest;
import com.cydelor.childtravel.http.HttpRequestResult;
import com.cydelor.childtravel.utils.CommonUtils;
import com.cydelor.childtravel.http.HttpRequestAddress;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

public class MemberInfo extends Activity {
	private ImageView btnLeft = null;
	private TextView tvTitle = null;
	private TextView tvRight = null;
	private ImageView im_myinfo_photo;
	private TextView tv_memberinfo_nickname;
	private ImageView lPraise;
	private ImageView rPraise;
	private GridView gridview;
	private Button addFriends;
	/**
	 * Last parsed member detail. It stays null until the detail request succeeds, and the vote
	 * clicks read the approve flags and the member id from it.
	 */
	BabyParticularsBean bean;
	/**
	 * getStringExtra returns null when the "mobile" extra is absent, which replaces this empty
	 * default. The value is both the lookup key for the detail request and the id sent by
	 * addFriend.
	 */
	String friendId = "";
	String name =null;
	String img =null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		
		ComponentsManager.getComponentManager().pushComponent(this);		 
		friendId=getIntent().getStringExtra("mobile");
		initView();
		

	}
	private void initView() {
		btnLeft = (ImageView) findViewById(R.id.btnLeft);	
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvRight = (TextView) findViewById(R.id.tvRight);
		im_myinfo_photo = (ImageView) findViewById(R.id.im_myinfo_photo);
		tv_memberinfo_nickname = (TextView) findViewById(R.id.tv_memberinfo_nickname);
		lPraise = (ImageView) findViewById(R.id.img_left_praise);
		rPraise = (ImageView) findViewById(R.id.img_right_praise);
		gridview = (GridView) findViewById(R.id.details_gridv);
		addFriends=(Button) findViewById(R.id.btn_add_friend);
		tvTitle.setText(getString(R.string.particulars));		
		// The views must be found before this call because its response callbacks write into them.
		// The request itself only starts here and finishes later.
		getMember();
		getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// the grid view takes a third of the screen height
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gridview.getLayoutParams();

        // The division is integer division, so a 1920-pixel-high screen gives a 640-pixel grid and
        // a 1000-pixel one gives 333. The cast above needs the grid's parent to be a LinearLayout,
        // or it throws ClassCastException.
        linearParams.height = screenHeight/3;

        gridview.setLayoutParams(linearParams);

		btnLeft.setOnClickListener(listener);
		lPraise.setOnClickListener(listener);
		rPraise.setOnClickListener(listener);
		gridview.setOnItemClickListener(itemClickListener);
		addFriends.setOnClickListener(listener);
	}
	public void getMember() {
		RequestParams params = new RequestParams();
		// Without a "mobile" extra the detail request is still posted, but with no parameters.
		if (friendId != null)
			params.put("mobile",friendId);
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		client.showProgressDialog();
		client.setCookie();
		client.post("?s=/App/User/detail.html", params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// Every callback closes the progress dialog first, so the dialog is closed
						// on error replies as well as on data.
						client.closeProgressDialog();
						if (HttpRequestResult.isError(responseString)) {
							HttpRequestResult.parseError(MemberInfo.this,
									responseString);
						} else {
							// The parsed reply is kept in the field rather than a local so that
							// later vote clicks can use it.
							bean = JSON.parseObject(responseString, BabyParticularsBean.class);
							if (bean.getData() != null)
								controlAssignment(bean.getData());
							// The grid gets an adapter only when the reply carries an activity
							// list. Otherwise it keeps no adapter and stays empty.
							if (bean.getData() != null && bean.getData().getAct() != null)
								GridViewAssignment(bean.getData().getAct());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						client.closeProgressDialog();
						HttpRequestResult.onError(MemberInfo.this, statusCode,
								responseString, throwable);
					}
				});

	}
	public void controlAssignment(BabyParticularsDataBean bean){		
		if (bean.getNickname() != null)
			tv_memberinfo_nickname.setText(bean.getNickname());
		if (bean.getImage() != null && !TextUtils.isEmpty(bean.getImage())) {
			// The image value is a relative path appended to PIC_ADDRESS. Glide decodes it as a
			// bitmap for a 200 by 200 target, and the result is passed through toRoundBitmap
			// before it is shown.
			Glide.with(this).load(HttpRequestAddress.PIC_ADDRESS+bean.getImage()).asBitmap().placeholder(R.drawable.default_display_80).into(
					new SimpleTarget<Bitmap>(200, 200) {
						@Override
						public void onResourceReady(Bitmap resource,
								GlideAnimation<? super Bitmap> glideAnimation) {									
							Bitmap bitmap = CommonUtils.toRoundBitmap(resource);
							im_myinfo_photo.setImageBitmap(bitmap);
						}				
					});
			Log.d("zz","img="+bean.getImage());
		}
	}
	/**
	 * Each call builds a new adapter around the given list and replaces whatever adapter the grid
	 * had before.
	 */
	public void GridViewAssignment(ArrayList<MyActivityDataIngBean> act) {
		ReleaseActivityGridViewAdapter adapter = new ReleaseActivityGridViewAdapter(
				this, act);
		gridview.setAdapter(adapter);

	}
	/**
	 * 添加好友
	 * 
	 * @param friendId
	 */
	public void addFriend(final Activity context, String friendId) {
		// Only the trimmed value is checked for emptiness, and the untrimmed friendId is what gets
		// posted. For example, " 138 " passes the check and is sent with its spaces. An all-blank
		// id sends nothing and shows no dialog.
		if (!TextUtils.isEmpty(friendId.trim())) {
			RequestParams params = new RequestParams();
			params.put("friendId", friendId);
			final AsyncHttpRequest client = new AsyncHttpRequest(context);
			client.showProgressDialog();
			client.setCookie();
			client.post("?s=/App/User/applyFriend.html", params,
					new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							client.closeProgressDialog();
							// This handler catches exceptions while parsing, so a malformed reply
							// shows the server_error toast instead of propagating. The detail and
							// vote handlers have no such guard.
							try {
								if (HttpRequestResult.isError(responseString)) {
									HttpRequestResult.parseError(context,
											responseString);
								} else {
									StatusBean bean = JSON.parseObject(
											responseString, StatusBean.class);
									if (bean.getMessage() != null
											&& !TextUtils.isEmpty(bean
													.getMessage())) {
										// The toast uses the application context, while errors go
										// through the passed activity context.
										CommonUtils
												.showToast(
														MemberInfo.this.getApplicationContext(),
														bean.getMessage());
									}
								}
							} catch (Exception e) {
								CommonUtils
										.showToast(
												context,
												context.getString(R.string.server_error));
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							client.closeProgressDialog();
							HttpRequestResult.onError(context, statusCode,
									responseString, throwable);
						}
					});
		}
	}
	public void praise(String id, String type) {
		RequestParams params = new RequestParams();
		// The id and type are sent only when both are non-null. Otherwise the request still goes
		// out with empty parameters.
		if (id != null && type != null) {
			params.put("id", id);
			params.put("type", type);
		}
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		client.showProgressDialog();
		client.setCookie();
		client.post("?s=/App/User/approve.html", params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						client.closeProgressDialog();

						if (HttpRequestResult.isError(responseString)) {
							HttpRequestResult.parseError(MemberInfo.this,
									responseString);
						} else {
							StatusBean bean = JSON.parseObject(responseString,
									StatusBean.class);
							if (bean.getMessage() != null && !TextUtils.isEmpty(bean.getMessage())) {
								CommonUtils.showToast(MemberInfo.this.getApplicationContext(),bean.getMessage());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						client.closeProgressDialog();
						HttpRequestResult.onError(MemberInfo.this, statusCode,
								responseString, throwable);
					}
				});
	}
	// 监听
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_left_praise:
				// Until the member detail has arrived there is no member to vote for.
				if (bean == null || bean.getData() == null) break;
				// An approve_status of 1 means a vote is allowed. Any other value shows a fixed
				// toast and sends no request. The left image sends type "1" and the right image
				// sends type "0".
				if (bean.getData().getApprove_status() == 1) {
					// The id is converted with toString and trimmed, so the request carries its
					// text form without surrounding spaces.
					praise(bean.getData().getId().toString().trim(), "1");
				}else{
					CommonUtils.showToast(MemberInfo.this, "今天不能再次操作");
				}
				break;
			case R.id.img_right_praise:
				if (bean == null || bean.getData() == null) break;
				if (bean.getData().getDisapprove_status() == 1) {
					praise(bean.getData().getId().toString().trim(), "0");
				}else{
					CommonUtils.showToast(MemberInfo.this, "今天不能再次操作");
				}
				break;
			case R.id.btn_add_friend:
				addFriend(MemberInfo.this, friendId);
				// The button is disabled as soon as the request starts, whatever the server
				// replies, so only one friend request can be sent from this instance of the
				// screen.
				addFriends.setClickable(false);
				break;
			case R.id.btnLeft:
				// finish removes the activity from its task only. Nothing here removes it from
				// ComponentsManager.
				MemberInfo.this.finish();
				break;

			}
		}
	};
	// 监听
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			
		}
	};
}
