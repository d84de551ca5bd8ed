/*
 * Runs the home screen: a sliding side menu with zoom effects, three tiles sized to the screen
 * width, buttons that open other screens, and a code scanner that sends a friend request. onCreate
 * calls initViews first. initViews also starts push and opens the login screen when the saved
 * login type is not the success value. onCreate then attaches the side menu fragment, whose
 * initview runs each time the menu opens. A scan comes back through onActivityResult under
 * PHOTO_PIC and goes to addFriend. The back key uses a static isExit flag that a delayed handler
 * message clears, so only a second press within two seconds ends the app.
 */
package com.cydelor.childtravel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.cydelor.childtravel.baidumap.ActivityPhotoActivity;
import com.cydelor.childtravel.baidumap.FriendAtivityListActivity;
import com.cydelor.childtravel.bean.StatusBean;
import com.cydelor.childtravel.component.CheckVersonUpdate;
import com.cydelor.childtravel.component.ComponentsManager;
import com.cydelor.childtravel.fragment.SideslipFragment;
import com.cydelor.childtravel.http.AsyncHttpRequest;
import com.cydelor.childtravel.http.HttpRequestResult;
import com.cydelor.childtravel.utils.CommonUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zxing.activity.CaptureActivity;

import java.util.Set;

import org.apache.http.Header;

