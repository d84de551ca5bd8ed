/*
 * Lets the user pick an age range from a list fetched from the server and returns the choice to
 * the screen that started it. onCreate wires the views before getData, so the list and its click
 * listener exist when the response arrives. getData fills ageList and sets the adapter.
 * ListClickListener reads the same ageList, so each row position maps directly to an entry.
 * Picking an item sets result code 7 with the title and id, then closes the screen.
 */
package com.cydelor.childtravel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cydelor.childtravel.adapter.ActivityTypeAdapter;
import com.cydelor.childtravel.bean.ActivityTypeDataBean;
import com.cydelor.childtravel.bean.SuitAgeBean;
import com.cydelor.childtravel.component.ComponentsManager;
import com.cydelor.childtravel.http.AsyncHttpRequest;
import com.cydelor.childtravel.http.HttpRequestResult;
import com.cydelor.childtravel.utils.CommonUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

public class SuitAgeActivity extends Activity {
	private ImageView btnLeft = null; //主标题左侧按钮
	private TextView tvTitle = null; //主标题
	private TextView tvRight = null; //主标题右侧按钮
	/**
	 * Null until getData succeeds; each successful response replaces it as a whole.
	 */
	ArrayList<ActivityTypeDataBean> ageList; //数据
	private ListView listview; //列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suit_age);
		ComponentsManager.getComponentManager().pushComponent(this);
		initView();
		getData();
	}

	// 初始化 
	private void initView() {
		btnLeft = (ImageView) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvRight = (TextView) findViewById(R.id.tvRight);
		tvTitle.setText(R.string.suit_age_title);
		listview = (ListView)findViewById(R.id.listview);
		btnLeft.setOnClickListener(listener);
		// Clicks can only reach the listener once an adapter is set, so the rows always come from
		// ageList.
		listview.setOnItemClickListener(new ListClickListener());
		
	}
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnLeft: {
				finish();
				break;
			}
			default:
				break;
			}
		}
	};
	
	/**
	 * 列表项点击时的监听
	 */
	class ListClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The list has no adapter, and so no rows to click, until ageList is set, so position
			// always indexes into ageList here.
			if (ageList.size()!=0) {
				Intent intent = new Intent();
				intent.putExtra("age", ageList.get(position).getTitle());
				// The id is sent as a string, so the caller must read "ageId" with getStringExtra.
				intent.putExtra("ageId", ageList.get(position).getId().toString());
				// The caller tells this result apart by the code 7, not by RESULT_OK.
				setResult(7, intent);
				finish();
			}
		}
	}
	
	public void getData() {
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		client.showProgressDialog();
		// Unlike the user-specific requests, this one sets no cookie.
		client.get("?s=/App/Public/babyage.html",new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				client.closeProgressDialog();
				try {
					if (HttpRequestResult.isError(responseString)) {
								HttpRequestResult.parseError(SuitAgeActivity.this,responseString);
							} else {
								SuitAgeBean status = JSON.parseObject(
										responseString, SuitAgeBean.class);
								// Any exception thrown while parsing or building the adapter is
								// caught below and shown as the server-error toast.
								ageList = status.getData();
								ActivityTypeAdapter adapter = new ActivityTypeAdapter(
										getApplicationContext(), ageList);
								// A new adapter is set on every successful reply rather than
								// updating an old one.
								listview.setAdapter(adapter);
							}
						} catch (Exception e) {
							CommonUtils.showToast(SuitAgeActivity.this,
									getString(R.string.server_error));
						}
				}
				@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				client.closeProgressDialog();
				HttpRequestResult.onError(SuitAgeActivity.this, statusCode, responseString, throwable);
			}
		});
	}


}
