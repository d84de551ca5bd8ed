/*
 * Lists the current user's activity albums in a ListView. onCreate registers the screen with
 * ComponentsManager and calls initview, which binds the back button and list and starts the album
 * request. initview then builds the adapter over the shared dataList. The response callback
 * appends the parsed entries to that same list and calls notifyDataSetChanged, so it needs the
 * adapter to exist by the time the response arrives.
 */
package com.cydelor.childtravel;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cydelor.childtravel.adapter.ActivityPictureAdapter;
import com.cydelor.childtravel.bean.ActivityPictureBean;
import com.cydelor.childtravel.bean.ActivityPictureDataBean;
import com.cydelor.childtravel.component.ComponentsManager;
import com.cydelor.childtravel.http.AsyncHttpRequest;
import com.cydelor.childtravel.http.HttpRequestResult;
import com.cydelor.childtravel.utils.CommonUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 我的相册
 */
public class ActivityPictureActivity extends Activity {

	// 活动相册列表数据
	ArrayList<ActivityPictureDataBean> dataList = new ArrayList<ActivityPictureDataBean>();

	// 返回按钮
	ImageView btnLeft;
	// 标题
	TextView tvTitle;
	// 列表
	ListView listView;
	// 适配器
	ActivityPictureAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_picture);

		ComponentsManager.getComponentManager().pushComponent(
				ActivityPictureActivity.this);

		initview();
	}

	/**
	 * 初始化布局
	 */
	private void initview() {
		btnLeft = (ImageView) this.findViewById(R.id.btnLeft);
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		listView = (ListView) this
				.findViewById(R.id.listview_friend_friend_list);

		// 初始化标题
		tvTitle.setText(R.string.activity_photo);

		btnLeft.setOnClickListener(listener);
		listView.setOnItemClickListener(clickListener);

		// The request starts before the adapter is built; the callback runs later and uses the
		// adapter created on the next line.
		getAlbum();

		adapter = new ActivityPictureAdapter(
				ActivityPictureActivity.this.getApplicationContext(), dataList);
		listView.setAdapter(adapter);
	}

	/**
	 * listview的点击事件
	 */
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

		}
	};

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
			}
		}
	};
	
	/**
	 * 获取我的活动相册列表
	 */
	public void getAlbum(){
		final AsyncHttpRequest client = new AsyncHttpRequest(
				ActivityPictureActivity.this);
		client.setCookie();
		// The request is a GET with no parameters, and the session cookie decides whose albums
		// come back.
		client.get("?s=/App/ActAlbum/myalbum.html",
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						try {
							HttpRequestResult.isLogin(ActivityPictureActivity.this, response);
							// The login check runs first; error responses go to parseError and
							// leave dataList untouched.
							if (HttpRequestResult.isError(response)) {
								HttpRequestResult.parseError(
										ActivityPictureActivity.this, response);
							} else {
								try{
								ActivityPictureBean data = JSON.parseObject(
										response, ActivityPictureBean.class);
								Log.d("zz", data.toString());
									if (data.getData() != null
											&& data.getData().size() > 0) {
										
										// Entries are appended and the list is never cleared, so
										// each successful response adds to what is already there.
										dataList.addAll(data.getData());
									}
									// notifyDataSetChanged is called even when the response has no
									// entries, which leaves the list as it was.
									adapter.notifyDataSetChanged();
								}catch(Exception e){
									CommonUtils.showToast(getApplicationContext(), getString(R.string.server_error));
								}
							}
						} catch (Exception e) {
							// This outer catch also catches failures in the login check or the
							// error check, with the same toast as the inner one.
							CommonUtils.showToast(getApplicationContext(),getApplicationContext().getString(R.string.server_error));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						client.closeProgressDialog();
						HttpRequestResult.onError(
								ActivityPictureActivity.this, statusCode,
								responseString, throwable);
					}
				});
	}
}
