/*
 * Shows the user's code image fetched from the server, in one of two modes chosen by the "isMe"
 * intent extra. onCreate reads the extra before initView, because initView uses it to pick the
 * title, the caption and whether the share button shows, and then starts getTDC. getTDC loads the
 * image asynchronously into imShare once the response arrives. The click listener either closes
 * the screen or moves on to the friend screen.
 */
package com.cydelor.childtravel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cydelor.childtravel.bean.ShareActivityBean;
import com.cydelor.childtravel.component.ComponentsManager;
import com.cydelor.childtravel.http.AsyncHttpRequest;
import com.cydelor.childtravel.http.HttpRequestResult;
import com.cydelor.childtravel.utils.CommonUtils;
import com.cydelor.childtravel.http.HttpRequestAddress;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class ShareActivity extends Activity {

	private ImageView btnLeft; // 主标题左侧按钮
	private TextView tvTitle; // 主标题
	private TextView tvRight; // 主标题右侧按钮
	private TextView tvName;
	private ImageView imShare;
	private Button bShare;
	private RequestManager glideRequest;
	
	/**
	 * Set once from the launching intent; it is false when the extra is absent, which selects the
	 * share mode.
	 */
	boolean isMe ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		ComponentsManager.getComponentManager().pushComponent(this);
		// Must run before initView, which reads isMe to lay out the screen.
		isMe = getIntent().getBooleanExtra("isMe", false);
		initView();	
	}

	private void initView(){
		btnLeft = (ImageView) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvRight = (TextView) findViewById(R.id.tvRight);
		tvName = (TextView) findViewById(R.id.tvName);
		// This title holds only in the isMe case, because the other branch below overwrites it
		// with the share title.
		tvTitle.setText(R.string.my_two_dimension_code);
		imShare = (ImageView) findViewById(R.id.img_share);
		bShare = (Button) findViewById(R.id.btn_share);
		bShare.setOnClickListener(onclick);
		btnLeft.setOnClickListener(onclick);
		glideRequest =Glide.with(getApplicationContext());
		if (isMe) {
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			bShare.setVisibility(View.INVISIBLE);
			tvName.setText(R.string.my_two_dimension_code2);
		}else{
			tvTitle.setText(R.string.share);
			bShare.setVisibility(View.VISIBLE);
			tvName.setText(R.string.share_tv_text);
		}

		getTDC();
	}
	
	public void getTDC(){
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		client.showProgressDialog();
		// Sends the session cookie with the request, so the server answers for the logged-in user.
		client.setCookie();
		client.get("?s=/App/User/myCode.html", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				client.closeProgressDialog();
				try {
					// Runs the login check on the raw response before the error check, on every
					// successful reply.
					HttpRequestResult.isLogin(ShareActivity.this, responseString);
					if (HttpRequestResult.isError(responseString)) {
						HttpRequestResult.parseError(ShareActivity.this, responseString);
					} else {
						ShareActivityBean status = JSON.parseObject(
								responseString, ShareActivityBean.class);
						// If the bean or its data is null, nothing is loaded and imShare keeps
						// whatever it already shows.
						if (null != status && null != status.getData()) {
							// The data field is a path appended to PIC_ADDRESS: for example, data
							// "a/b.png" loads PIC_ADDRESS + "a/b.png".
							Glide.with(getApplicationContext()).load(HttpRequestAddress.PIC_ADDRESS+status.getData()).into(imShare);
						}
					}
				} catch (Exception e) {
					// Any exception from parsing or loading ends up as the generic server-error
					// toast.
					CommonUtils.showToast(ShareActivity.this,
							getString(R.string.server_error));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				client.closeProgressDialog();
				HttpRequestResult.onError(ShareActivity.this, statusCode, responseString, throwable);
			}
		});
	}
	
	
	private View.OnClickListener onclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.btnLeft:
				finish();
				break;
			case R.id.btn_share:
				// Finishes after starting the friend screen, so going back skips this one.
				startActivity(new Intent(ShareActivity.this, FriendFragmentActivity.class));
				finish();
				break;
			default:
				break;
			}
		}
	};
}
