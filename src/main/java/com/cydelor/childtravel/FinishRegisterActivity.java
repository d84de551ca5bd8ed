/*
 * Lets the user fill in profile details (nickname, address, baby condition, sex and birthday) and
 * post them, or skip straight to MainActivity. The address and its coordinates come back from
 * MyInfoAddressActivity through onActivityResult under request code ADDRESS; the birthday comes
 * from a DatePickerDialog and babySex from the radio buttons. submitUserInfo builds a
 * UserInfoUploadingBean from the form, refuses to send unless both coordinates are present,
 * serialises it with Gson into the "data" field and posts it; a reply without an error opens
 * MainActivity and finishes this screen.
 */
package com.cydelor.childtravel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cydelor.childtravel.baidumap.MyInfoAddressActivity;
import com.cydelor.childtravel.bean.UserInfoUploadingBean;
import com.cydelor.childtravel.component.ComponentsManager;
import com.cydelor.childtravel.http.AsyncHttpRequest;
import com.cydelor.childtravel.http.HttpRequestResult;
import com.cydelor.childtravel.utils.CommonUtils;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Calendar;

import org.apache.http.Header;

//完善资料
public class FinishRegisterActivity extends Activity {
	private ImageView btnLeft;
	private TextView tvTitle;
	private TextView tvRight;
	private EditText ed_myinfo_nickname = null;//昵称
	private TextView tv_myinfo_address = null;//宝宝的住址
	private ImageView img_select_address = null;
	private EditText ed_myinfo_baby_situation = null;//宝宝的情况
	private RadioButton rb_myinfo_baby_male = null;//性别
	private RadioButton rb_myinfo_baby_female = null;
	private TextView tv_myinfo_birthday = null;//生日

	private Button btn_submit = null;
	
