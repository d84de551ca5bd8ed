/*
 * Shows the details of one activity and lets the user chat, browse members and the album, apply to
 * join, or end the activity. onCreate reads the id and isFind extras and then calls initview.
 * initview binds the views and listeners, loads the stored user and posts the id to the detail
 * endpoint. The response fills a two-page ViewPager adapter, and assignment copies its fields into
 * the header views. assignment also sets the shared status, groupId and imgUrl fields that the
 * click listener reads later. The radio group and the pager listeners keep the checked tab and
 * page 0 or 1 in step with each other.
 */
package com.cydelor.childtravel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cydelor.childtravel.adapter.ActivityParticularsFragmentAdapter;
import com.cydelor.childtravel.bean.ActivityParticularsBean;
import com.cydelor.childtravel.bean.ActivityParticularsDataBean;
import com.cydelor.childtravel.bean.ActivityParticularsPicNullBean;
import com.cydelor.childtravel.bean.LoginSuccessDataBean;
import com.cydelor.childtravel.bean.StatusBean;
import com.cydelor.childtravel.component.ComponentsManager;
import com.cydelor.childtravel.http.AsyncHttpRequest;
import com.cydelor.childtravel.http.HttpRequestResult;
import com.cydelor.childtravel.utils.CommonUtils;
import com.cydelor.childtravel.utils.GlideCircleTransform;
import com.cydelor.childtravel.http.HttpRequestAddress;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import io.jchat.android.activity.ChatActivity;

import org.apache.http.Header;

/**
 * 活动详情
 */
public class ActivityParticularsActivity extends FragmentActivity {
	// 返回按钮
	private ImageView btnTitleLeft;
	// 标题
	private TextView tvTitle;

	// 总人数
	private Button btnLeft;
	// 头像
	private ImageView imgIcon;
	// 参加人数
	private Button btnRight;
	// 活动名称
	private TextView tvActivityName;
	// 活动发起人
	private TextView tvTheOriginator;
	// 性别
	private TextView tvGender;
	// 年龄
	private TextView tvAge;
	// 时间
	private TextView tvTime;
	// 照片墙
	private RadioButton photo;
	// 活动说明
	private RadioButton particulars;
	// 群聊
	private Button btnGroupChat;
	// 成员
	private Button btnMember;
	// 相册
	private Button btnMap;
	// 申请或结束活动
	private Button btn_apply_for_activity;
	// 单选button组
	private RadioGroup radioGroup;
	// viewpager
	private ViewPager viewpager;
	// 适配器
	private ActivityParticularsFragmentAdapter adapter;
	// user信息
	private LoginSuccessDataBean userBean = null;
	// 活动ID
	private String id = null;
	// 从发现或活动页面跳转
	private boolean isFind = false;

	// 群ID
	private String groupId = "";

