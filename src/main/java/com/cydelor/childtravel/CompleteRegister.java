/*
 * Collects profile details (nickname, address with coordinates, baby condition, sex and birthday)
 * and posts them to the server. The address comes from MyInfoAddressActivity, started with request
 * code ADDRESS and read back in onActivityResult into cAddress, longitude and latitude. The
 * birthday is chosen in a DatePickerDialog and the sex by two radio buttons that set sex. The
 * complete button runs checkInfo, which builds a UserInfoUploadingBean field by field and calls
 * submitUserInfo only when every check passes; a reply without an error opens MainActivity and
 * closes this screen.
 */
package com.cydelor.childtravel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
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

/**
 * 完善资料
 * */
public class CompleteRegister extends Activity {
	ImageView btnLeft;

	TextView tvTitle;

	TextView tvRight;

	Button cRegister;
	EditText cNickname;
	EditText cBabySituation;
	TextView cAddress;
	Button cBirthday;
	RadioButton rb_myinfo_baby_female;
	RadioButton rb_myinfo_baby_male;
	
	/**
	 * Starts at 0, the value the male button sets, so the bean carries 0 when neither button is
	 * tapped.
	 */
	Integer sex = 0;
	/**
	 * Request code that links the address pick started in the click handler to the branch in
	 * onActivityResult.
	 */
	int ADDRESS = 5;
	/**
	 * Coordinates stay null until an address result supplies them.
	 */
	private String longitude = null;
	private String latitude = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_register);
		ComponentsManager.getComponentManager().pushComponent(this);
		
		initView();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned intent with this request code is applied whatever the result code; each
		// extra is copied only when non-empty, so an earlier value survives a later result that
		// lacks it.
		if (requestCode == ADDRESS && data != null) {
			if (!(TextUtils.isEmpty(data.getCharSequenceExtra("location")))) {
				cAddress.setText(data.getCharSequenceExtra("location"));
			}
			if (!TextUtils.isEmpty(data.getStringExtra("longitude"))) {
				longitude = data.getStringExtra("longitude");
			}
			if (!TextUtils.isEmpty(data.getStringExtra("latitude"))) {
				latitude = data.getStringExtra("latitude");
			}
		}
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvRight = (TextView) findViewById(R.id.tvRight);
		btnLeft = (ImageView) findViewById(R.id.btnLeft);
		rb_myinfo_baby_male = (RadioButton) findViewById(R.id.rb_myinfo_baby_male);
		rb_myinfo_baby_female = (RadioButton) findViewById(R.id.rb_myinfo_baby_female);
		cNickname = (EditText) findViewById(R.id.ed_complete_register_nickname);
		cBabySituation = (EditText) findViewById(R.id.ed_complete_register_baby_situation);
		cAddress = (TextView) findViewById(R.id.tv_complete_register_address);
		cBirthday = (Button) findViewById(R.id.btn_complete_gerister_birthday);
		cRegister = (Button) findViewById(R.id.btn_complete_register_complete);

		btnLeft.setOnClickListener(listener);
		cAddress.setOnClickListener(listener);
		cBirthday.setOnClickListener(listener);
		cRegister.setOnClickListener(listener);
		rb_myinfo_baby_male.setOnClickListener(listener);
		rb_myinfo_baby_female.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnLeft:
				finish();
				break;
			case R.id.tv_complete_register_address:
				// 获取经纬度并解析成地址
				Intent intent = new Intent(getApplicationContext(),
						MyInfoAddressActivity.class);
				startActivityForResult(intent, ADDRESS);
				
				break;
			case R.id.btn_complete_register_complete:
				// 验证填写的信息
				checkInfo();
				break;
			case R.id.btn_complete_gerister_birthday:
				// c starts at the current date, which becomes the picker's initial selection and
				// is then overwritten with the chosen day.
				final Calendar c = Calendar.getInstance();
				new DatePickerDialog(CompleteRegister.this, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// DatePicker's monthOfYear is 0-based like Calendar.MONTH, so it is passed
						// unchanged; picking March gives 2.
						c.set(year, monthOfYear, dayOfMonth);
						cBirthday.setText(DateFormat.format("yyy-MM-dd", c));
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
				break;
			case R.id.rb_myinfo_baby_male:
				sex = 0;
				break;
			case R.id.rb_myinfo_baby_female:
				sex = 1;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 验证用户填写的信息填写的信息是否合法
	 * */
	public void checkInfo() {
		// Checks run in the order nickname, address, baby condition, birthday; the first empty one
		// shows its toast and stops, so at most one message appears per press and nothing is sent.
		UserInfoUploadingBean bean = new UserInfoUploadingBean();
		// A null view counts as empty. Only the birthday is trimmed, so the other fields pass with
		// text made of spaces.
		if (cNickname == null || TextUtils.isEmpty(cNickname.getText().toString())) {
			CommonUtils.showToast(getApplicationContext(), getString(R.string.nickname_null));
		}else{
			bean.setNickname(cNickname.getText().toString());
			if (cAddress == null || TextUtils.isEmpty(cAddress.getText().toString())) {
				CommonUtils.showToast(getApplicationContext(), getString(R.string.address_null));
			}else{
				bean.setAddress(cAddress.getText().toString());
				// Coordinates are copied as they stand and may still be null when the address text
				// came from a result without them.
				bean.setLongitude(longitude);
				bean.setLatitude(latitude);
				if (cBabySituation == null || TextUtils.isEmpty(cBabySituation.getText().toString())) {
					CommonUtils.showToast(getApplicationContext(), getString(R.string.baby_situation_null));
				}else{
					bean.setBabyCondition(cBabySituation.getText().toString());
					bean.setBabySex(sex);
					if (!TextUtils.isEmpty(cBirthday.getText().toString().trim())) {
						bean.setBabyBirthday(cBirthday.getText().toString().trim());
						//提交用户信息
						submitUserInfo(bean);
					}else{
						CommonUtils.showToast(getApplicationContext(), getString(R.string.birthday_null));
					}
					
				}
			}
		}
	}

	/**
	 * 完善资料
	 * 
	 * @param bean
	 */
	public void submitUserInfo(UserInfoUploadingBean bean) {
		// 转化成json bean
		RequestParams params = new RequestParams();
		Gson gson = new Gson();
		String data = gson.toJson(bean);
		// The bean is sent as JSON in the single form field "data". Gson leaves out null fields,
		// such as coordinates that no address pick has given.
		params.put("data", data);
		// 提交数据至服务器
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		client.showProgressDialog();
		// Each post in these files calls setCookie before sending; the category GET does not.
		client.setCookie();
		client.post("?s=/App/User/updateUserInfo.html", params,new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						client.closeProgressDialog();
						try {
							// The server's message is shown; on success the main page opens.
							HttpRequestResult.showMessage(CompleteRegister.this, responseString);
							if (!HttpRequestResult.isError(responseString)) {
								startActivity(new Intent(CompleteRegister.this, MainActivity.class));
								finish();
							}
						} catch (Exception e) {
							// Any exception from showMessage, isError or starting MainActivity
							// ends here in the server_error toast, and the screen stays open.
							CommonUtils.showToast(CompleteRegister.this, getString(R.string.server_error));
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						client.closeProgressDialog();
						HttpRequestResult.onError(CompleteRegister.this, statusCode,
								responseString, throwable);
						
					}

				});
	}
}