	/**
	 * Null until a radio button is tapped, in which case Gson leaves the sex out of the JSON.
	 */
	Integer babySex = null;
	/**
	 * Request code pairing the address pick started by img_select_address with onActivityResult.
	 */
	int ADDRESS = 5;
	private String longitude = null;
	private String latitude = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finish);
		ComponentsManager.getComponentManager().pushComponent(this);
		initview();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matching only the request code and a non-null intent, this applies any returned intent
		// whatever its result code; an empty extra leaves the earlier value in place.
		if (requestCode == ADDRESS && data != null) {
			if (!(TextUtils.isEmpty(data.getCharSequenceExtra("location")))) {
				tv_myinfo_address.setText(data.getCharSequenceExtra("location"));
			}
			if (!TextUtils.isEmpty(data.getStringExtra("longitude"))) {
				longitude = data.getStringExtra("longitude");
			}
			if (!TextUtils.isEmpty(data.getStringExtra("latitude"))) {
				latitude = data.getStringExtra("latitude");
			}
		}
	}
	private void initview() {
		btnLeft = (ImageView)findViewById(R.id.btnLeft);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvRight = (TextView)findViewById(R.id.tvRight);
		
		tvTitle.setText(R.string.finish_register);
		// The right-hand title text becomes the skip action handled in the click listener.
		tvRight.setText(R.string.skip);
		
		ed_myinfo_nickname = (EditText)findViewById(R.id.ed_myinfo_nickname);
		tv_myinfo_address = (TextView)findViewById(R.id.tv_myinfo_address);
		img_select_address = (ImageView)findViewById(R.id.img_select_address);
		ed_myinfo_baby_situation = (EditText)findViewById(R.id.ed_myinfo_baby_situation);
		rb_myinfo_baby_male = (RadioButton)findViewById(R.id.rb_myinfo_baby_male);
		rb_myinfo_baby_female = (RadioButton)findViewById(R.id.rb_myinfo_baby_female);
		tv_myinfo_birthday = (TextView)findViewById(R.id.tv_myinfo_birthday);
		btn_submit = (Button)findViewById(R.id.btn_submit);

		btnLeft.setOnClickListener(listener);
		tvRight.setOnClickListener(listener);
		rb_myinfo_baby_male.setOnClickListener(listener);
		rb_myinfo_baby_female.setOnClickListener(listener);
		img_select_address.setOnClickListener(listener);
		tv_myinfo_birthday.setOnClickListener(listener);
		btn_submit.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnLeft:
				finish();
				break;
			case R.id.tvRight:
				// Skip opens MainActivity and finishes without posting anything.
				startActivity(new Intent(FinishRegisterActivity.this,MainActivity.class));
				finish();
				break;
			case R.id.rb_myinfo_baby_male:
				babySex = 0;
				break;
			case R.id.rb_myinfo_baby_female:
				babySex = 1;
				break;
			case R.id.img_select_address:
				// 获取经纬度并解析成地址
				Intent intent = new Intent(getApplicationContext(),
						MyInfoAddressActivity.class);
				startActivityForResult(intent, ADDRESS);
				break;
			case R.id.tv_myinfo_birthday:
				// The picker opens on today's date; c is then reused to format the chosen day.
				final Calendar c = Calendar.getInstance();
				// 日期
				DatePickerDialog dialog = new DatePickerDialog(
						FinishRegisterActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view,
									int year, int monthOfYear,int dayOfMonth) {
								// monthOfYear is 0-based, matching Calendar, so the chosen month
								// needs no adjustment.
								c.set(year, monthOfYear, dayOfMonth);
								tv_myinfo_birthday.setText(DateFormat
										.format("yyy-MM-dd", c));
							}

						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
								.get(Calendar.DAY_OF_MONTH));
				dialog.show();
				break;
			case R.id.btn_submit:
				submitUserInfo();
				break;
			default:
				break;
			}
		}
	};


	/**
	 * The nickname (only when typed), address, sex, birthday and baby condition are read from the
	 * form, and none of them are checked for emptiness.
	 */
	public void submitUserInfo() {
		UserInfoUploadingBean  bean = new UserInfoUploadingBean();
		// Leaving the nickname unset keeps it out of the JSON, while the other text fields go out
		// even as empty strings.
		if (!TextUtils.isEmpty(ed_myinfo_nickname.getText().toString().trim())) {
			bean.setNickname(ed_myinfo_nickname.getText().toString().trim());
		}
		bean.setAddress(tv_myinfo_address.getText().toString().trim());
		bean.setBabySex(babySex);
		bean.setBabyBirthday(tv_myinfo_birthday.getText().toString().trim());
		bean.setBabyCondition(ed_myinfo_baby_situation.getText().toString().trim());
		// Both coordinates must be non-blank after trimming; if either is missing, for example
		// when no address has been picked, a toast asks for the address again and nothing is
		// posted.
		if (longitude != null && !TextUtils.isEmpty(longitude.trim()) &&
				latitude != null && !TextUtils.isEmpty(latitude.trim())) {
			bean.setLongitude(longitude.trim());
			bean.setLatitude(latitude.trim());
		}else{
			CommonUtils.showToast(getApplicationContext(), getString(R.string.again_address));
			return;
		}
		
		//转化成json bean
		RequestParams params = new RequestParams();
		Gson gson = new Gson();
		String data = gson.toJson(bean);
		// The whole bean travels as one JSON string in the form field "data".
		params.put("data", data);
		//提交数据至服务器
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		client.showProgressDialog();
		client.setCookie();
		client.post("?s=/App/User/updateUserInfo.html", params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// Closed first so the dialog also disappears if handling the reply throws.
						client.closeProgressDialog();
						try {
							if (HttpRequestResult.isError(responseString)) {//判断更改信息的结果中是否有错
								// On an error the screen stays open with the form as filled, so
								// the user can correct it and submit again.
								HttpRequestResult.parseError(FinishRegisterActivity.this, responseString);
							}else{
								//如果没有错, 则进入首页
								startActivity(new Intent(
										FinishRegisterActivity.this,
										MainActivity.class));
								finish();
							}
						} catch (Exception e) {
							// Any exception while handling the reply shows the server_error toast
							// and keeps the screen open.
							CommonUtils.showToast(FinishRegisterActivity.this, getString(R.string.server_error));
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						client.closeProgressDialog();
						// Log.d rejects a null message
						Log.d("zz", String.valueOf(responseString));
						// Failures are passed on unchanged to HttpRequestResult.onError after
						// being logged.
						HttpRequestResult.onError(FinishRegisterActivity.this, statusCode,
								responseString, throwable);
						
					}
				});
	}
}
