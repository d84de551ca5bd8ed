/*
 * Shows an activity's photo album as two pages, latest and gathered, in a ViewPager that is kept
 * in step with a pair of radio buttons, and lets the user add pictures to it. The activity id from
 * the launching intent drives both the album request and the uploads. Tapping the plus sign opens
 * ImgFileListActivity, and the returned file paths are stored in listfile. They are uploaded one
 * per round through the handler: each upload's reply posts the next message, and the round after
 * the last file reloads the album, which builds a fresh adapter from the parsed PhotoAlbumBean.
 */
package com.cydelor.childtravel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cydelor.childtravel.adapter.PhotoAlbumFragmentAdapter;
import com.cydelor.childtravel.bean.ActivityPictureDataBean;
import com.cydelor.childtravel.bean.PhotoAlbumBean;
import com.cydelor.childtravel.bean.StatusBean;
import com.cydelor.childtravel.component.ComponentsManager;
import com.cydelor.childtravel.http.AsyncHttpRequest;
import com.cydelor.childtravel.http.HttpRequestResult;
import com.cydelor.childtravel.photochoice.ImgFileListActivity;
import com.cydelor.childtravel.utils.CommonUtils;
import com.cydelor.childtravel.viewpager.IndexViewPager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.Header;

public class PhotoAlbumFragmentActivity extends FragmentActivity implements Serializable {

	private ImageView btnLeft;
	private TextView tvRight;
	private TextView tvTitle;
	private Button btnRightTwo;
	private RadioGroup pRadioGroup;
	private RadioButton pLatestRadioButton;
	private RadioButton pGatherRadioButton;
	private IndexViewPager pViewPager;
	private PhotoAlbumFragmentAdapter adapter;
	public ArrayList<ActivityPictureDataBean> list = null;
	/**
	 * Request code for the picture chooser; onActivityResult acts only on results that carry it.
	 */
	public static int PHOTO = 1;
	/**
	 * Paths returned by the chooser, replaced whole on each result and read by the handler from
	 * the end toward the start.
	 */
	ArrayList<String> listfile = new ArrayList<String>();
	FragmentManager fragmentManager;

