/*
 * Shows a grid of members fetched from the server. onCreate reads an optional "id" extra, then
 * initView wires the back button, finds the grid and calls getMember. getMember posts to the user
 * list endpoint, adding the id as actId when present. It puts an adapter on the grid only when the
 * reply holds at least one member.
 */
package com.cydelor.childtravel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cydelor.childtravel.adapter.MemberGridViewAdapter;
import com.cydelor.childtravel.bean.MemberBean;
import com.cydelor.childtravel.component.ComponentsManager;
import com.cydelor.childtravel.http.AsyncHttpRequest;
import com.cydelor.childtravel.http.HttpRequestResult;
import com.cydelor.childtravel.utils.CommonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class MemberActivity extends Activity {
	ImageView btnLeft;
	TextView tvTitle;
	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member);
		ComponentsManager.getComponentManager().pushComponent(this);

		// This is null when the extra is absent, and getMember then sends no actId.
		id=	getIntent().getStringExtra("id");

		initView();
	}

	public void initView() {
		btnLeft = (ImageView) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.member);
		btnLeft.setOnClickListener(listener);
		// The grid must be found before getMember runs, because the success callback sets its
		// adapter.
		mGridview = (GridView) findViewById(R.id.gridv_member);
		getMember();
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnLeft:
				finish();
				break;
			}
		}
	};
	GridView mGridview;

	public void getMember() {
		RequestParams params = new RequestParams();
		if (id != null)
			params.put("actId", id);
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		client.showProgressDialog();
		client.setCookie();
		client.post("?s=/App/User/userList.html", params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						client.closeProgressDialog();
						try {
							HttpRequestResult.isLogin(MemberActivity.this,
									response);

							if (HttpRequestResult.isError(response)) {
								HttpRequestResult.parseError(
										MemberActivity.this, response);
							} else {
								MemberBean memberBean = JSON.parseObject(
										response, MemberBean.class);
								// An empty list leaves the grid with no adapter. Null data throws
								// here and ends in the catch below, which shows the server error
								// toast.
								if (memberBean.getData().size() >= 1) {
									adapter = new MemberGridViewAdapter(
											MemberActivity.this,
											memberBean.getData());
									mGridview.setAdapter(adapter);
								}
							}
						} catch (Exception e) {
							// Any exception while parsing the reply ends in the generic server
							// error toast.
							CommonUtils.showToast(getApplicationContext(),
									getApplicationContext().getString(
											R.string.server_error));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable error) {
						client.closeProgressDialog();
						// Network and HTTP failures go to onError with the status code, body and
						// cause.
						HttpRequestResult.onError(MemberActivity.this,
								statusCode, response, error);
					}

				});

	}

	MemberGridViewAdapter adapter;
}
