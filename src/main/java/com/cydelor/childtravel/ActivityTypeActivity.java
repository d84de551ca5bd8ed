/*
 * Shows activity categories loaded from the server in a list and returns the tapped category to
 * the screen that started it. onCreate binds the views and then calls getData, whose GET handler
 * parses the JSON reply into cateList and hands that list to ActivityTypeAdapter. cateList is the
 * state shared with ListClickListener, which looks up the tapped position in it and finishes with
 * result code 6.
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
import com.cydelor.childtravel.bean.ActivityTypeBean;
import com.cydelor.childtravel.bean.ActivityTypeCateBean;
import com.cydelor.childtravel.bean.ActivityTypeDataBean;
import com.cydelor.childtravel.component.ComponentsManager;
import com.cydelor.childtravel.http.AsyncHttpRequest;
import com.cydelor.childtravel.http.HttpRequestResult;
import com.cydelor.childtravel.utils.CommonUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 活动类型列表页面
 */
public class ActivityTypeActivity extends Activity{
	private ImageView btnLeft = null;
	private TextView tvTitle = null;
	private TextView tvRight = null;
	private ListView listview;
	/**
	 * Filled only by a successful load; because the same list object is given to the adapter, a
	 * list position indexes it directly.
	 */
	private ArrayList<ActivityTypeDataBean> cateList;
	private String type = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_type);//1.设置contentview
		ComponentsManager.getComponentManager().pushComponent(this);//2.将当前activity加入到组件管理器中		
		initView();
		// Runs after initView because the response handler sets the adapter on listview.
		getData();//向服务器请求数据.
	}
	
	private void initView(){
		btnLeft = (ImageView)findViewById(R.id.btnLeft);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvRight = (TextView)findViewById(R.id.tvRight);
		
		tvTitle.setText(R.string.activity_type_title);
		
		listview = (ListView) findViewById(R.id.listview);
		
		btnLeft.setOnClickListener(listener);
		listview.setOnItemClickListener(new ListClickListener());
	}
	
	public void getData(){
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		client.showProgressDialog();
		client.get("?s=/App/Public/actcate.html",
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// Closing the dialog first means it also goes away when the parsing below
						// throws.
						client.closeProgressDialog();
						try {
							if (HttpRequestResult.isError(responseString)) {//判断加载结果是否有错
								HttpRequestResult.parseError(ActivityTypeActivity.this, responseString);
							} else {
								// Any exception while parsing or reading the nested beans, for
								// example when the reply has no data object, falls to the catch
								// and shows the server_error toast instead of the list.
								ActivityTypeBean status = JSON.parseObject(responseString,ActivityTypeBean.class);
								ActivityTypeCateBean data = status.getData();
								cateList = data.getCate();
								ActivityTypeAdapter adapter = new ActivityTypeAdapter(getApplicationContext(), cateList);
								listview.setAdapter(adapter);
							}
						} catch (Exception e) {
							CommonUtils.showToast(ActivityTypeActivity.this,
									getString(R.string.server_error));
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						client.closeProgressDialog();
						// Transport failures and non-success status codes are handed to
						// HttpRequestResult.onError with everything the callback received.
						HttpRequestResult.onError(ActivityTypeActivity.this, statusCode,
								responseString, throwable);
					}
				});
	}
	
	private View.OnClickListener listener =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnLeft:
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	class ListClickListener implements android.widget.AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The guard skips an empty list; the result carries the title under "type" and the id
			// as a string under "typeId", and setResult must run before finish for the caller to
			// receive them.
			if (cateList.size() != 0) {
				type = cateList.get(position).getTitle();
				Intent intent = new Intent();
				intent.putExtra("type", cateList.get(position).getTitle());
				intent.putExtra("typeId", cateList.get(position).getId().toString());
				setResult(6, intent);
				finish();
			}
		}
	}
	
}
