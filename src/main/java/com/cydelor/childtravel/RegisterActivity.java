/*
 * Registers a new account with a phone number, an SMS code and a password. The phone number is
 * checked against a mobile number pattern before either requesting a code or registering. A
 * successful code request disables the code button and starts a 60-second countdown thread, which
 * reports each tick to a main-thread handler. A successful registration signs in to JMessage with
 * the returned IM id and stores the session id, user info, login type and phone number in shared
 * preferences. It then opens FinishRegisterActivity and closes this screen.
 */
package com.cydelor.childtravel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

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

import io.jchat.android.tools.HandleResponseCode;

import org.apache.http.Header;

/**
 * 注册页面
 */
public class RegisterActivity extends Activity {
	private ImageView btnLeft = null;
	private TextView tvTitle = null;
	private TextView tvRight = null;
	Button btn_get_auth_code, btn_register_register, btn_qq_login,
			btn_weixin_login;

	private EditText edit_login_account = null;
	private EditText edit_auth_code = null;
	private EditText edit_pwd = null;
	private EditText edit_repwd = null;

	/**
	 * Seconds left in the code countdown: decremented on the countdown thread, read by the handler
	 * for the button label, and set back to 60 when the countdown ends.
	 */
	private int seconds = 60;
	/**
	 * Countdown thread started by remainTime, kept so that onDestroy can interrupt it.
	 */
	private Thread countdown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ComponentsManager.getComponentManager().pushComponent(this);
		initViews();

	}

	private void initViews() {
		btnLeft = (ImageView) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvRight = (TextView) findViewById(R.id.tvRight);

		btn_get_auth_code = (Button) findViewById(R.id.btn_get_auth_code);
		btn_register_register = (Button) findViewById(R.id.btn_register_register);
		btn_qq_login = (Button) findViewById(R.id.btn_register_qq_login);
		btn_weixin_login = (Button) findViewById(R.id.btn_register_weixin_login);

		edit_login_account = (EditText) findViewById(R.id.edit_login_account);
		edit_auth_code = (EditText) findViewById(R.id.edit_auth_code);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		edit_repwd = (EditText) findViewById(R.id.edit_repwd);

		btnLeft.setOnClickListener(listener);
		tvRight.setOnClickListener(listener);
		btn_get_auth_code.setOnClickListener(listener);
		btn_register_register.setOnClickListener(listener);
		btn_qq_login.setOnClickListener(listener);
		btn_weixin_login.setOnClickListener(listener);
		tvTitle.setText(R.string.register);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnLeft:
				finish();
				break;
			// The title bar's right text and the register button both run the same validation and
			// registration.
			case R.id.tvRight:
				checkRegister();
				break;
			case R.id.btn_get_auth_code: // 获取验证码
				checkPhone();
				break;
			case R.id.btn_register_register: // 注册
				checkRegister();

				break;
			}
		}
	};

	/*
	 * 输入注册信息验证
	 */
	private void checkRegister() {
		// Checks stop at the first failure and show one toast, in this order: empty phone, phone
		// not matching the pattern, empty code, empty password, then password and confirmation
		// differing after trimming. The registration request is sent only when all of them pass.
		if (TextUtils.isEmpty(edit_login_account.getText().toString().trim())) {
			CommonUtils.showToast(RegisterActivity.this,
					getString(R.string.input_phone_number));
		} else if (!CommonUtils.validInput(edit_login_account.getText()
				.toString().trim(),
				"^0{0,1}(13[0-9]|14[5-9]|15[^4]|16[2567]|17[0-8]|18[0-9]|19[0-9])[0-9]{8}$")) {
			CommonUtils.showToast(RegisterActivity.this,
					getString(R.string.phone_error));
		} else if (TextUtils.isEmpty(edit_auth_code.getText().toString()
				.trim())) {
			CommonUtils.showToast(RegisterActivity.this,
					getString(R.string.input_identifying_code));
		} else if (TextUtils.isEmpty(edit_pwd.getText().toString().trim())) {
			CommonUtils.showToast(RegisterActivity.this,
					getString(R.string.input_password));
		} else if (!edit_pwd.getText().toString().trim()
				.equals(edit_repwd.getText().toString().trim())) {
			CommonUtils.showToast(RegisterActivity.this,
					getString(R.string.twice_different));
		} else {
			// 显示加载进度条，提交注册信息到服务器注册
			register();
		}

	}

	/**
	 * Sends the trimmed phone number as username, together with the password and the SMS code, and
	 * an empty registrationID.
	 */
	private void register() {
		RequestParams params = new RequestParams();
		params.put("username", edit_login_account.getText().toString().trim());
		params.put("password", edit_pwd.getText().toString().trim());
		params.put("code", edit_auth_code.getText().toString().trim());
		params.put("registrationID", "");
		final AsyncHttpRequest client = new AsyncHttpRequest(
				RegisterActivity.this);
		client.showProgressDialog();
		client.post("?s=/App/Public/register.html", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				client.closeProgressDialog();
				try {
					// An error reply is shown by parseError and the user stays on this screen to
					// retry.
					if (HttpRequestResult.isError(responseString)) {
						HttpRequestResult.parseError(RegisterActivity.this,
								responseString);
					} else {
						CommonUtils.showToast(RegisterActivity.this,
								getString(R.string.register_ok));
						// The data object supplies the IM id for the JMessage sign-in and the
						// TSKSESSID session value; if parsing or a getter fails, the catch shows
						// the server error toast and the screen stays open.
						LoginSuccessBean status = JSON.parseObject(
								responseString, LoginSuccessBean.class);
						JLogin(status.getData().getIm(), "123456", null);
						// 保存TSKSESSID到SharedPreferences
						CommonUtils.saveSharedPreferences(
								RegisterActivity.this,
								getString(R.string.TSKSESSID), status.getData()
										.getTSKSESSID());
						CommonUtils.saveUserInfo(RegisterActivity.this,
								status.getData());
						CommonUtils.saveSharedPreferences(RegisterActivity.this,
								getString(R.string.login_type),
								LoginActivity.LOGIN_TYPE_OK);
						// 保存账号到SharedPreferences
						CommonUtils
								.saveSharedPreferences(RegisterActivity.this,
										getString(R.string.username),
										edit_login_account.getText().toString()
												.trim());

						// Moves on to FinishRegisterActivity and finishes this one, so pressing
						// back does not return to the filled-in form.
						startActivity(new Intent(RegisterActivity.this,
								FinishRegisterActivity.class));

						finish();
					}
				} catch (Exception e) {
					CommonUtils.showToast(RegisterActivity.this,
							getString(R.string.server_error));
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				client.closeProgressDialog();
				HttpRequestResult.onError(RegisterActivity.this, statusCode,
						responseString, throwable);
			}

		});
	}

	/**
	 * Validates the phone the same way checkRegister does before asking for a code, so no request
	 * is sent for an empty or badly formed number.
	 */
	private void checkPhone() {
		if (TextUtils.isEmpty(edit_login_account.getText().toString().trim())) {
			CommonUtils.showToast(RegisterActivity.this,
					getString(R.string.input_phone_number));
		} else {
			// The pattern accepts an optional leading 0, a three-digit mobile prefix from the
			// listed ranges and eight more digits, so 13812345678 passes while 15412345678 fails
			// on the 154 prefix.
			if (!CommonUtils.validInput(edit_login_account.getText()
					.toString().trim(),
					"^0{0,1}(13[0-9]|14[5-9]|15[^4]|16[2567]|17[0-8]|18[0-9]|19[0-9])[0-9]{8}$")) {
				CommonUtils.showToast(RegisterActivity.this,
						getString(R.string.phone_error));

			} else {
				// 网络请求
				getCode();

			}
		}

	}

	/** 获取短信验证码 */
	public void getCode() {
		RequestParams params = new RequestParams();
		params.put("mobile", edit_login_account.getText().toString().trim());
		// 发送短信类型 0－注册验证码
		params.put("type", "0");
		Log.d("zz", edit_login_account.getText().toString().trim());
		final AsyncHttpRequest client = new AsyncHttpRequest(
				RegisterActivity.this);
		client.showProgressDialog();
		client.post("?s=/App/Sms/sendCode.html", params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Log.d("zz", responseString);
						client.closeProgressDialog();
						try {
							// For an error reply, parseError shows the message, and the parsed
							// StatusBean's message is also toasted when it is non-empty.
							if (HttpRequestResult.isError(responseString)) {
								HttpRequestResult.parseError(
										RegisterActivity.this, responseString);
								StatusBean status = JSON.parseObject(
										responseString, StatusBean.class);
								if (status.getMessage() != null
										&& !(TextUtils.isEmpty(status
												.getMessage()))) {
									CommonUtils.showToast(
											RegisterActivity.this,
											status.getMessage());
								}
							} else {

								GetAuthCodeBean status = JSON.parseObject(
										responseString, GetAuthCodeBean.class);
								if (status != null) {
									// The countdown starts only when the status equals
									// HttpRequestResult.SUCCESS, while the server message is
									// toasted in either case; a null parse result shows the server
									// error toast.
									if (HttpRequestResult.SUCCESS == status
											.getStatus()) {
										remainTime();
									}
									CommonUtils.showToast(RegisterActivity.this,
											status.getMessage());
								} else {
									CommonUtils
											.showToast(RegisterActivity.this,
													getString(R.string.server_error));
								}
							}
						} catch (Exception e) {
							CommonUtils.showToast(RegisterActivity.this,
									getString(R.string.server_error));

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						client.closeProgressDialog();
						HttpRequestResult.onError(RegisterActivity.this,
								statusCode, responseString, throwable);
					}

				});
	}

	/**
	 * Signs in to the JMessage IM service: a status of 0 means success and does nothing more,
	 * while any other code is logged and handed to HandleResponseCode.
	 */
	public void JLogin(String userId, String password,
			final AsyncHttpRequest client) {

		JMessageClient.login(userId, password, new BasicCallback() {

			@Override
			public void gotResult(final int status, String desc) {
				if (status != 0) {
					Log.d("zz", "极光登录失败");
					HandleResponseCode.onHandle(getApplicationContext(),
							status, false);
				}
			}

		});

	}

	// 接收消息

	private Handler handler = new Handler() {
		// Runs on the main thread, so the countdown thread changes the button only through these
		// messages. Message 100 shows the remaining seconds in the label. Message 101 restores the
		// label, re-enables the button and resets seconds to 60 for the next request.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				btn_get_auth_code.setText(String.format(
						getString(R.string.seconds), seconds + ""));
				break;
			case 101:
				btn_get_auth_code.setText(getString(R.string.obtain_identifying_code));
				btn_get_auth_code.setEnabled(true);
				seconds = 60;
				break;
			}

		};
	};

	// 启动线程
	private void remainTime() {
		// The button stays disabled until message 101 arrives, which blocks a second code request
		// during the countdown.
		btn_get_auth_code.setEnabled(false);
		countdown = new Thread(new Runnable() {
			public void run() {
				try {
					// Each tick decrements before posting, so from 60 the label shows 59 down to
					// 0, about one second apart, before 101 is sent. An interrupt during sleep
					// drops into the empty catch and ends the thread without sending 101.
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

	@Override
	protected void onDestroy() {
		// Ends the countdown, so its thread no longer holds this screen.
		if (countdown != null) {
			countdown.interrupt();
		}
		super.onDestroy();
	}
}