	/**
	 * Activity id from the launching intent's "id" extra, sent as actId when loading and as actid
	 * when uploading; when it is null or empty no album request is made.
	 */
	String id = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_album);
		ComponentsManager.getComponentManager().pushComponent(this);
		id = getIntent().getStringExtra("id");

		initView();
	}

	private void initView() {

		btnLeft = (ImageView) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRightTwo = (Button) findViewById(R.id.btnRightTwo);
		tvRight = (TextView) findViewById(R.id.tvRight);

		// 设置tvRight 图片
		String imgUrl = "<img src='" + R.drawable.plus_sign2 + "'/>";

		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// Parses the src attribute set above back to an int resource id; setBounds gives
				// the drawable its natural size, since a drawable with empty bounds takes no space
				// in the text.
				int id = Integer.parseInt(source);
				// 根据id从资源文件中获取图片对象
				Drawable d = getResources().getDrawable(id);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				return d;
			}
		};

		CharSequence charSequence = Html.fromHtml(imgUrl, imgGetter, null);
		tvRight.setText(charSequence);

		tvTitle.setText(R.string.photo_album);

		pRadioGroup = (RadioGroup) findViewById(R.id.radio_photo_album_group);
		pLatestRadioButton = (RadioButton) findViewById(R.id.radio_photo_album_latest);
		pGatherRadioButton = (RadioButton) findViewById(R.id.radio_photo_album_gather);
		pViewPager = (IndexViewPager) findViewById(R.id.viewpager);
		fragmentManager = getSupportFragmentManager();

		btnLeft.setOnClickListener(listener);
		tvRight.setOnClickListener(listener);

		pViewPager.setOffscreenPageLimit(0);

		// Buttons and pages drive each other: checking a button moves the pager, and selecting a
		// page checks the matching button, so either control keeps the other in step; only
		// positions 0 and 1 are handled.
		pRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {

						case R.id.radio_photo_album_latest:
							pViewPager.setCurrentItem(0);
							break;
						case R.id.radio_photo_album_gather:
							pViewPager.setCurrentItem(1);
							break;
						}
					}
				});

		pViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					pLatestRadioButton.setChecked(true);
					break;
				case 1:
					pGatherRadioButton.setChecked(true);
					break;
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Loads the album once at start-up; later loads happen only when an upload round runs past
		// its last path.
		getPhotoAlbum(id);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnLeft:
				finish();
				break;
			case R.id.tvRight:
				startActivityForResult(new Intent(PhotoAlbumFragmentActivity.this,ImgFileListActivity.class), PHOTO);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PHOTO) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// Results without a files list are ignored. Resetting p to 1 starts a new
					// upload round from the last path.
					if (bundle.getStringArrayList("files") != null) {
						listfile = bundle.getStringArrayList("files");
						p = 1;
						Message message = Message.obtain();
						message.what = 0;
						handle.sendMessage(message);
					}
				}
			}
		}
	}

	// Uploads the chosen pictures one at a time, then reloads the album
	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Because p counts the uploads started this round, listfile.get(size - p) walks
				// the list backward: with three paths, p = 1, 2, 3 sends indices 2, 1, 0, and p =
				// 4 exceeds the size and reloads the album instead. The next message comes from
				// postPic's reply or skip, so one upload runs at a time.
				if (listfile != null && p <= listfile.size()) {
					postPic(id, listfile.get(listfile.size() - p));
					p++;
				} else {
					getPhotoAlbum(id);
				}
			}
		}
	};

	/**
	 * Posts actId to the album list endpoint after client.setCookie(), with a progress dialog. A
	 * valid reply is parsed as a PhotoAlbumBean and replaces the pager adapter, so every reload
	 * rebuilds both pages. The login check runs first, an error reply is shown through parseError,
	 * and any exception while handling the reply shows the server error toast.
	 */
	public void getPhotoAlbum(String id) {

		RequestParams params = new RequestParams();
		if (id != null && !TextUtils.isEmpty(id)) {
			params.put("actId", id);
			final AsyncHttpRequest client = new AsyncHttpRequest(
					PhotoAlbumFragmentActivity.this);
			client.showProgressDialog();
			client.setCookie();
			client.post("?s=/App/ActAlbum/albumList.html", params,
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							client.closeProgressDialog();
							try {
								HttpRequestResult.isLogin(
										PhotoAlbumFragmentActivity.this,
										responseString);
								if (HttpRequestResult.isError(responseString)) {
									HttpRequestResult.parseError(
											PhotoAlbumFragmentActivity.this,
											responseString);
								} else {
									PhotoAlbumBean album = JSON.parseObject(responseString,PhotoAlbumBean.class);
									adapter = new PhotoAlbumFragmentAdapter(
											fragmentManager, album, list);
									pViewPager.setAdapter(adapter);
								}
							} catch (Exception e) {
								CommonUtils.showToast(
										PhotoAlbumFragmentActivity.this,
										getString(R.string.server_error));
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							client.closeProgressDialog();
							HttpRequestResult.onError(
									PhotoAlbumFragmentActivity.this,
									statusCode, responseString, throwable);
						}

					});
		}

	}

	/**
	 * 1-based position, counted from the end of listfile, of the next picture to upload; shared by
	 * onActivityResult, the handler and postPic's callbacks.
	 */
	int p = 1;

	/**
	 * Uploads one picture as the multipart field image: the path is decoded through
	 * CommonUtils.getimage and stored in MediaStore, and the file behind the returned content Uri
	 * is what gets sent.
	 */
	private void postPic(String id, String img) {
		RequestParams params = new RequestParams();
		params.put("actid", id);
		Bitmap bitmap1 = CommonUtils.getimage(img);
		String inserted = MediaStore.Images.Media.insertImage(
				getContentResolver(), bitmap1, null, null);
		if (inserted == null) {
			// A picture that cannot be decoded or stored is skipped; the next one goes on.
			handle.sendEmptyMessage(0);
			return;
		}
		Uri photoUri = Uri.parse(inserted);
		String imUri = CommonUtils.getRealFilePath(this, photoUri);
		try {
			params.put("image", new File(imUri));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		final AsyncHttpRequest client = new AsyncHttpRequest(
				PhotoAlbumFragmentActivity.this);
		client.showProgressDialog();
		client.setCookie();
		// Error replies, network failures and successes each post message 0, so the round moves on
		// to the next path whatever the server answered.
		client.post("?s=/App/ActAlbum/add.html", params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						client.closeProgressDialog();
						try {
							HttpRequestResult.isLogin(
									PhotoAlbumFragmentActivity.this,
									responseString);
							if (HttpRequestResult.isError(responseString)) {
								HttpRequestResult
										.parseError(
												PhotoAlbumFragmentActivity.this,
												responseString);
								handle.sendEmptyMessage(0);
							} else {
								StatusBean status = JSON.parseObject(
										responseString, StatusBean.class);
								// The server message, when present, is toasted once for each
								// uploaded picture.
								if (status.getMessage() != null) {
									CommonUtils.showToast(
											getApplicationContext(),
											status.getMessage());
								}
								Message message = Message.obtain();
								message.what = 0;
								handle.sendMessage(message);
							}
						} catch (Exception e) {
							CommonUtils.showToast(
									PhotoAlbumFragmentActivity.this,
									getString(R.string.server_error));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						client.closeProgressDialog();
						HttpRequestResult.onError(
								PhotoAlbumFragmentActivity.this, statusCode,
								responseString, throwable);
						handle.sendEmptyMessage(0);
					}

				});

	}

}
