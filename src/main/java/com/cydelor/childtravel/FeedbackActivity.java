/*
 * Sends the user's feedback text and an optional contact number to the server. The submit button
 * runs checkSubmit, which stops with a toast when the trimmed content is empty and otherwise calls
 * postContent to post both fields. A successful reply shows a thank-you toast and leaves the
 * screen open; errors in the reply or the transport are reported through HttpRequestResult.
 */
package com.cydelor.childtravel;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.childtravel.component.ComponentsManager;
import com.cydelor.childtravel.http.AsyncHttpRequest;
import com.cydelor.childtravel.http.HttpRequestResult;
import com.cydelor.childtravel.utils.CommonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 意见反馈
 */
public class FeedbackActivity extends Activity {
	private ImageView btnLeft = null;
	private TextView tvTitle = null;
	private TextView tvRight = null;
	private EditText ed_feed_back_content;//反馈的内容
	private EditText ed_feed_back_phone;//联系方式
	private Button feedback_submit;//提交
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		ComponentsManager.getComponentManager().pushComponent(this);
		initViews();
	}
	/**
	 * 初始化控件
	 * */
	private void initViews(){
		btnLeft = (ImageView)findViewById(R.id.btnLeft);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvRight = (TextView)findViewById(R.id.tvRight);
		tvTitle.setText(R.string.title_activity_feedback);
		
		ed_feed_back_content = (EditText)findViewById(R.id.ed_feed_back_content);
		ed_feed_back_phone = (EditText)findViewById(R.id.ed_feed_back_phone);
		feedback_submit = (Button)findViewById(R.id.feedback_submit);
		
		tvTitle.setText(R.string.title_activity_feedback);
		
		btnLeft.setOnClickListener(listener);
		feedback_submit.setOnClickListener(listener);
	}
	
	
	View.OnClickListener listener =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.feedback_submit:
				checkSubmit();
				break;
			case R.id.btnLeft:
				finish();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 验证反馈内容
	 * */
	public void checkSubmit(){
		// Trimming first makes content of only spaces count as empty.
		if (TextUtils.isEmpty(ed_feed_back_content.getText().toString().trim())) {
			CommonUtils.showToast(this,getString(R.string.content_null));
		}else{
			postContent();
		}
	}
	/**
	 * 上传反馈的内容
	 * */
	public void postContent(){
		RequestParams params = new RequestParams();
		params.put("content", ed_feed_back_content.getText().toString().trim());
		// The phone is not checked and is sent trimmed even when empty.
		params.put("telephone", ed_feed_back_phone.getText().toString().trim());
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		client.showProgressDialog();
		// setCookie is called before post, as in the other posts in these files.
		client.setCookie();
		client.post("?s=/App/Public/feedback.html",params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// Closed before parsing so the dialog also goes away when the handling
						// below throws.
						client.closeProgressDialog();
						try {
							if (HttpRequestResult.isError(responseString)) {//判断反馈的结果中是否有错
								// parseError receives the whole reply and reports the error; the
								// form keeps its text so the user can try again.
								HttpRequestResult.parseError(FeedbackActivity.this, responseString);
							}else{
								// On success the fields are not cleared and the activity does not
								// finish, so pressing submit again posts the same feedback again.
								Log.d("zz", responseString);
								
								//提交成功 
								CommonUtils.showToast(FeedbackActivity.this, getString(R.string.thank));
							}
						} catch (Exception e) {
							// Any exception in handling the reply ends in the server_error toast.
							CommonUtils.showToast(FeedbackActivity.this, getString(R.string.server_error));
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						client.closeProgressDialog();
						HttpRequestResult.onError(FeedbackActivity.this, statusCode,
								responseString, throwable);
					}
					
				});
	}
}
