/*
 * Binds a phone number to the current account. The user enters a number, requests a verification
 * code, then submits both. edit_auth_code holds the phone number and edit_pwd the code. checkPhone
 * and checkInfo validate the fields before getCode and getSaveMobile post them. A successful code
 * request starts remainTime, a background thread that counts down and posts each tick to handler,
 * which updates the button on the main thread. The seconds field is shared by both. A successful
 * bind saves the user info and login type, then opens MainActivity.
 */
package com.cydelor.childtravel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.alibaba.fastjson.JSON;
import com.cydelor.childtravel.bean.GetAuthCodeBean;
import com.cydelor.childtravel.bean.LoginSuccessBean;
import com.cydelor.childtravel.bean.StatusBean;
import com.cydelor.childtravel.component.ComponentsManager;
import com.cydelor.childtravel.http.AsyncHttpRequest;
import com.cydelor.childtravel.http.HttpRequestResult;
import com.cydelor.childtravel.utils.CommonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;

public class WXPhoneActivity extends Activity implements PlatformActionListener {
	private ImageView btnLeft = null;
	private TextView tvTitle = null;
	private TextView tvRight = null;
	private EditText edit_auth_code, edit_pwd;
	private Button btn_get_auth_code, btn_register_register;
	/**
	 * Countdown length in seconds. The countdown thread decrements it, and handler message 101
	 * resets it to 60, so it is back at 60 before the button can be pressed again.
	 */
	private int seconds = 60;
	/**
	 * Kept so onDestroy can interrupt a running countdown.
	 */
	private Thread countdown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxphone);
		ComponentsManager.getComponentManager().pushComponent(this);
		initView();
	}

	private void initView() {
		btnLeft = (ImageView) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvRight = (TextView) findViewById(R.id.tvRight);
		edit_auth_code = (EditText) findViewById(R.id.edit_auth_code);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		btn_get_auth_code = (Button) findViewById(R.id.btn_get_auth_code);
		btn_register_register = (Button) findViewById(R.id.btn_register_register);
		btnLeft.setOnClickListener(clickListener);
		btn_get_auth_code.setOnClickListener(clickListener);
		btn_register_register.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btnLeft: {
				finish();
				break;
			}
			case R.id.btn_get_auth_code: {
				checkPhone();
				break;
			}
			case R.id.btn_register_register: {
				checkInfo();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * The checks run in order and stop at the first failure, showing one toast; getSaveMobile is
	 * called only when all pass. The phone pattern accepts an optional leading 0, a three-digit
	 * prefix from the listed ranges, then exactly eight digits. For example, "13812345678" passes
	 * as 138 plus 12345678, while "15412345678" fails because the 15 prefix excludes a third digit
	 * of 4.
	 */
	public void checkInfo() {

		// The field is trimmed before every check, so input of only spaces counts as empty.
		if (TextUtils.isEmpty(edit_auth_code.getText().toString().trim())) {
			//排除手机号输入为空的情况
			CommonUtils.showToast(WXPhoneActivity.this,
					getString(R.string.input_phone_number));
		} else if (!CommonUtils.validInput(edit_auth_code.getText().toString()
				.trim(), "^0{0,1}(13[0-9]|14[5-9]|15[^4]|16[2567]|17[0-8]|18[0-9]|19[0-9])[0-9]{8}$")) {
			//匹配手机号输入规则
			CommonUtils.showToast(WXPhoneActivity.this,
					getString(R.string.phone_error));
		} else if (TextUtils.isEmpty(edit_pwd.getText().toString().trim())) {
			//排除验证码输入为空的情况
			CommonUtils.showToast(WXPhoneActivity.this,
					getString(R.string.input_identifying_code));
		} else {
			getSaveMobile();
		}
	}

	/**
	 * Runs the same phone checks as checkInfo, without the code field, before a code is requested.
	 */
	private void checkPhone() {

		if (TextUtils.isEmpty(edit_auth_code.getText().toString().trim())) {
			//排除手机号输入为空的情况
			CommonUtils.showToast(WXPhoneActivity.this,
					getString(R.string.input_phone_number));
		} else if (!CommonUtils.validInput(edit_auth_code.getText().toString()
				.trim(), "^0{0,1}(13[0-9]|14[5-9]|15[^4]|16[2567]|17[0-8]|18[0-9]|19[0-9])[0-9]{8}$")) {
			//匹配手机号输入规则
			CommonUtils.showToast(WXPhoneActivity.this,
					getString(R.string.phone_error));
		} else {
			getCode();
		}
	}

	public void getCode() {
		RequestParams params = new RequestParams();
		// Sends the trimmed number, so surrounding spaces that passed validation are not posted.
		params.put("mobile", edit_auth_code.getText().toString().trim());
		params.put("type", "0");
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		client.showProgressDialog();
		// No cookie is set for this request, unlike the bind request below.
		client.post("?s=/App/Sms/sendCode.html", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				client.closeProgressDialog();
				try {
					// On an error reply, parseError handles the response, and the message field is
					// also shown as a toast when present.
					if (HttpRequestResult.isError(responseString)) {
						HttpRequestResult.parseError(WXPhoneActivity.this,
								responseString);
						StatusBean status = JSON.parseObject(responseString,
								StatusBean.class);
						if (null != status.getMessage()
								&& !TextUtils.isEmpty(status.getMessage())) {
							CommonUtils.showToast(WXPhoneActivity.this,
									status.getMessage());
						}
					} else {
						GetAuthCodeBean status = JSON
								.parseObject(responseString,
										GetAuthCodeBean.class);
						if (null != status) {
							// Only a SUCCESS status starts the countdown, but the server message
							// is shown in every case.
							if (HttpRequestResult.SUCCESS == status.getStatus()) {
								remainTime();
							}
							CommonUtils.showToast(WXPhoneActivity.this,
									status.getMessage());
						} else {
							CommonUtils.showToast(WXPhoneActivity.this,
									getString(R.string.server_error));
						}
					}
				} catch (Exception e) {
					CommonUtils.showToast(WXPhoneActivity.this,
							getString(R.string.server_error));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				client.closeProgressDialog();
				HttpRequestResult.onError(WXPhoneActivity.this, statusCode,
						responseString, throwable);

			}
		});
	}

	public void getSaveMobile() {
		RequestParams params = new RequestParams();
		params.put("mobile", edit_auth_code.getText().toString().trim());
		params.put("code", edit_pwd.getText().toString().trim());
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		client.showProgressDialog();
		// The cookie carries the current session, so the number is bound to the logged-in account.
		client.setCookie();
		client.post("?s=/App/User/bind_phone.html", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				client.closeProgressDialog();
				try {
					if (HttpRequestResult.isError(responseString)) {
						HttpRequestResult.parseError(WXPhoneActivity.this,
								responseString);
					} else {
						LoginSuccessBean status = JSON.parseObject(
								responseString, LoginSuccessBean.class);
						// Saves the returned user data and marks the login type before leaving. If
						// parsing fails, both steps are skipped and the server-error toast shows
						// instead.
						CommonUtils.saveUserInfo(WXPhoneActivity.this,
								status.getData());

						CommonUtils.saveSharedPreferences(
								WXPhoneActivity.this,
								getString(R.string.login_type),
								LoginActivity.LOGIN_TYPE_OK);
						startActivity(new Intent(WXPhoneActivity.this,
								MainActivity.class));
						// Finishing removes this screen, so going back from MainActivity does not
						// return here.
						finish();
					}
				} catch (Exception e) {
					CommonUtils.showToast(WXPhoneActivity.this,
							getString(R.string.server_error));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				client.closeProgressDialog();
				HttpRequestResult.onError(WXPhoneActivity.this, statusCode,
						responseString, throwable);

			}
		});
	}

	private void remainTime() {
		// Disabled first, so another tap cannot start a second thread on the same seconds field
		// while this one runs.
		btn_get_auth_code.setEnabled(false);
		countdown = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Decrements before posting, so starting from 60 the first label shows 59 and
					// the last shows 0, about one second apart. Message 101 then restores the
					// button.
					while (seconds > 0) {
						seconds--;
						handler.sendEmptyMessage(100);
						Thread.sleep(1000);
					}
					// An interrupt during sleep jumps to the empty catch, so 101 is not sent;
					// onDestroy relies on this to stop the thread.
					handler.sendEmptyMessage(101);
				} catch (Exception e) {
				}
			}
		});
		countdown.start();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and can touch
	 * the button, which the countdown thread cannot.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// Formats the current seconds value into the seconds string resource.
				btn_get_auth_code.setText(String.format(
						getString(R.string.seconds), seconds + ""));
				break;
			case 101:
				btn_get_auth_code
						.setText(getString(R.string.obtain_identifying_code));
				btn_get_auth_code.setEnabled(true);
				// Resets the shared counter, so the next successful code request counts down from
				// 60 again.
				seconds = 60;
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
	}

	@Override
	protected void onDestroy() {
		// Ends the countdown, so its thread no longer holds this screen.
		if (countdown != null) {
			countdown.interrupt();
		}
		super.onDestroy();
	}
}
