/*
 * An Android screen for resetting a forgotten password by mobile number: the user asks the server
 * to send a verification code, then submits that code with a new password typed twice. One shared
 * click listener routes the buttons, and each network call runs only after its own field checks
 * pass (checkPhone before getCode, checkSubmit before setPaw). A successful code request starts a
 * background countdown thread that posts messages to a main-thread Handler, and the two share the
 * seconds field to relabel and later re-enable the code button. The screen closes after a
 * successful reset or a tap on the back icon.
 */
package com.cydelor.childtravel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cydelor.childtravel.bean.GetAuthCodeBean;
import com.cydelor.childtravel.component.ComponentsManager;
import com.cydelor.childtravel.http.AsyncHttpRequest;
import com.cydelor.childtravel.http.HttpRequestResult;
import com.cydelor.childtravel.utils.CommonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class ForgetPasswordActivity extends Activity{
	private ImageView btnLeft = null;
	private TextView tvTitle = null;
	private TextView tvRight = null;
	
	private EditText edit_login_account = null;
	private EditText edit_auth_code = null;
	private EditText edit_pwd = null;
	private EditText edit_repwd = null;
	
	private Button  btn_get_auth_code,btn_register_register;
	private LinearLayout lin,thirdParty ;
	
	/**
	 * Countdown value shared by the countdown thread, which decrements it, and the handler, which
	 * shows it and resets it to 60 when the countdown ends.
	 */
	private int seconds = 60;
	/**
	 * Kept so onDestroy can interrupt a running countdown.
	 */
	private Thread countdown;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		ComponentsManager.getComponentManager().pushComponent(this);
		initViews();
		
	}
	private void initViews() {
		btnLeft = (ImageView) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);			
		tvRight = (TextView) findViewById(R.id.tvRight);	
		
		edit_login_account = (EditText) findViewById(R.id.edit_login_account);	
		edit_auth_code = (EditText) findViewById(R.id.edit_auth_code);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);	
		edit_repwd = (EditText) findViewById(R.id.edit_repwd);
		lin = (LinearLayout) findViewById(R.id.login_line);
		thirdParty = (LinearLayout) findViewById(R.id.login_third_party);
		
		btn_get_auth_code = (Button) findViewById(R.id.btn_get_auth_code);	
		btn_register_register = (Button) findViewById(R.id.btn_register_register);	
		// The layout's register button becomes the finish action, and the login line and
		// third-party rows are hidden, so only the reset fields remain visible.
		btn_register_register.setText(R.string.finish);
		lin.setVisibility(View.GONE);
		thirdParty.setVisibility(View.GONE);
		btnLeft.setOnClickListener(listener);
		btn_get_auth_code.setOnClickListener(listener);
		btn_register_register.setOnClickListener(listener);
		tvTitle.setText(R.string.retrieve_password);
	}
	/**
	 *	提交数据时先进行部分判断
	 */
	public void checkSubmit()
	{
		// Checks run in order and the first failure shows its toast and stops; setPaw runs only
		// when every check passes. The regex allows an optional leading 0 and then 11 digits with
		// a known prefix: 13812345678 and 013812345678 pass, while 15412345678 fails on 15[^4].
		// Passwords are compared after trimming, so "abc " matches "abc".
		if (TextUtils.isEmpty(edit_login_account.getText().toString().trim()))
		{
			CommonUtils.showToast(this, getString(R.string.input_phone_number));

		} else if (!CommonUtils
				.validInput(
						edit_login_account.getText().toString().trim(),
						"^0{0,1}(13[0-9]|14[5-9]|15[^4]|16[2567]|17[0-8]|18[0-9]|19[0-9])[0-9]{8}$")) {
			CommonUtils.showToast(this, getString(R.string.phone_error));
		} else if (TextUtils.isEmpty(edit_auth_code.getText().toString().trim()))
		{
			CommonUtils.showToast(this, getString(R.string.input_identifying_code));
		} else if (TextUtils.isEmpty(edit_pwd.getText().toString().trim()))
		{
			CommonUtils.showToast(this, getString(R.string.input_password));
		}else if (!edit_pwd.getText().toString().trim()
					.equals(edit_repwd.getText().toString().trim()))
		{
			CommonUtils.showToast(this, getString(R.string.twice_different));

		}
		else
		{
			 setPaw();
		}

	}
	
	/**
	 * 设置密码
	 */
	public void setPaw()
	{
		// Every field is sent trimmed, so the password sent is the same value that was compared
		// with the retyped one.
		RequestParams params = new RequestParams();
		params.put("mobile", edit_login_account.getText().toString().trim());
		params.put("password",edit_pwd.getText().toString().trim());
		params.put("code", edit_auth_code.getText().toString().trim());
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		// The dialog is closed first in both callbacks, so it never outlives the request.
		client.showProgressDialog();
		client.post("/index.php?s=/App/public/retrievePwd.html", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				client.closeProgressDialog();
				try {
					// A reply flagged as an error goes to parseError. Any exception from handling
					// the reply falls to the catch and shows the generic server-error toast.
					if (HttpRequestResult.isError(responseString)) {
						HttpRequestResult.parseError(ForgetPasswordActivity.this, responseString);
					} else {
						Log.d("zz",  "找回密码成功");
						// The server's message confirms the reset; the screen then closes.
						HttpRequestResult.showMessage(ForgetPasswordActivity.this, responseString);
						finish();
					}
				} catch (Exception e) {
					CommonUtils.showToast(ForgetPasswordActivity.this,
							getString(R.string.server_error));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				client.closeProgressDialog();
				HttpRequestResult.onError(ForgetPasswordActivity.this, statusCode,
						responseString, throwable);
				Log.d("zz",  "找回密失败");
			}
		});
	}
	/**
	 * 获取验证码
	 */
	public void getCode()
	{
		RequestParams params = new RequestParams();
		params.put("mobile", edit_login_account.getText().toString().trim());
		params.put("type", "1");
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		client.showProgressDialog();
		client.post("?s=/App/Sms/sendCode.html", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				client.closeProgressDialog();
				try {
					if (HttpRequestResult.isError(responseString)) {
						HttpRequestResult.parseError(ForgetPasswordActivity.this, responseString);
					} else {
						// If parsing yields null, the generic server-error toast is shown.
						// Otherwise the server's message is shown whether or not the status is
						// SUCCESS, but only SUCCESS starts the countdown.
						GetAuthCodeBean  status = JSON.parseObject(responseString,GetAuthCodeBean.class);
						if (null != status) {
							if(HttpRequestResult.SUCCESS == status.getStatus())
								{
								remainTime();
								}
							CommonUtils.showToast(ForgetPasswordActivity.this,
									status.getMessage());
						} else {
							CommonUtils.showToast(ForgetPasswordActivity.this,
									getString(R.string.server_error));
						}
					}
				} catch (Exception e) {
					CommonUtils.showToast(ForgetPasswordActivity.this,
							getString(R.string.server_error));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				client.closeProgressDialog();
				HttpRequestResult.onError(ForgetPasswordActivity.this, statusCode,
						responseString, throwable);
			}
		});
	
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any id not listed here is ignored.
			switch (v.getId()) {
			case R.id.btnLeft:
				finish();
				break;
			case R.id.btn_register_register:
				
				checkSubmit();
				break;
				
			case R.id.btn_get_auth_code:
				checkPhone();
				break;

			}
		}
	};
	/**
	 * 倒计时
	 */
	private void remainTime() {
		// Disabling the button first blocks another code request while counting down. Only the
		// handler's 101 message turns it back on.
		btn_get_auth_code.setEnabled(false);
		countdown = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Trace from 60: it drops to 59, message 100 shows 59, and the thread sleeps
					// one second, and so on down to 0. After about 60 seconds the loop ends and
					// 101 restores the button. An interrupt during sleep throws, and the empty
					// catch swallows it, so 101 is never sent.
					while (seconds > 0) {
						seconds--;
						handler.sendEmptyMessage(100);
						Thread.sleep(1000);
					}
					handler.sendEmptyMessage(101);
				} catch (Exception e) {

				}
			}
		});
		countdown.start();
	}
	/**
	 * Built while the activity is constructed on the main thread, so its messages run there and
	 * may touch views, which the countdown thread cannot.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				btn_get_auth_code.setText(String.format(getString(R.string.seconds),
						seconds + ""));
				break;
			case 101:
				btn_get_auth_code.setText(getString(R.string.obtain_identifying_code));
				btn_get_auth_code.setEnabled(true);
				// Resetting here lets the next successful code request count down from 60 again.
				seconds = 60;
				break;
			}
		};
	};
	/**
	 * Repeats the first two checks of checkSubmit, so no code is requested for an empty or badly
	 * formed number.
	 */
	private void checkPhone() {
		if (TextUtils.isEmpty(edit_login_account.getText().toString()
				.trim())) {
			CommonUtils.showToast(ForgetPasswordActivity.this,
					getString(R.string.input_phone_number));

		} else if (!CommonUtils
				.validInput(
						edit_login_account.getText().toString()
								.trim(),
						"^0{0,1}(13[0-9]|14[5-9]|15[^4]|16[2567]|17[0-8]|18[0-9]|19[0-9])[0-9]{8}$")) {
			CommonUtils.showToast(
					ForgetPasswordActivity.this,
					getString(R.string.phone_error));
		} else {
			getCode();
		}
	}

	@Override
	protected void onDestroy() {
		// Ends the countdown, so its thread no longer holds this screen.
		if (countdown != null) {
			// Interrupting wakes the sleeping thread, and run then ends without sending the
			// finishing message.
			countdown.interrupt();
		}
		super.onDestroy();
	}
}