	/**
	 * Image path passed to the group chat together with groupId; it stays "" until the detail
	 * response supplies one.
	 */
	private String imgUrl = "";
	// 按钮的显示
	int status = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_particulars);

		ComponentsManager.getComponentManager().pushComponent(
				ActivityParticularsActivity.this);

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		// A missing extra counts as true, so the apply button is hidden only when the caller
		// passes false explicitly.
		isFind = intent.getBooleanExtra("isFind", true);
		initview();
	}

	/**
	 * 初始化布局
	 */
	private void initview() {
		btnTitleLeft = (ImageView) this.findViewById(R.id.btnLeft);
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);

		// 初始化标题
		tvTitle.setText(R.string.activity_particulpar);

		btnLeft = (Button) this.findViewById(R.id.btn_particular_left);
		imgIcon = (ImageView) this.findViewById(R.id.img_particular_icon);
		btnRight = (Button) this.findViewById(R.id.btn_particular_right);
		tvActivityName = (TextView) this.findViewById(R.id.tv_particular_activity_name);
		tvTheOriginator = (TextView) this.findViewById(R.id.tv_the_originator);
		tvGender = (TextView) this.findViewById(R.id.tv_particulars_gender);
		tvAge = (TextView) this.findViewById(R.id.tv_particulars_age);
		tvTime = (TextView) this.findViewById(R.id.tv_particulars_time);
		btnGroupChat = (Button) this.findViewById(R.id.btn_particulars_groupchat);
		btnMember = (Button) this.findViewById(R.id.btn_particulars_member);
		btnMap = (Button) this.findViewById(R.id.btn_particulars_photo_album);
		btn_apply_for_activity = (Button) this.findViewById(R.id.btn_apply_for_activity);
		// This runs before any data arrives; assignment may later change the button's text or set
		// it to GONE, but it never makes it visible again.
		if (!isFind) {
			// View.INVISIBLE: the button is hidden but keeps its space in the layout.
			btn_apply_for_activity.setVisibility(View.INVISIBLE);
		}
		btnTitleLeft.setOnClickListener(listener);
		btnLeft.setOnClickListener(listener);
		imgIcon.setOnClickListener(listener);
		btnRight.setOnClickListener(listener);
		btnGroupChat.setOnClickListener(listener);
		btnMember.setOnClickListener(listener);
		btnMap.setOnClickListener(listener);
		btn_apply_for_activity.setOnClickListener(listener);

		viewpager = (ViewPager) this.findViewById(R.id.viewpager);
		radioGroup = (RadioGroup) this.findViewById(R.id.radiogroup_activity_particulars);
		photo = (RadioButton) this.findViewById(R.id.radio_activity_particulars_photo);
		particulars = (RadioButton) this.findViewById(R.id.radio_activity_particulars);

		// 单选按钮组监听
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Radio ids map to pager pages: photo wall is page 0 and description is page 1;
				// onPageSelected below applies the reverse mapping.
				switch (checkedId) {
				case R.id.radio_activity_particulars_photo:
					viewpager.setCurrentItem(0);
					break;
				case R.id.radio_activity_particulars:
					viewpager.setCurrentItem(1);
					break;
				}
			}
		});

		// viewpager滑动事件监听
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Only pages 0 and 1 are handled, which matches the two tabs in the radio group.
				switch (arg0) {
				case 0:
					photo.setChecked(true);
					break;
				case 1:
					particulars.setChecked(true);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// The user is loaded before the request is sent because assignment compares the activity's
		// uid with this user's uid.
		userBean = CommonUtils.getUserInfo(ActivityParticularsActivity.this);
		getAcitivityInfo();
	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回
			case R.id.btnLeft:

				finish();

				break;

			case R.id.btn_particulars_groupchat:
				// groupId is "" until a detail response sets it, so a tap before loading, or on an
				// activity without a group, does nothing.
				if (null != groupId && !TextUtils.isEmpty(groupId)) {
					startGroupChat(groupId, imgUrl);
				}
				break;

			case R.id.btn_particulars_member:
				startActivity(new Intent(getApplicationContext(),
						MemberActivity.class).putExtra("id", id));
				break;

			case R.id.btn_particulars_photo_album:
				startActivity(new Intent(getApplicationContext(),
						PhotoAlbumFragmentActivity.class).putExtra("id", id));

				break;
			case R.id.btn_apply_for_activity:

				// status is set by assignment: 1 means the user started the activity, 2 means they
				// have not applied yet, and any other value ignores the tap.
				switch (status) {
				// 自己发起的活动
				case 1:

					new AlertDialog.Builder(ActivityParticularsActivity.this)
							.setMessage(
									ActivityParticularsActivity.this
											.getString(R.string.check_end))
							.setPositiveButton(
									ActivityParticularsActivity.this
											.getString(R.string.commit),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 停止活动

											btn_apply_for_activity.setVisibility(View.GONE);

											endActivity();

										}

									})
							.setNegativeButton(
									ActivityParticularsActivity.this
											.getString(R.string.cancel),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Log.i("alertdialog",
													" 请保存数据！");
											// 取消退出
										}
									}).show();
					break;
				//申请参加
				case 2:
					applyForActivity();
					break;
				}
				break;
			}
		}

	};

	/**
	 * 进群聊天
	 * 
	 * @param GroupId
	 */
	public void startGroupChat(String GroupId, String imgUrl) {

		Intent intent = new Intent();
		// The group id must be a decimal number; otherwise Long.valueOf throws
		// NumberFormatException, which this method does not catch.
		long groupId = Long.valueOf(GroupId);
		intent.putExtra("fromGroup", true);
		intent.putExtra("groupID", groupId);
		intent.putExtra("imgUrl", imgUrl);
		intent.setClass(ActivityParticularsActivity.this, ChatActivity.class);
		startActivity(intent);
	}

	/**
	 * 根据id获取活动详情
	 * 
	 */
	public void getAcitivityInfo() {
		RequestParams params = new RequestParams();
		// With a null id the request goes out with no id parameter.
		if (null != id) {
			Log.d("zz", "查看的活动的ID=" + id);
			params.put("id", id);
		}

		final AsyncHttpRequest client = new AsyncHttpRequest(
				ActivityParticularsActivity.this);
		// The dialog is closed in both onSuccess and onFailure, so each outcome dismisses it
		// exactly once.
		client.showProgressDialog();
		client.setCookie();
		client.post("?s=/App/act/actDetail.html", params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						client.closeProgressDialog();
						try {
							// The login check runs on every response before the error check.
							HttpRequestResult.isLogin(
									ActivityParticularsActivity.this, response);
							if (HttpRequestResult.isError(response)) {
								HttpRequestResult.parseError(
										ActivityParticularsActivity.this,
										response);
								StatusBean errorBean = JSON.parseObject(
										response, StatusBean.class);
								// Only status 2 produces a toast here; other error statuses are
								// handled by parseError alone.
								if (errorBean.getStatus() == 2) {
									CommonUtils.showToast(
											getApplicationContext(),
											errorBean.getMessage());
								}
							} else {
								Log.d("zz", response);
								// Any "[" in the raw text selects the bean shape with a picture
								// list; without one, the other shape is parsed. In both cases the
								// adapter gets one non-null bean and one null.
								if (response.contains("[")) {

									ActivityParticularsBean data = JSON
											.parseObject(response,
													ActivityParticularsBean.class);
									// groupId and imgUrl change only when both im and image are
									// present; otherwise they keep their earlier values.
									if (data.getData().getIm() != null
											&& data.getData().getImage() != null) {
										groupId = data.getData().getIm();
										imgUrl = data.getData().getImage();
									}
									FragmentManager fm = getSupportFragmentManager();
									adapter = new ActivityParticularsFragmentAdapter(
											fm, data, null);
									viewpager.setAdapter(adapter);
									assignment(data.getData());

								} else {

									ActivityParticularsPicNullBean dataNull = JSON
											.parseObject(
													response,
													ActivityParticularsPicNullBean.class);
									FragmentManager fm = getSupportFragmentManager();
									adapter = new ActivityParticularsFragmentAdapter(
											fm, null, dataNull);
									viewpager.setAdapter(adapter);

									if (dataNull.getData() != null) {
										// The fields are copied into the list-shaped bean so that
										// assignment handles a single type; pic is left null
										// because this response shape has no pictures.
										ActivityParticularsDataBean data = new ActivityParticularsDataBean();

										groupId = dataNull.getData().getIm();
										imgUrl = dataNull.getData().getImage();
										data.setId(dataNull.getData().getId());
										data.setTitle(dataNull.getData()
												.getTitle());
										data.setNickname(dataNull.getData()
												.getNickname());
										data.setBabyAge(dataNull.getData()
												.getBabyAge());
										data.setBabySex(dataNull.getData()
												.getBabySex());
										data.setImage(dataNull.getData()
												.getImage());
										data.setStarttime(dataNull.getData()
												.getStarttime());
										data.setEndtime(dataNull.getData()
												.getEndtime());
										data.setDescription(dataNull.getData()
												.getDescription());
										data.setPic(null);
										data.setHits(dataNull.getData()
												.getHits());
										data.setTotal(dataNull.getData()
												.getTotal());
										data.setJoin(dataNull.getData()
												.getJoin());
										data.setUid(dataNull.getData().getUid());
										data.setIs_join(dataNull.getData()
												.getIs_join());
										assignment(data);
									}

								}
							}
						} catch (Exception e) {
							// Any exception while parsing or filling views ends in this toast;
							// views that were already set before the exception keep their values.
							CommonUtils.showToast(getApplicationContext(),
									getApplicationContext().getString(
											R.string.server_error));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						client.closeProgressDialog();
						HttpRequestResult.onError(
								ActivityParticularsActivity.this, statusCode,
								responseString, throwable);
					}
				});
	}

	/**
	 * 申请参加
	 */
	public void applyForActivity() {

		// The im value comes from shared preferences, under a key taken from a string resource,
		// and is sent only when it is non-empty.
		String im = CommonUtils.getSharedPreferences(
				ActivityParticularsActivity.this, getString(R.string.im));
		RequestParams params = new RequestParams();
		// Without an id, neither im nor actId is sent.
		if (null != id) {
			if (im != null && !TextUtils.isEmpty(im)) {
				params.put("im", im);
			}
			params.put("actId", id);
		}
		final AsyncHttpRequest client = new AsyncHttpRequest(
				ActivityParticularsActivity.this);
		client.showProgressDialog();
		client.setCookie();
		client.post("?s=/App/SystemMessage/apply.html", params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						client.closeProgressDialog();
						// Both branches only show the server message: the error branch needs a
						// non-null message, and the success branch needs a non-empty one. status
						// and the button stay as they were after applying.
						if (HttpRequestResult.isError(response)) {
							HttpRequestResult.parseError(
									ActivityParticularsActivity.this, response);
							StatusBean statusBean = JSON.parseObject(response,
									StatusBean.class);
							if (null != statusBean.getMessage()) {
								CommonUtils.showToast(
										ActivityParticularsActivity.this,
										statusBean.getMessage());
							}
						} else {
							StatusBean statusBean = JSON.parseObject(response,
									StatusBean.class);
							if (!TextUtils.isEmpty(statusBean.getMessage())) {
								CommonUtils.showToast(
										ActivityParticularsActivity.this,
										statusBean.getMessage());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						client.closeProgressDialog();
						HttpRequestResult.onError(
								ActivityParticularsActivity.this, statusCode,
								responseString, throwable);
					}
				});
	}

	/**
	 * 停止活动
	 */
	public void endActivity() {
		RequestParams params = new RequestParams();
		// A null id skips the request entirely, although the caller has already hidden the button.
		if (null != id) {
			// The title is whatever assignment put into tvActivityName, or the layout's text if
			// the detail load never set one.
			params.put("Title", tvActivityName.getText().toString());
			params.put("actId", id);

			final AsyncHttpRequest client = new AsyncHttpRequest(
					ActivityParticularsActivity.this);
			client.showProgressDialog();
			client.setCookie();
			client.post("?s=/App/Act/endAct.html", params,
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							client.closeProgressDialog();
							if (HttpRequestResult.isError(response)) {
								HttpRequestResult.parseError(
										ActivityParticularsActivity.this,
										response);
								StatusBean statusBean = JSON.parseObject(
										response, StatusBean.class);
								if (null != statusBean.getMessage()) {
									CommonUtils.showToast(
											ActivityParticularsActivity.this,
											statusBean.getMessage());
								}
							} else {
								StatusBean statusBean = JSON.parseObject(
										response, StatusBean.class);
								if (!TextUtils
										.isEmpty(statusBean.getMessage())) {
									CommonUtils.showToast(
											ActivityParticularsActivity.this,
											statusBean.getMessage());
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							client.closeProgressDialog();
							HttpRequestResult.onError(
									ActivityParticularsActivity.this,
									statusCode, responseString, throwable);
						}
					});
		}
	}

	/**
	 * 给控件赋值
	 * 
	 * @param data
	 */
	public void assignment(ActivityParticularsDataBean data) {
		// Both hits and total write btnLeft, so total wins when both are present: hits "12" and
		// total "30" leave btnLeft showing the person string formatted with "30".
		if (!TextUtils.isEmpty(data.getHits())) {
			btnLeft.setText(String.format(getString(R.string.person),
					data.getHits()));
		}
		if (!TextUtils.isEmpty(data.getTotal())) {
			btnLeft.setText(String.format(getString(R.string.person),
					data.getTotal()));
		}
		if (!TextUtils.isEmpty(data.getJoin())
				&& !TextUtils.isEmpty(data.getTotal())) {
			// For example, join "5" and total "20" format the person string with "5/20".
			btnRight.setText(String.format(getString(R.string.person), data
					.getJoin() + "/" + data.getTotal()));
		}
		// Image paths are relative and are prefixed with PIC_ADDRESS; the placeholder shows until
		// the circular image loads.
		if (!TextUtils.isEmpty(data.getImage())) {
			Glide.with(ActivityParticularsActivity.this)
					.load(HttpRequestAddress.PIC_ADDRESS + data.getImage())
					.placeholder(R.drawable.default_display_80)
					.transform(new GlideCircleTransform(getApplicationContext()))
					.into(imgIcon);
		}
		if (!TextUtils.isEmpty(data.getTitle())) {
			tvActivityName.setText(data.getTitle());
		}
		if (!TextUtils.isEmpty(data.getNickname())) {
			tvTheOriginator.setText(String.format(
					getString(R.string.initiator_), data.getNickname()));
		}
		if (!TextUtils.isEmpty(data.getBabySex())) {
			tvGender.setText(data.getBabySex());
		}
		// babyAge is checked only for null, not for emptiness, and is shown through toString.
		if (null != data.getBabyAge()) {
			tvAge.setText(data.getBabyAge().toString());
		}
		if (!TextUtils.isEmpty(data.getStarttime())
				&& !TextUtils.isEmpty(data.getEndtime())) {
			// Each hyphen in both times becomes a dot, and the two times are joined by an em dash,
			// so "x-y" and "z-w" become "x.y—z.w".
			tvTime.setText(data.getStarttime().replaceAll("-", ".") + "—"
					+ data.getEndtime().replaceAll("-", "."));
		}
		Log.d("zz", data.getUid() + ":" + userBean.getUid() + ":"
				+ data.getIs_join());
		// If either uid is null, status keeps its earlier value, 3 after the first load, and the
		// button does nothing.
		if (userBean.getUid() != null && data.getUid() != null) {
			// The server's uid is a string, and the stored user's uid is compared through its
			// toString form.
			if (data.getUid().equals(userBean.getUid().toString())) {
				Log.d("zz", data.getUid() + ":" + userBean.getUid().toString());
				status = 1;
				btn_apply_for_activity.setText(getString(R.string.end_activity));
			} else {
				// 没有申请
				if (data.getIs_join().equals("0")) {
					Log.d("zz", "isJion=0");
					status = 2;
					btn_apply_for_activity.setText(getString(R.string.apply_for_activity));
				}
				// 已经申请
				if (data.getIs_join().equals("1")) {
					Log.d("zz", "isJion!=0");
					status = 3;
					// GONE, unlike INVISIBLE above, also gives up the button's layout space.
					btn_apply_for_activity.setVisibility(View.GONE);
				}
			}
		}
	}
}