public class MainActivity extends SlidingFragmentActivity {
	private ImageView btnLeft;
	private ImageView im_parenting_activity, im_start_activity;
	private RelativeLayout im_photo, im_hot, im_friend;
	private TextView tvTitle, tvRight;
	private SlidingMenu sm;
	/**
	 * Request code for the scanner; onActivityResult reads a result only when it comes back with
	 * this code.
	 */
	private final static int PHOTO_PIC = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ComponentsManager.getComponentManager().pushComponent(this);
		initViews();
		final SideslipFragment fragment = new SideslipFragment();
		setBehindContentView(R.layout.menu_frame);
		getSlidingMenu().setSlidingEnabled(true);
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, fragment).commit();
		sm = getSlidingMenu();
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeEnabled(false);
		sm.setBehindScrollScale(0.25f);
		sm.setFadeDegree(0.25f);
		// This later call sets the offset that stays in effect, replacing the one set a few lines
		// above.
		sm.setBehindOffsetRes(R.dimen.slide_position);
		sm.setBackgroundImage(R.drawable.sideslip_background);
		// Zoom the menu in and the content out while the menu opens
		sm.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// The menu grows from 0.75 when closed to 1.0 when fully open; half open gives 0.5
				// * 0.25 + 0.75 = 0.875, pivoting at minus half the width.
				float scale = (float) (percentOpen * 0.25 + 0.75);
				canvas.scale(scale, scale, -canvas.getWidth() / 2,
						canvas.getHeight() / 2);
			}
		});
		sm.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// The content shrinks from 1.0 when closed to 0.75 when fully open, pivoting at
				// its left edge and vertical centre.
				float scale = (float) (1 - percentOpen * 0.25);
				canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
			}
		});
		sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				// Refreshes the menu fragment each time the menu opens, not only when it is first
				// created.
				fragment.initview();
			}
		});

		// The object is built only for what its constructor does; no reference is kept.
		new CheckVersonUpdate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with JPushInterface.onPause in onPause so the push library tracks this screen's
		// visibility.
		JPushInterface.onResume(this);
	}

	@SuppressLint("NewApi")
	private void initViews() {
		btnLeft = (ImageView) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvRight = (TextView) findViewById(R.id.tvRight);
		im_parenting_activity = (ImageView) findViewById(R.id.im_parenting_activity);
		im_photo = (RelativeLayout) findViewById(R.id.im_photo);
		im_hot = (RelativeLayout) findViewById(R.id.im_hot);
		im_friend = (RelativeLayout) findViewById(R.id.im_friend);
		im_start_activity = (ImageView) findViewById(R.id.im_start_activity);
		btnLeft.setImageResource(R.drawable.main_log);
		tvTitle.setText(R.string.draw_hook);
		// The image source is a drawable resource id, resolved by the getter below
		String img = "<img src='" + R.drawable.main_scan + "'/>";
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// A source that is not a number would throw here; the only image in the markup
				// above is the resource id.
				int id = Integer.parseInt(source);
				Drawable d = getResources().getDrawable(id);
				// Html needs explicit bounds, so the drawable is sized to its natural dimensions
				// or it would not show.
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				return d;
			}
		};
		CharSequence charSequence = Html.fromHtml(img, imgGetter, null);
		tvRight.setText(charSequence);

		tvRight.setOnClickListener(listener);
		btnLeft.setOnClickListener(listener);
		im_parenting_activity.setOnClickListener(listener);
		im_photo.setOnClickListener(listener);
		im_hot.setOnClickListener(listener);
		im_friend.setOnClickListener(listener);
		im_start_activity.setOnClickListener(listener);
		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		// Three tiles share the width minus 40 px, at a 427:720 aspect. For a width of 1080: w =
		// 1040 / 3 = 346, h = 346 * 720 / 427 = 583, both cut down by integer division.
		int w = (width - 40) / 3;
		int h = w * 720 / 427;

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) im_photo
				.getLayoutParams();
		params.width = w;
		params.height = h;
		params.leftMargin = 5;
		im_photo.setLayoutParams(params);

		// This reads im_photo's params again, so params1 is the same object as params, and im_hot
		// ends up holding that same instance.
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) im_photo
				.getLayoutParams();
		params1.width = w;
		params1.height = h;
		params1.leftMargin = 5;

		im_hot.setLayoutParams(params1);

		// Also taken from im_photo, so im_friend gets that same params object with the same width,
		// height and margin.
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) im_photo
				.getLayoutParams();
		params2.width = w;
		params2.height = h;
		params2.leftMargin = 5;
		im_friend.setLayoutParams(params2);

		// 极光推送
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		String logintype =CommonUtils.getSharedPreferences(this, getString(R.string.login_type));
		CommonUtils.getSharedPreferences(this, getString(R.string.username));
		CommonUtils.getSharedPreferences(this, getString(R.string.password));

		// A login type that differs from LOGIN_TYPE_OK opens the login screen on top of this one;
		// exit() writes LOGIN_TYPE_FAIL, so this check matches after a double-back exit.
		if (!logintype.equals(LoginActivity.LOGIN_TYPE_OK)) {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves every clickable view and routes by view id; an id not listed
			// here does nothing.
			switch (v.getId()) {
			case R.id.btnLeft:
				sm.toggle();
				break;
			case R.id.tvRight:
				Intent openCameraIntent = new Intent(MainActivity.this,
						CaptureActivity.class);
				// The scanned text returns through onActivityResult with PHOTO_PIC.
				startActivityForResult(openCameraIntent, PHOTO_PIC);
				break;
			case R.id.im_parenting_activity:
				startActivity(new Intent(getApplicationContext(),
						FriendAtivityListActivity.class).putExtra("isHot", true));
				break;
			case R.id.im_photo:
				startActivity(new Intent(getApplicationContext(),
						ActivityPhotoActivity.class));
				break;
			case R.id.im_hot:
				startActivity(new Intent(getApplicationContext(),
						FriendAtivityListActivity.class).putExtra("isHot", false));
				break;
			case R.id.im_friend:
				startActivity(new Intent(getApplicationContext(),
						FriendFragmentActivity.class));
				break;
			case R.id.im_start_activity:
				startActivity(new Intent(getApplicationContext(),
						ReleaseActivity.class));

				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan or any other request code is ignored; only an OK result for PHOTO_PIC
		// reads the "result" extra.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PIC:
				Bundle bundle = data.getExtras();
				String id = bundle.getString("result");
				addFriend(this, id);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Posts the scanned id as friendId. The progress dialog is closed in both callbacks. An
	 * error-shaped reply goes to parseError; otherwise it is parsed as a StatusBean and its
	 * message is shown as a toast.
	 */
	public void addFriend(final Activity context, String id) {
		// An id that is empty or only spaces sends nothing and shows no dialog; the id is trimmed
		// only for this check and sent as it is.
		if (!TextUtils.isEmpty(id.trim())) {
			RequestParams params = new RequestParams();
			params.put("friendId", id);
			final AsyncHttpRequest client = new AsyncHttpRequest(context);
			client.showProgressDialog();
			client.setCookie();
			client.post("?s=/App/User/applyFriend.html", params,
					new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							client.closeProgressDialog();
							try {
								if (HttpRequestResult.isError(response)) {
									HttpRequestResult.parseError(context,
											response);
								} else {
									StatusBean stringBean = JSON
											.parseObject(
													response,
													StatusBean.class);
									CommonUtils.showToast(
											getApplicationContext(),
											stringBean.getMessage());
								}
							} catch (Exception e) {
								// Any exception while parsing or showing the reply ends in the
								// generic server error toast.
								CommonUtils.showToast(
										context,
										context.getString(R.string.server_error));
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String response, Throwable error) {
							client.closeProgressDialog();
							// Network and HTTP failures go to onError with the status code, body
							// and cause.
							HttpRequestResult.onError(context, statusCode,
									response, error);
						}
					});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and never reaches super, so the screen only closes through exit().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Static, so it is shared by every instance; mHandler resets it.
	 */
	private static boolean isExit = false;

	/**
	 * Any message clears the flag; exit() sends one delayed message after a first press.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次后退键退出程序",
					Toast.LENGTH_SHORT).show();
			// Opens a 2000 ms window in which a second back press exits.
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			// Marks the login as failed before quitting, so the check in initViews opens the login
			// screen on the next start.
			CommonUtils.saveSharedPreferences(this,
					getString(R.string.login_type),
					LoginActivity.LOGIN_TYPE_FAIL);
			ComponentsManager.getComponentManager().popAllComponent();
			// Finishes every tracked component first, then ends the whole process.
			System.exit(0);
		}
	}

	public static boolean isForeground = false;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	TagAliasCallback callback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Only logs the alias reported back; the result code and tags are ignored.
			Log.d("zz", "极光别名" + alias);
		}
	};

}
