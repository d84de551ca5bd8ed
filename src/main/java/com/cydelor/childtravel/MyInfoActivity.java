/*
 * Shows and edits the signed-in user's profile and their child's details, then saves them to the
 * server and to the IM profile. onCreate binds the views and calls getInfo, which fetches the
 * profile with the session cookie, keeps it in beanData and fills the widgets through
 * widgetAssignment. The click listener and onActivityResult record the user's choices in shared
 * fields: coverUrl and bitmap from the image popup, the birthday from a date picker, the address
 * and coordinates from MyInfoAddressActivity, and the two sex codes. The seek bar listener records
 * activityScope. On submit, checkInfo validates these fields into an upload bean, updates the IM
 * avatar and nickname, and hands off to submitUserInfo, which posts a multipart request and caches
 * the result locally.
 */
package com.cydelor.childtravel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.alibaba.fastjson.JSON;
import com.cydelor.childtravel.baidumap.MyInfoAddressActivity;
import com.cydelor.childtravel.bean.LoginSuccessDataBean;
import com.cydelor.childtravel.bean.StatusBean;
import com.cydelor.childtravel.bean.UserInfoBean;
import com.cydelor.childtravel.bean.UserInfoDataBean;
import com.cydelor.childtravel.bean.UserInfoUploadingBean;
import com.cydelor.childtravel.component.ComponentsManager;
import com.cydelor.childtravel.http.AsyncHttpRequest;
import com.cydelor.childtravel.http.HttpRequestResult;
import com.cydelor.childtravel.utils.CommonUtils;
import com.cydelor.childtravel.utils.GlideCircleTransform;
import com.cydelor.childtravel.utils.PopupWindowView;
import com.cydelor.childtravel.http.HttpRequestAddress;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;

import org.apache.http.Header;

/**
 * 用户信息界面
 */
public class MyInfoActivity extends Activity {

	/**
	 * Passed to PopupWindowView as the view the avatar popup is shown against.
	 */
	private ScrollView scrollView;//滚动视图

	/**
	 * Rebuilt on each avatar tap; onActivityResult forwards every result that is not a usable
	 * address result to it.
	 */
	private PopupWindowView mPopupWindowView = null;//自定义弹出窗口

	// 顶部信息
	private ImageView btnLeft = null;
	private TextView tvTitle = null;
	private TextView tvRight = null;

	private ImageView img_user_pic;//用户头像
	private EditText ed_myinfo_nickname;//昵称编辑框
	private EditText ed_myinfo_telephone;//电话编辑框
	private TextView tv_myinfo_birthday = null;
	private EditText ed_myinfo_baby_situation;//宝贝情况编辑框
	private TextView tv_myinfo_address;//家庭地址
	private ImageView img_select_address;//选择地址 imageView
	private RelativeLayout relative_myinfo_address;//家庭地址布局
	private RadioButton rb_myinfo_male;//用户性别
	private RadioButton rb_myinfo_female;//用户性别
	private RadioButton rb_myinfo_baby_male;//宝贝性别
	private RadioButton rb_myinfo_baby_female;//宝贝性别
	private SeekBar seek_myinfo;//滑动条
	private Button btn_myinfo_submit;//提交按钮

	/**经度*/
	private String longitude=null;
	/**纬度*/
	private String latitude=null;

