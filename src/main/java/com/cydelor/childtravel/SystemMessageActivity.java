/*
 * Shows the system message list for the logged-in user. initView finds the views and then calls
 * getSystemMessage. That method sends a GET with the session cookie and, on a valid reply, builds
 * a new SystemMessageAdapter and sets it on sListview. getFromAssets parses a JSON asset file into
 * the same bean and goes through the same adapter path, so both sources fill the list the same
 * way. re repeats the request, replacing the adapter each time.
 */
package com.cydelor.childtravel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cydelor.childtravel.adapter.SystemMessageAdapter;
import com.cydelor.childtravel.bean.SystemMessageBean;
import com.cydelor.childtravel.component.ComponentsManager;
import com.cydelor.childtravel.http.AsyncHttpRequest;
import com.cydelor.childtravel.http.HttpRequestResult;
import com.cydelor.childtravel.utils.CommonUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.Header;

public class SystemMessageActivity extends Activity {

	private ImageView btnLeft;	//主标题左侧按钮
	private TextView tvTitle;	//主标题
	private TextView tvRight;	//主标题右侧按钮
	ListView sListview;
	/**
	 * Replaced, not updated, each time data arrives from either source.
	 */
	SystemMessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message);
		ComponentsManager.getComponentManager().pushComponent(this);
		initView();		
	}

	public void initView() {
		btnLeft = (ImageView) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvRight = (TextView) findViewById(R.id.tvRight);
		// Must be found before getSystemMessage runs at the end of initView, because the response
		// handler sets its adapter.
		sListview = (ListView) findViewById(R.id.listview_system_message);
		tvTitle.setText(R.string.system_message);
		btnLeft.setOnClickListener(listener);
		getSystemMessage();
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

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};

	/**
	 * Reads the asset line by line and joins the lines with no separator, so line breaks are
	 * dropped before parsing. The joined text is returned even when parsing fails, and it is empty
	 * if the file cannot be opened.
	 */
	public String getFromAssets(String fileName) {
		String Result = "";
		// try-with-resources closes the reader whether or not reading succeeds.
		try (BufferedReader bufReader = new BufferedReader(new InputStreamReader(
					getResources().getAssets().open(fileName)))) {
			String line = "";
			while ((line = bufReader.readLine()) != null)
				Result += line;
			SystemMessageBean SystemMessage = JSON.parseObject(Result,
					SystemMessageBean.class);
			// When data is null, the list keeps its previous adapter.
			if (null != SystemMessage.getData()) {
				adapter = new SystemMessageAdapter(this,
						SystemMessage.getData());
				sListview.setAdapter(adapter);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return Result;
	}

	public void getSystemMessage() {
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		client.showProgressDialog();
		// The cookie ties the request to the current session, so the list is the logged-in user's.
		client.setCookie();
		client.get("?s=/App/SystemMessage/lists.html", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				client.closeProgressDialog();
				try {
					// The login check runs on every successful reply, before the error check.
					HttpRequestResult.isLogin(SystemMessageActivity.this, responseString);
					if (HttpRequestResult.isError(responseString)) {
						HttpRequestResult.parseError(SystemMessageActivity.this,
								responseString);
					} else {
						SystemMessageBean SystemMessage = JSON.parseObject(
								responseString, SystemMessageBean.class);
						// Null data leaves the list as it was.
						if (null != SystemMessage.getData()) {
							adapter = new SystemMessageAdapter(
									SystemMessageActivity.this,
									SystemMessage.getData());
							sListview.setAdapter(adapter);
						}
					}

				} catch (Exception e) {
					// Parse exceptions, including a null bean, show the generic server-error
					// toast.
					CommonUtils.showToast(SystemMessageActivity.this,
							getString(R.string.server_error));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				client.closeProgressDialog();
				HttpRequestResult.onError(SystemMessageActivity.this, statusCode, responseString, throwable);

			}
		});
	}

	/**
	 * Reloads the list by repeating the whole request, with a new progress dialog and a new
	 * adapter.
	 */
	public void re() {
		getSystemMessage();
	}
}
