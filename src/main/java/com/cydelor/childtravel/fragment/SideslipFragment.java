/*
 * Builds the left sliding menu. It finds the widgets, sends every tap to one shared listener, and
 * fills the header from a login flag kept in shared preferences. When logged in, the avatar comes
 * from a cached Base64 string if one exists, otherwise from the server through Glide. When logged
 * out, a default image is shown and cookies are cleared. The listener opens a screen chosen by
 * view id. Log-off asks for confirmation, wipes the stored login state and sessions, then re-runs
 * initview so the header redraws as logged out.
 */
package com.cydelor.childtravel.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.im.android.api.JMessageClient;

import com.cydelor.childtravel.ActivityPictureActivity;
import com.cydelor.childtravel.FeedbackActivity;
import com.cydelor.childtravel.LoginActivity;
import com.cydelor.childtravel.MyActivityFragmentActivity;
import com.cydelor.childtravel.MyInfoActivity;
import com.cydelor.childtravel.R;
import com.cydelor.childtravel.ShareActivity;
import com.cydelor.childtravel.SystemMessageActivity;
import com.cydelor.childtravel.baidumap.MyFootprintActivity;
import com.cydelor.childtravel.bean.LoginSuccessDataBean;
import com.cydelor.childtravel.dialog.QuitDialog;
import com.cydelor.childtravel.http.AsyncHttpRequest;
import com.cydelor.childtravel.utils.CommonUtils;
import com.cydelor.childtravel.utils.GlideCircleTransform;
import com.cydelor.childtravel.http.HttpRequestAddress;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.ByteArrayInputStream;
import java.util.Set;

/**
 * 侧滑菜单Fragment    左边
 * 
 */
public class SideslipFragment extends Fragment {
	