	/**
	 * Copied from the server profile in widgetAssignment and sent as the bean id; stays 0 if
	 * getInfo has not succeeded or the id was null.
	 */
	int USER_ID;
	/**
	 * Request code that lets onActivityResult tell address-picker results apart from results meant
	 * for the image popup.
	 */
	int ADDRESS = 5;//选择地址Activity的请求码
	/**
	 * Mirrors the seek bar progress and is sent as the activity range string.
	 */
	int activityScope = 0;//活动范围
	/**
	 * Set only by the radio-button clicks (0 male, 1 female); null until one is clicked, and sent
	 * as it stands.
	 */
	Integer userSex=null;//用户性别
	Integer babySex=null;//宝贝性别
	/**上传图片的路径*/
	private String coverUrl=null;
	/**选中的头像图片*/
	private Bitmap bitmap=null;
	/**
	 * Last profile received from the server; null until getInfo succeeds; checkInfo and
	 * submitUserInfo fall back on its nickname and image.
	 */
	UserInfoDataBean beanData;
	private RequestManager glideRequest;
	/**
	 * 活动范围监听器
	 */
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener=new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// SeekBar also reports programmatic setProgress calls here, so the range loaded in
			// widgetAssignment reaches activityScope without the user touching the bar.
			activityScope=progress;
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		ComponentsManager.getComponentManager().pushComponent(this);
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);

		btnLeft = (ImageView) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvRight = (TextView) findViewById(R.id.tvRight);

		img_user_pic = (ImageView) findViewById(R.id.img_user_pic);
		ed_myinfo_nickname = (EditText) findViewById(R.id.ed_myinfo_nickname);
		ed_myinfo_telephone = (EditText) findViewById(R.id.ed_myinfo_telephone);
		ed_myinfo_baby_situation = (EditText) findViewById(R.id.ed_myinfo_baby_situation);
		tv_myinfo_birthday = (TextView) findViewById(R.id.tv_myinfo_birthday);
		tv_myinfo_address = (TextView) findViewById(R.id.tv_myinfo_address);
		img_select_address = (ImageView) findViewById(R.id.img_select_address);
		relative_myinfo_address = (RelativeLayout) findViewById(R.id.relative_myinfo_address);
		rb_myinfo_male = (RadioButton) findViewById(R.id.rb_myinfo_male);
		rb_myinfo_female = (RadioButton) findViewById(R.id.rb_myinfo_female);
		rb_myinfo_baby_male = (RadioButton) findViewById(R.id.rb_myinfo_baby_male);
		rb_myinfo_baby_female = (RadioButton) findViewById(R.id.rb_myinfo_baby_female);
		seek_myinfo = (SeekBar) findViewById(R.id.seek_myinfo);
		btn_myinfo_submit = (Button) findViewById(R.id.btn_myinfo_submit);

		tvTitle.setText(R.string.my_info);
		btnLeft.setImageResource(R.drawable.main_log);
		btnLeft.setOnClickListener(listener);

		img_user_pic.setOnClickListener(listener);
		tv_myinfo_birthday.setOnClickListener(listener);
		img_select_address.setOnClickListener(listener);
		relative_myinfo_address.setOnClickListener(listener);
		rb_myinfo_male.setOnClickListener(listener);
		rb_myinfo_female.setOnClickListener(listener);
		rb_myinfo_baby_male.setOnClickListener(listener);
		rb_myinfo_baby_female.setOnClickListener(listener);
		seek_myinfo.setOnSeekBarChangeListener(onSeekBarChangeListener);
		btn_myinfo_submit.setOnClickListener(listener);
		
		// Bound to the application context, so the avatar load is not tied to this activity's
		// lifecycle.
		glideRequest=Glide.with(getApplicationContext());
		
		// Runs last because widgetAssignment relies on the views, listeners and glideRequest set
		// above.
		getInfo();
	}
     /**
      * activity回调的结果
      */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with request code ADDRESS but no data, and every other request code, falls
		// through to the popup, if one exists.
		if(requestCode==ADDRESS&&data!=null){
			// Each extra overwrites only when non-empty, so coordinates from the server or from an
			// earlier pick survive a partial result.
			if(!TextUtils.isEmpty(data.getCharSequenceExtra("location"))){
				tv_myinfo_address.setText(data.getCharSequenceExtra("location"));
			}
			if(!TextUtils.isEmpty(data.getStringExtra("longitude"))){
				longitude=data.getStringExtra("longitude");
			}
			if(!TextUtils.isEmpty(data.getStringExtra("latitude"))){
				latitude=data.getStringExtra("latitude");
			}
			
		}else if(mPopupWindowView!=null){
			mPopupWindowView.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * 获取用户信息
	 */
	public void getInfo(){
		// A fresh client per request; its progress dialog is closed in both the success and the
		// failure callback.
		final AsyncHttpRequest client=new AsyncHttpRequest(this);
		client.showProgressDialog();
		client.setCookie();
		client.get("?s=/App/User/userInfo.html", new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				client.closeProgressDialog();
				try {
					// Checked on every response before error parsing; its return value is not used
					// here.
					HttpRequestResult.isLogin(MyInfoActivity.this, response);
					if(HttpRequestResult.isError(response)){
						HttpRequestResult.parseError(MyInfoActivity.this, response);
					}else{
						// Any exception from parsing or from widgetAssignment, such as a
						// non-numeric range, ends in the server_error toast.
						UserInfoBean bean=JSON.parseObject(response, UserInfoBean.class);
						if(bean.getData()!=null){
							beanData=bean.getData();
							widgetAssignment(bean.getData());
						}
						
					}
				} catch (Exception e) {
					CommonUtils.showToast(MyInfoActivity.this, getString(R.string.server_error));
				}
				
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable error) {
				client.closeProgressDialog();
				HttpRequestResult.onError(MyInfoActivity.this, statusCode, response, error);
			}
		});
		
	}
	
	/**
	 * 给控件赋值
	 */
	public void widgetAssignment(UserInfoDataBean beanData) {
		// Each field is written only when the server value is present, so blank values leave the
		// layout's defaults.
		if(beanData.getId()!=null){
			USER_ID = beanData.getId();
		}
		if(!TextUtils.isEmpty(beanData.getNickname())){
			ed_myinfo_nickname.setText(beanData.getNickname());
		}
		if(!TextUtils.isEmpty(beanData.getMobile())){
			ed_myinfo_telephone.setText(beanData.getMobile());
		}
		if(beanData.getSex()!= null){
			// Codes 0 and 1 select male and female; any other value leaves both buttons untouched.
			switch (beanData.getSex()) {
			case 0:
				rb_myinfo_male.setChecked(true);
				rb_myinfo_female.setChecked(false);
			    break;
			case 1:
				rb_myinfo_male.setChecked(false);
				rb_myinfo_female.setChecked(true);
				break;
			}
		}
		
		if(!TextUtils.isEmpty(beanData.getAddress())){
			tv_myinfo_address.setText(beanData.getAddress());
		}
		if(beanData.getBabySex()!= null){
			switch (beanData.getBabySex()) {
			case 0:
				rb_myinfo_baby_male.setChecked(true);
				rb_myinfo_baby_female.setChecked(false);
			    break;
			case 1:
				rb_myinfo_baby_male.setChecked(false);
				rb_myinfo_baby_female.setChecked(true);
				break;
			}
		}
			if(!TextUtils.isEmpty(beanData.getBabyBirthday())){
				tv_myinfo_birthday.setText(beanData.getBabyBirthday());
			}
			if(!TextUtils.isEmpty(beanData.getBabyCondition())){
				ed_myinfo_baby_situation.setText(beanData.getBabyCondition());
			}
			if(!TextUtils.isEmpty(beanData.getActRange())){
				// A stored range of 0 shows as 12 on the bar, and through the listener it becomes
				// activityScope 12.
				if(Integer.parseInt(beanData.getActRange().trim())==0){
					seek_myinfo.setProgress(12);
				}else{
					seek_myinfo.setProgress(Integer.parseInt(beanData.getActRange().trim()));
				}
				
			}
			if(!TextUtils.isEmpty(beanData.getImage())){
				// The stored image path is appended to PIC_ADDRESS, decoded at 100 by 100, cropped
				// to a circle and set on the avatar view when ready.
				glideRequest.load(HttpRequestAddress.PIC_ADDRESS+beanData.getImage()).asBitmap().
				placeholder(R.drawable.ic_launcher)
				.transform(new GlideCircleTransform(getApplicationContext()))
				.into(new SimpleTarget<Bitmap>(100,100) {
					
					@Override
					public void onResourceReady(Bitmap bitmap,
							GlideAnimation anim) {
						img_user_pic.setImageBitmap(bitmap);
					}
				});
			}
			// Keeping the server coordinates lets a submit pass the address check without picking
			// the address again.
			if(!TextUtils.isEmpty(beanData.getLatitude())){
				latitude=beanData.getLatitude();
			}
			if(!TextUtils.isEmpty(beanData.getLongitude())){
				longitude=beanData.getLongitude();
			}
		
	}
	/**
	 * 将要保存的信息组合成JavaBean对象
	 */
	public void checkInfo(UserInfoDataBean beanData){
		// Returns at the first failing check after showing a toast, so nothing is sent to the IM
		// service or the server.
		UserInfoUploadingBean bean=new UserInfoUploadingBean();
		bean.setId(USER_ID);
		if(!TextUtils.isEmpty(ed_myinfo_nickname.getText().toString().trim())){
			bean.setNickname(ed_myinfo_nickname.getText().toString().trim());
		}else {
			// An empty nickname field falls back to the server's nickname; the toast appears only
			// when both are empty.
			if(beanData!=null&&beanData.getNickname()!=null&&!TextUtils.isEmpty(beanData.getNickname())){
				bean.setNickname(beanData.getNickname());
			}else {
				CommonUtils.showToast(getApplicationContext(),getString(R.string.nickname_null));
				return;
			}
		}
		bean.setSex(userSex);
		
		if(!TextUtils.isEmpty(ed_myinfo_telephone.getText().toString().trim())){
			bean.setMobile(ed_myinfo_telephone.getText().toString().trim());
		} else {
			CommonUtils.showToast(getApplicationContext(), getString(R.string.telephone_null));
			return;
		}
		// A non-empty address also needs both longitude and latitude to be non-blank; otherwise
		// the user is asked to pick the address again.
		if(!TextUtils.isEmpty(tv_myinfo_address.getText().toString().trim())){
			bean.setAddress(tv_myinfo_address.getText().toString().trim());
			if(longitude!=null&&!TextUtils.isEmpty(longitude.trim())){
				if(latitude!=null&&!TextUtils.isEmpty(latitude.trim())){
					bean.setLongitude(longitude.trim());
					bean.setLatitude(latitude.trim());
				}else{
					CommonUtils.showToast(getApplicationContext(), getString(R.string.again_address));
					return;
				}
			}else {
				CommonUtils.showToast(getApplicationContext(), getString(R.string.again_address));
				return;
			}
		}else {
			CommonUtils.showToast(getApplicationContext(), getString(R.string.address_null));
			return;
		}
		
		if(!TextUtils.isEmpty(ed_myinfo_baby_situation.getText().toString().trim())){
			bean.setBabyCondition(ed_myinfo_baby_situation.getText().toString().trim());
		} else {
			CommonUtils.showToast(getApplicationContext(), getString(R.string.baby_situation_null));
			return;
		}
		bean.setBabySex(babySex);
		if(!TextUtils.isEmpty(tv_myinfo_birthday.getText().toString().trim())){
			bean.setBabyBirthday(tv_myinfo_birthday.getText().toString().trim());
		}else {
			CommonUtils.showToast(getApplicationContext(), getString(R.string.birthday_null));
			return;
		}
		if(activityScope<0){
			CommonUtils.showToast(getApplicationContext(), getString(R.string.activity_scope_null));
			return;
		}
		// For example, a progress of 12 is sent as "12".
		bean.setActRange(activityScope+"");
		// Runs only when a new image was picked; the asynchronous result is just logged and does
		// not hold back the server submit.
		if(coverUrl!=null) {
			
			JMessageClient.updateUserAvatar(new File(coverUrl), new BasicCallback() {
				
				@Override
				public void gotResult(int responseCode, String description) {
					if (responseCode == 0) {
						Log.d("zz", "IM头像="+description);
			            } else {
				              Log.d("zz", "IM头像="+description);
			            }
				}
			});
		}

		UserInfo myUserInfo = JMessageClient. getMyInfo();
		// Without an IM login there is no IM profile to update; the server's is still updated.
		if (myUserInfo != null) {
			myUserInfo.setNickname(bean.getNickname());
		
			// Only the nickname field of the IM profile is sent.
			JMessageClient.updateMyInfo(UserInfo.Field.nickname, myUserInfo, new BasicCallback() {
			
				@Override
				public void gotResult(int responseCode, String description) {
					if(responseCode==0){
	                	 Log.d("zz", "昵称ok"+description);
	                }else {
	                	Log.d("zz", "昵称file"+description);
	                }
				}
			});
		}
		// Called straight away; the IM callbacks above may still be pending.
		submitUserInfo(bean);
		
	}


	/**
	 * 提交用户信息
	 */
	public void submitUserInfo(UserInfoUploadingBean bean){
		RequestParams params=new RequestParams();
		if(coverUrl!=null&&!TextUtils.isEmpty(coverUrl)){
		    // A newly picked image is reloaded through CommonUtils.getimage, inserted into the
		    // media store and re-read from its real file path for upload as a file part.
		    Bitmap bitmap=CommonUtils.getimage(coverUrl);
		    Uri uri=Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
			String imUri=CommonUtils.getRealFilePath(this, uri);
			try {
				params.put("image",new File(imUri));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				// The request is still sent after this toast, only without an image part.
				CommonUtils.showToast(this, getString(R.string.pic_file));
			}
		}else {
			if(beanData!=null && beanData.getImage()!=null && !TextUtils.isEmpty(beanData.getImage())){
				// Without a new pick, the existing server image path is sent as plain text; with
				// neither, the submit stops here.
				params.put("image", beanData.getImage());
			}else {
				CommonUtils.showToast(getApplicationContext(), getString(R.string.touxiang_null));
				return;
			}
		}
		Gson gson=new Gson();
		// All validated fields travel as one JSON string in the data part.
		String data=gson.toJson(bean);
		params.put("data", data);
		
		final AsyncHttpRequest client=new AsyncHttpRequest(this);
		client.showProgressDialog();
		client.setCookie();
		client.post("?s=/App/User/updateUserInfo.html", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				client.closeProgressDialog();
				try {
					StatusBean bea=JSON.parseObject(response, StatusBean.class);
					// The server message is shown whatever status it carries.
					CommonUtils.showToast(getApplicationContext(), bea.getMessage());
					// The stored login record is rebuilt: integral, session id and uid come from
					// the saved record, nickname from the field, and image from coverUrl, which is
					// a local path or null when no new image was picked.
					LoginSuccessDataBean bean=CommonUtils.getUserInfo(getApplicationContext());
					LoginSuccessDataBean myinfo = new LoginSuccessDataBean();
					myinfo.setImage(coverUrl);
					myinfo.setNickname(ed_myinfo_nickname.getText().toString().trim());
					myinfo.setIntegral(bean.getIntegral());
					myinfo.setTSKSESSID(bean.getTSKSESSID());
					myinfo.setUid(bean.getUid());
					Log.d("zz","myinfo="+myinfo.toString());
					CommonUtils.saveUserInfo(MyInfoActivity.this,myinfo);
					// 没有选择新头像时不缓存图片
					if(bitmap!=null){
						ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
						// PNG is lossless, so Android ignores the quality value of 80; the bytes
						// are Base64-encoded and stored under "img".
						bitmap.compress(Bitmap.CompressFormat.PNG,80, byteArrayOutputStream);
						byte[] byteArray = byteArrayOutputStream.toByteArray();
						String imageString = new String(Base64.encodeToString(byteArray, Base64.DEFAULT));
						CommonUtils.saveSharedPreferences(getApplicationContext(),"img", imageString);
					}
					HttpRequestResult.showMessage(MyInfoActivity.this, response);
				} catch (Exception e) {
					CommonUtils.showToast(MyInfoActivity.this, getString(R.string.server_error));	
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable error) {
				client.closeProgressDialog();
				HttpRequestResult.onError(MyInfoActivity.this, statusCode, response, error);
			}
		});
		
	}
	/**
	 * 单击事件监听器
	 */
	private View.OnClickListener listener=new View.OnClickListener() {
        
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnLeft:
				finish();
				break;
			case R.id.img_user_pic:
				// The callback keeps coverUrl even when decoding fails, so a path that cannot be
				// shown can still be uploaded.
				mPopupWindowView = new PopupWindowView(MyInfoActivity.this, scrollView,
						true,new PopupWindowView.FetchImageCallback() {
							
							@Override
							public void handleResult(String imgpath) {
								if(!TextUtils.isEmpty(imgpath)){
									coverUrl=imgpath;
									Bitmap bitmap=BitmapFactory.decodeFile(imgpath);
									MyInfoActivity.this.bitmap=bitmap;
									if(bitmap != null){
										img_user_pic.setImageBitmap(CommonUtils.toRoundBitmap(bitmap));
									}
								}
							}
						});
				break;
			case R.id.tv_myinfo_birthday:
				// The picker opens on today's date, not on the birthday already shown, and the
				// chosen date is written back into c.
				final Calendar c=Calendar.getInstance();
				DatePickerDialog dialog=new DatePickerDialog(MyInfoActivity.this,new DatePickerDialog.OnDateSetListener() {
							
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear,
									int dayOfMonth) {
								c.set(year, monthOfYear, dayOfMonth);
								// This text is what checkInfo sends as the baby's birthday.
								tv_myinfo_birthday.setText(DateFormat.format("yyy-MM-dd",c));
								
							}
						},c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
				dialog.show();
				break;
				
			case R.id.img_select_address:
			// The address icon and the whole address row both open the picker, and its result
			// returns through onActivityResult under ADDRESS.
			case R.id.relative_myinfo_address:
				startActivityForResult(new Intent(getApplicationContext(), MyInfoAddressActivity.class), ADDRESS);
				break;
				
			case R.id.rb_myinfo_male:
				// These codes match the ones widgetAssignment reads back from the server.
				userSex=0;
				break;
			case R.id.rb_myinfo_female:
				userSex=1;
				break;
			case R.id.rb_myinfo_baby_male:
				babySex=0;
				break;
			case R.id.rb_myinfo_baby_female:
				babySex=1;
				break;
			case R.id.btn_myinfo_submit:
				// beanData is null until getInfo has succeeded; checkInfo and submitUserInfo allow for that.
				checkInfo(beanData);
				break;
			default:
				break;
			}
		}
	};
}