	View view = null;
	TextView tv_sliding_name, tv_sliding_integral;
	RelativeLayout relative_log_in;// 登录
	ImageView iv_photo;
	Button slidingmenu_activity, slidingmenu_photo, slidingmenu_footrint,
			slidingmenu_message;
	Button slidingmenu_opinion, slidingmenu_share;
	ImageView im_qr_code;
	String  loginType;
	LinearLayout log_off;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing the container with attachToRoot false applies the parent's layout params but
		// leaves attaching the view to the fragment manager.
		view = inflater.inflate(R.layout.slidingmenu_left, container, false);
		initview();
		return view;
	}

	/**
	 * Reads every widget from the view field, so onCreateView must have set that field first.
	 * Log-off calls this method again, which looks up the same widgets, sets the listeners again
	 * and refreshes the header.
	 */
	public void initview() {
		
		im_qr_code = (ImageView) view.findViewById(R.id.im_qr_code);
		iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
		tv_sliding_name = (TextView) view.findViewById(R.id.tv_sliding_name);
		tv_sliding_integral = (TextView) view
				.findViewById(R.id.tv_sliding_integral);
		relative_log_in = (RelativeLayout) view
				.findViewById(R.id.relative_log_in);
		slidingmenu_activity = (Button) view
				.findViewById(R.id.slidingmenu_activity);
		slidingmenu_photo = (Button) view.findViewById(R.id.slidingmenu_photo);
		slidingmenu_footrint = (Button) view
				.findViewById(R.id.slidingmenu_footrint);
		slidingmenu_message = (Button) view
				.findViewById(R.id.slidingmenu_message);
		slidingmenu_opinion = (Button) view
				.findViewById(R.id.slidingmenu_opinion);
		slidingmenu_share = (Button) view.findViewById(R.id.slidingmenu_share);
		log_off = (LinearLayout) view.findViewById(R.id.log_off);
		
		relative_log_in.setOnClickListener(onclick);
		iv_photo.setOnClickListener(onclick);
		relative_log_in.setOnClickListener(onclick);
		slidingmenu_activity.setOnClickListener(onclick);
		slidingmenu_photo.setOnClickListener(onclick);
		slidingmenu_footrint.setOnClickListener(onclick);
		slidingmenu_message.setOnClickListener(onclick);
		slidingmenu_opinion.setOnClickListener(onclick);
		
		slidingmenu_share.setOnClickListener(onclick);
		log_off.setOnClickListener(onclick);
		im_qr_code.setOnClickListener(onclick);

		// 获取用户是否登录
		if (!CommonUtils
				.getSharedPreferences(getActivity(),
						getString(R.string.login_type))
				.equals(LoginActivity.LOGIN_TYPE_OK)) {
			// 用户没有登录，显示的文字
			tv_sliding_name.setText(getActivity().getString(
					R.string.click_login));
			// Logged-out branch: any stored flag other than LOGIN_TYPE_OK shows the login prompt
			// and the default avatar.
			iv_photo.setImageDrawable(getResources().getDrawable(
					R.drawable.default_display_80));
			
			// Clears the HTTP helper's cookies whenever the menu is drawn in the logged-out state.
			AsyncHttpRequest asyncHttpRequest =  new AsyncHttpRequest(getActivity());
			asyncHttpRequest.clearCookie();
		} else {
			// 登录
			LoginSuccessDataBean dataBean = CommonUtils
					.getUserInfo(getActivity());
			// A null nickname leaves the layout's own text in place.
			if (dataBean.getNickname() != null) {
				tv_sliding_name.setText(dataBean.getNickname());
			}

			// With no image path in the user info, the avatar keeps whatever the layout defines.
			if (!TextUtils.isEmpty(dataBean.getImage())) {
				// 获取SP
				String imageString = CommonUtils.getSharedPreferences(
						getActivity(), "img");
				// A cached string under the key "img" is used before any network load. It is
				// Base64-decoded to bytes, decoded into a bitmap and rounded.
				if (imageString != null
						&& !TextUtils.isEmpty(imageString)) {
					// 解码
					byte[] byteArray = Base64.decode(imageString,
							Base64.DEFAULT);
					ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
							byteArray);
					Bitmap bitmap = BitmapFactory.decodeStream(byteArrayInputStream);
					Bitmap bp = CommonUtils
							.toRoundBitmap(bitmap);
					iv_photo.setImageBitmap(bp);
				} else {
					// Without a cache, loads PIC_ADDRESS plus the image path, shows
					// default_display_80 meanwhile and crops it to a circle. SimpleTarget asks for
					// a 100 by 100 pixel bitmap and sets it on iv_photo itself.
					Glide.with(this)
							.load(HttpRequestAddress.PIC_ADDRESS
									+ dataBean.getImage()).asBitmap()
							.placeholder(R.drawable.default_display_80)
							.transform(new GlideCircleTransform(getActivity().getApplicationContext()))
									.into(new SimpleTarget<Bitmap>(100, 100) {
										@Override
										public void onResourceReady(final Bitmap bitmap,
												GlideAnimation glideAnimation) {

													
												iv_photo.setImageBitmap(bitmap);
												
										}
									});
				}
			}
		}
	}
	
	@SuppressWarnings("static-access")
	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_photo:
				// Tapping the avatar opens the profile when logged in, otherwise the login screen.
				if(CommonUtils.getSharedPreferences(getActivity(), getActivity().getString(R.string.login_type)).equals(LoginActivity.LOGIN_TYPE_OK)){
					startActivity(new Intent(getActivity(), MyInfoActivity.class));
				}else{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				break;
			case R.id.im_qr_code:
				Intent qrcode = new Intent(getActivity(),
						ShareActivity.class);
				// The QR code and the share item open the same ShareActivity, with "isMe" true
				// here and false for sharing.
				qrcode.putExtra("isMe", true);
				startActivity(qrcode);
				break;
			case R.id.slidingmenu_activity:

				startActivity(new Intent(getActivity(),
						MyActivityFragmentActivity.class));
				break;
			case R.id.slidingmenu_photo:

				startActivity(new Intent(getActivity(),
						ActivityPictureActivity.class));
				break;
			case R.id.slidingmenu_footrint:

				startActivity(new Intent(getActivity(),
						MyFootprintActivity.class));

				break;
			case R.id.slidingmenu_message:
				startActivity(new Intent(getActivity(),
						SystemMessageActivity.class));
				break;
			case R.id.slidingmenu_opinion:
				startActivity(new Intent(getActivity(),
						FeedbackActivity.class));
				break;
			case R.id.slidingmenu_share: {
				Intent share = new Intent(getActivity(),
						ShareActivity.class);
				share.putExtra("isMe", false);
				startActivity(share);
			}
				break;
			case R.id.log_off:
				// Log-off does nothing unless the stored flag is LOGIN_TYPE_OK.
				if(CommonUtils.getSharedPreferences(getActivity(), getActivity().getString(R.string.login_type)).equals(LoginActivity.LOGIN_TYPE_OK)){
					// 弹出一个dialog
					QuitDialog.Builder quitBuilder = new QuitDialog.Builder(getActivity());
					quitBuilder.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Trace: the flag is set to LOGIN_TYPE_FAIL, username and
									// password are emptied, user info and cookies are cleared, IM
									// is logged out, the login screen starts and push stops. The
									// final initview then reads FAIL and takes the logged-out
									// branch, which replaces the ic_launcher image set here with
									// default_display_80.
									dialog.dismiss();
									// 删除信息
									tv_sliding_name.setText(getActivity().getString(R.string.click_login));
									iv_photo.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
									CommonUtils.saveSharedPreferences(getActivity(),getActivity().getString(R.string.login_type),LoginActivity.LOGIN_TYPE_FAIL);
									CommonUtils.saveSharedPreferences(getActivity(),getActivity().getString(R.string.username),"");
									CommonUtils.saveSharedPreferences(getActivity(),getActivity().getString(R.string.password),"");

									CommonUtils.clearUserInfo(getActivity());
									
									AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(getActivity());
									asyncHttpRequest.clearCookie();
									JMessageClient.logout();//退出极光IM登录
									startActivity(new Intent(getActivity(), LoginActivity.class));
									JPushInterface.stopPush(getActivity());
									initview();
								}
							});
					quitBuilder.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Cancel only closes the dialog; no stored state changes.
									dialog.dismiss();
								}
							});
					quitBuilder.create().show();
				}
				break;
			default:
				break;
			}
		}
	};



	TagAliasCallback callback = new TagAliasCallback() {
		@Override
		public void gotResult(int arg0, String arg1, Set<String> arg2) {
			// Logs only the alias string under tag "zz"; the result code and tag set are not read.
			Log.d("zz", "极光别名" + arg1);
		}
	};
	
}
