/*
 * Shows activities on a Baidu map around the user's position, or around the centre the user drags
 * the map to, filtered by type, suitable age and keyword. A location fix, or the end of a map
 * gesture, asks the geocoder for an address, and the result starts an eight-second countdown. When
 * that countdown reaches 0, getData posts the filters and centre coordinates. On success,
 * uploadMapPhoto draws one image marker per activity that has coordinates, and tapping a marker
 * opens that activity's details. The coordinate strings, dataList, seconds and rounds are shared
 * by the UI thread, the countdown thread and the marker thread.
 */
package com.cydelor.childtravel.baidumap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cydelor.childtravel.ActivityParticularsActivity;
import com.cydelor.childtravel.R;
import com.cydelor.childtravel.adapter.FriendActivityTypeAdapter;
import com.cydelor.childtravel.bean.ActivityListBean;
import com.cydelor.childtravel.bean.ActivityListDataBean;
import com.cydelor.childtravel.bean.ActivityTypeBean;
import com.cydelor.childtravel.bean.ActivityTypeCateBean;
import com.cydelor.childtravel.bean.ActivityTypeDataBean;
import com.cydelor.childtravel.bean.SuitAgeBean;
import com.cydelor.childtravel.http.AsyncHttpRequest;
import com.cydelor.childtravel.http.HttpRequestResult;
import com.cydelor.childtravel.utils.CommonUtils;
import com.cydelor.childtravel.http.HttpRequestAddress;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;

/**
 * The screen is also its own geocoder listener, so forward and reverse geocode results come back
 * to the two onGet methods below.
 */
@SuppressWarnings("deprecation")
public class FriendAtivityListActivity extends Activity implements
		OnGetGeoCoderResultListener {
	/**
	 * The map view's onPause, onResume and onDestroy calls are forwarded from this activity's
	 * matching lifecycle methods.
	 */
	private MapView mMapView = null; // 地图View
	private BaiduMap mBaiduMap;
	/**
	 * Started in initViews and stopped after a successful reverse geocode, after each marker
	 * redraw and in onDestroy, so later centres come only from map gestures.
	 */
	private LocationClient locationClient;
	private GeoCoder mSearch = null;
	private ImageView btnLeft;
	private TextView tvTitle;
	private Button btnRight;
	private TextView tvRight;
	private RelativeLayout rSearch;
	/**
	 * Holds only the client created by getAge; the other requests use local clients.
	 */
	AsyncHttpRequest Client;
	/**
	 * Kept as strings because they go straight into request parameters; empty until the first
	 * location fix, and then overwritten by each fix and each geocode result.
	 */
	String desLatitude = "";
	String desLongitude = "";
	/**
	 * Last address from the geocoder, shown in the toast when a fetch finds no activities.
	 */
	String address = "";
	/**
	 * Sent as actcate and babyage by every fetch; while null, the parameter is left out.
	 */
	public static String activityType;
	public static String suitAge;
	private ScrollView lBroadside;
	/**
	 * Chooses both the title resource and the type parameter, 0 or 1, of every fetch.
	 */
	boolean isHot;
	/**
	 * Replaced only by a non-empty response, so after an empty one the previous list stays and is
	 * drawn again.
	 */
	ArrayList<ActivityListDataBean> dataList;
	private GridView gridview_type;
	private GridView gridview_age;
	private Button btnFinish;
	private EditText searchEdittext;
	private ImageView search;
	BitmapDescriptor viewMap;
	BitmapDescriptor viewMap2;
	/**
	 * Countdown shared by the gesture listener (reset to 8), the remainTime thread (decrement),
	 * the handler (fetch at 0) and onDestroy (-1). It is atomic because both the UI thread and a
	 * background thread write it.
	 */
	AtomicInteger seconds = new AtomicInteger(8);
	// Counts the marker redraws, so image loads of an earlier redraw add no marker.
	int rounds;

	private RequestManager glideRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK must be initialised before the layout holding the MapView is inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_friend_ativity_fragment);
		// Read before initViews, which picks the title from it.
		isHot = getIntent().getBooleanExtra("isHot", true);
		initViews();
	}

	/**
	 * 初始化
	 */
	public void initViews() {
		glideRequest = Glide.with(getApplicationContext());

		mMapView = (MapView) this.findViewById(R.id.friend_list_bmapView);

		btnLeft = (ImageView) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvRight = (TextView) findViewById(R.id.tvRight);
		btnRight = (Button) findViewById(R.id.btnRightTwo);
		gridview_type = (GridView) findViewById(R.id.gridview_type);
		gridview_age = (GridView) findViewById(R.id.gridview_suit_age);
		rSearch = (RelativeLayout) findViewById(R.id.relative_search);
		lBroadside = (ScrollView) findViewById(R.id.linear_friend_activity_list_broadside);
		searchEdittext = (EditText) findViewById(R.id.ed_friend_activity_list_search);
		search = (ImageView) findViewById(R.id.img_friend_activity_list_search);
		btnFinish = (Button) findViewById(R.id.btn_friend_list_finish);
		search.setOnClickListener(listener);

		if (isHot) {
			tvTitle.setText(R.string.activity_list);
		} else {
			tvTitle.setText(R.string.activity_hot);
		}

		tvRight.setBackgroundResource(R.drawable.menu_icon);

		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundResource(R.drawable.search_icon_black);

		// 225 of 255 leaves the side panel's background slightly see-through over the map.
		lBroadside.getBackground().setAlpha(225);

		// 设置监听

		btnLeft.setOnClickListener(listener);
		// These click listeners must be set here, before the local variable named listener below
		// hides the field.
		tvRight.setOnClickListener(listener);
		btnFinish.setOnClickListener(listener);
		btnRight.setOnClickListener(listener);

		// 初始化地图
		mBaiduMap = mMapView.getMap();

		// Fixes arrive in MyLocationListener.onReceiveLocation, which centres the map and requests
		// the first reverse geocode.
		MyLocationListener listener = new MyLocationListener();
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(listener);
		locationClient.start();

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		// Starting a gesture puts the countdown back to 8, so a running countdown waits again.
		// Finishing one reverse-geocodes the new centre, and that result starts a fresh countdown.
		mBaiduMap
				.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
					@Override
					public void onMapStatusChangeStart(MapStatus mapStatus) {
						seconds.set(8);
					}

					@Override
					public void onMapStatusChange(MapStatus mapStatus) {
					}

					@Override
					public void onMapStatusChangeFinish(MapStatus mapStatus) {
						LatLng ptCenter = mBaiduMap.getMapStatus().target;
						mSearch.reverseGeoCode(new ReverseGeoCodeOption()
								.location(ptCenter));
					}
				});
		// The filter grids load straight away, without waiting for a location.
		getType();
		getAge();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Overlays are cleared while the map still exists, before the view is destroyed.
		mBaiduMap.clear();
		mMapView.onDestroy();
		// What the screen started is released too: the location client, the geocoder and the
		// countdown, which ends at -1 so that no tick finds 0 and fetches.
		locationClient.stop();
		mSearch.destroy();
		seconds.set(-1);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

		// Only reverse geocoding is requested in this class; its results arrive in the next
		// method.
		String strInfo = String.format("纬度：%f 经度：%f",
				result.getLocation().latitude, result.getLocation().longitude);

	}

	/**
	 * 根据经纬度取得的地址信息
	 */
	@Override
	@SuppressLint("NewApi")
	@SuppressWarnings("ResourceType")
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// 获取地址结果
		if (result != null
				&& result.error == SearchResult.ERRORNO.NO_ERROR) {

			// Recentres on the geocoded point, which is then used as the search centre for the
			// next fetches.
			if (mBaiduMap != null)
				mBaiduMap.setMapStatus(MapStatusUpdateFactory
						.newLatLng(result.getLocation()));
			address = result.getAddress();
			desLatitude = Double.toString(result.getLocation().latitude).trim();
			desLongitude = Double.toString(result.getLocation().longitude)
					.trim();
			// Each successful result starts another countdown thread; remainTime makes these
			// threads run one at a time.
			remainTime();
			mBaiduMap.setOnMarkerClickListener(clickListener);
			// After the first successful geocode, further location fixes are not wanted.
			locationClient.stop();
		} else {

			// On failure the coordinates and countdown stay as they were.
			Toast.makeText(getApplicationContext(), "抱歉，未能找到结果", Toast.LENGTH_LONG)
					.show();
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btnLeft:

				onBackPressed();

				break;

			// Toggles the side filter panel.
			case R.id.tvRight:

				if (lBroadside.getVisibility() == View.VISIBLE) {
					lBroadside.setVisibility(View.GONE);
				} else {
					lBroadside.setVisibility(View.VISIBLE);
				}
				break;

			// Fetches at once with the current filters and no keyword, without waiting for the
			// countdown.
			case R.id.btn_friend_list_finish:
				getData(activityType, suitAge, null);
				if (lBroadside.getVisibility() == View.VISIBLE) {
					lBroadside.setVisibility(View.GONE);
				}

				// Before the first fix there is no centre to move to; the fetch goes without one.
				if (mBaiduMap != null && !TextUtils.isEmpty(desLatitude)) {
					LatLng ll = new LatLng(Double.valueOf(desLatitude),
							Double.valueOf(desLongitude));
					MapStatus.Builder builder = new MapStatus.Builder();
					// Zoom 12.2 is wider than the 16.2 used for the first fix, so more markers fit
					// on screen.
					builder.target(ll).zoom(12.2f);
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory
							.newMapStatus(builder.build()));
				}

				break;

			// Toggles the keyword search bar.
			case R.id.btnRightTwo:
				if (rSearch.getVisibility() == View.VISIBLE) {
					rSearch.setVisibility(View.GONE);
				} else {
					rSearch.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.img_friend_activity_list_search:

				// A blank or all-space keyword only shows a toast; nothing is fetched.
				if (TextUtils.isEmpty(searchEdittext.getText().toString()
						.trim())) {
					CommonUtils.showToast(
							getApplicationContext(),
							getApplicationContext().getString(
									R.string.search_null));
				} else {
					getData(activityType, suitAge, searchEdittext.getText()
							.toString().trim());
					searchEdittext.setText("");
					// Hiding the keyboard and recentring happen only when the search bar was
					// showing.
					if (rSearch.getVisibility() == View.VISIBLE) {
						rSearch.setVisibility(View.GONE);

						CommonUtils.HideKeyboard(v);

						if (mBaiduMap != null && !TextUtils.isEmpty(desLatitude)) {

							LatLng ll = new LatLng(Double
									.valueOf(desLatitude), Double
									.valueOf(desLongitude));
							MapStatus.Builder builder = new MapStatus.Builder();
							builder.target(ll).zoom(12.2f);
							mBaiduMap.animateMapStatus(MapStatusUpdateFactory
									.newMapStatus(builder.build()));
						}
					}
				}
				break;
			default:

				break;
			}
		}
	};

	/**
	 * Shows a short toast through the application context, whatever context is passed in.
	 */
	public void toast(Context context, String content) {
		Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT)
				.show();
	}

	BaiduMap.OnMarkerClickListener clickListener = new BaiduMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker marker) {

			// Finds the tapped activity by matching its coordinates to the marker's position.
			// Because one side is a primitive double, == unboxes and compares the numbers exactly.
			// If two activities share a point, the first one in the list opens. Items without
			// coordinates have no marker and are skipped.
			for (int i = 0; i < dataList.size(); i++) {
				if (dataList.get(i).getDesLatitude() == null
						|| dataList.get(i).getDesLongitude() == null) {
					continue;
				} else {
					if (dataList.get(i).getDesLatitude() == marker.getPosition().latitude
							&& dataList.get(i).getDesLongitude() == marker
									.getPosition().longitude) {

						startActivity(new Intent(getApplicationContext(),
								ActivityParticularsActivity.class)
								.putExtra("id", dataList.get(i).getId()));
						return false;
					}
				}
			}
			return false;

		}
	};

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each countdown tick posts 100, but only the tick that leaves seconds at exactly 0
			// fetches; after onDestroy, -1 never matches.
			case 100:
				if (seconds.get() == 0) {
					getData(activityType, suitAge, null);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 获取服务端数据
	 * 
	 * @param actcate
	 *            活动类型
	 * @param babyage
	 *            适应年龄
	 * @param keyword
	 *            关键字
	 */
	public void getData(String actcate, String babyage, String keyword) {
		// Null filters and empty coordinates are left out, so a fetch before the first fix sends
		// no centre.
		RequestParams params = new RequestParams();
		if (actcate != null) {
			params.put("actcate", actcate);
		}
		if (babyage != null) {
			params.put("babyage", babyage);
		}
		if (keyword != null) {
			params.put("keyword", keyword);
		}
		if (desLatitude != null && !TextUtils.isEmpty(desLatitude)) {
			params.put("desLatitude", desLatitude);
		}
		if (desLongitude != null && !TextUtils.isEmpty(desLongitude)) {
			params.put("desLongitude", desLongitude);
		}
		// 分类 (0:热门 , 1:最新)
		if (isHot) {
			params.put("type", "0");
		} else {
			params.put("type", "1");
		}

		// Each fetch builds its own client and sets its cookie before posting.
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		client.setCookie();
		client.post("?s=/App/Public/actList.html", params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							// //判断是否在其他手机登录
							HttpRequestResult.isLogin(
									FriendAtivityListActivity.this,
									responseString);

							// //判断是否在其他手机登录
							HttpRequestResult.isLogin(
									FriendAtivityListActivity.this,
									responseString);
							// Error responses are handed to parseError, and the map is left
							// unchanged.
							if (HttpRequestResult.isError(responseString)) {
								HttpRequestResult.parseError(
										FriendAtivityListActivity.this,
										responseString);
							} else {

								ActivityListBean bean = JSON.parseObject(
										responseString, ActivityListBean.class);

								// When data is missing or empty, a toast shows the last address
								// and dataList keeps its previous contents.
								if (bean.getData() != null
										&& bean.getData().size() > 0) {
									dataList = bean.getData();

								} else {

									CommonUtils.showToast(FriendAtivityListActivity.this,
											String.format(
													getString(R.string._null_activity),
													address));
								}
								
								// Runs after both branches above, so an empty response redraws the
								// previous list.
								uploadMapPhoto(client);
							}
						} catch (Exception e) {
							CommonUtils.showToast(FriendAtivityListActivity.this,
									getString(R.string.server_error));
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable error) {

						HttpRequestResult.onError(
								FriendAtivityListActivity.this, statusCode,
								responseString, error);
					}

				});
	}

	/**
	 * 标记图片资料
	 */
	public void uploadMapPhoto(final AsyncHttpRequest client) {
		// Removes every overlay at once, before any new marker image loads.
		mBaiduMap.clear();
		// Tags this redraw. If redraw 1 is still loading when redraw 2 starts, rounds becomes 2
		// and redraw 1's late bitmaps are dropped.
		final int round = ++rounds;
		// Inflates one marker view per activity on a worker thread, then posts the text and image
		// work for each item to the main looper.
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Nothing is drawn while dataList is null.
				if (dataList != null && dataList.size() >= 0) {

					for (int i = 0; i < dataList.size(); i++) {
						// Activities without both coordinates get no marker.
						if (dataList.get(i).getDesLatitude() != null
								&& dataList.get(i).getDesLongitude() != null) {

							final LatLng ptCenter = new LatLng(dataList.get(i)
									.getDesLatitude(), dataList.get(i)
									.getDesLongitude());

							final View view = LayoutInflater.from(
									FriendAtivityListActivity.this).inflate(
									R.layout.map_photo_view, null);

							final ImageView pic = (ImageView) view
									.findViewById(R.id.img_cover);
							final TextView tv_activity_name = (TextView) view
									.findViewById(R.id.tv_activity_name);
							final TextView tv_activity_time = (TextView) view
									.findViewById(R.id.tv_activity_time);
							// Captures the item for the posted runnable, which runs after the loop
							// index has moved on.
							final ActivityListDataBean bean = dataList.get(i);
							Handler handler = new Handler(
									getMainLooper());
							handler.post(new Runnable() {
								public void run() {
									// Shows the time as start, a hyphen, then end, for example
									// "starttime-endtime".
									tv_activity_time.setText(bean
											.getStarttime()
											+ "-"
											+ bean.getEndtime());
									tv_activity_name.setText(bean
											.getTitle());

									String imgUri = bean.getImage();
									// The image URL is PIC_ADDRESS followed by the item's image
									// path, loaded as a 200 by 200 bitmap. SimpleTarget ignores
									// placeholder and error drawables, so an item whose image
									// fails gets no marker.
									Glide.with(getApplicationContext())
											.load(HttpRequestAddress.PIC_ADDRESS + imgUri)
											.asBitmap()
											.placeholder(
													R.drawable.default_map)
											.error(R.drawable.default_display_80)
											.into(new SimpleTarget<Bitmap>(200,
													200) {
												@Override
												public void onResourceReady(
														Bitmap resource,
														GlideAnimation<? super Bitmap> glideAnimation) {
													if (round != rounds) {
														return;
													}
													// The bitmap goes into the inflated view first,
													// because fromView takes a snapshot of the view as
													// it is at that moment.
													pic.setImageBitmap(resource);

													viewMap = BitmapDescriptorFactory
															.fromView(view);
													OverlayOptions option = new MarkerOptions()
															.position(ptCenter)
															.icon(viewMap);
													// Markers are added one by one as their images
													// finish loading, in whatever order the loads
													// complete.
													mBaiduMap.addOverlay(option);
												}
											});

								}
							});

						}
					}
				}

			}
		}).start();
		// Removing before adding keeps the click listener registered only once across redraws.
		mBaiduMap.removeMarkerClickListener(clickListener);
		mBaiduMap.setOnMarkerClickListener(clickListener);
		
		// 停止定位服务
		locationClient.stop();
	}

	/**
	 * 定位获取最初位置的经纬度
	 * 
	 */
	class MyLocationListener implements BDLocationListener {

		@SuppressWarnings("deprecation")
		@Override
		public void onReceiveLocation(BDLocation location) {

			// A null fix, or a fix that arrives with no map view, is ignored.
			if (location == null || mMapView == null) {
				return;
			} else {
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatus.Builder builder = new MapStatus.Builder();
				// The first fix zooms in close, at 16.2.
				builder.target(ll).zoom(16.2f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));
			}

			double lat = location.getLatitude();
			double log = location.getLongitude();

			// The fix becomes the fetch centre until the geocode result replaces it.
			desLatitude = Double
					.toString(location.getLatitude()).trim();
			desLongitude = Double.toString(location.getLongitude()).trim();

			final LatLng ptCenter = new LatLng(lat, log);
			// The reverse geocode result for this point starts the first countdown.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));

		}
	}

	public void getType() {
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		// Fills the type grid from the category list; any failure to parse or read the data ends
		// in a server-error toast.
		client.get("?s=/App/Public/actcate.html",
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							if (HttpRequestResult.isError(responseString)) {
								HttpRequestResult.parseError(
										FriendAtivityListActivity.this,
										responseString);
							} else {

								ActivityTypeBean status = JSON.parseObject(
										responseString, ActivityTypeBean.class);

								ActivityTypeCateBean data = status.getData();

								ArrayList<ActivityTypeDataBean> typeList = data
										.getCate();

								// The flag true marks this adapter as the type grid; getAge passes
								// false for the age grid.
								FriendActivityTypeAdapter adapter = new FriendActivityTypeAdapter(
										getApplicationContext(), typeList, true);
								gridview_type.setAdapter(adapter);

							}
						} catch (Exception e) {
							CommonUtils.showToast(FriendAtivityListActivity.this,
									getString(R.string.server_error));
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable error) {

						HttpRequestResult.onError(
								FriendAtivityListActivity.this, statusCode,
								responseString, error);
					}

				});

	}

	/**
	 * Loads the suitable-age options into the age grid, reusing the type bean class for each
	 * entry.
	 */
	public void getAge() {
		Client = new AsyncHttpRequest(this);
		Client.get("?s=/App/Public/babyage.html",
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							if (HttpRequestResult.isError(responseString)) {
								HttpRequestResult.parseError(
										FriendAtivityListActivity.this,
										responseString);
							} else {

								SuitAgeBean status = JSON.parseObject(
										responseString, SuitAgeBean.class);

								ArrayList<ActivityTypeDataBean> ageList = status
										.getData();
								FriendActivityTypeAdapter ageAdapter = new FriendActivityTypeAdapter(
										getApplicationContext(), ageList, false);
								gridview_age.setAdapter(ageAdapter);

							}
						} catch (Exception e) {
							CommonUtils.showToast(FriendAtivityListActivity.this,
									getString(R.string.server_error));
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable error) {

						HttpRequestResult.onError(
								FriendAtivityListActivity.this, statusCode,
								responseString, error);
					}

				});
	}

	/**
	 * 等待活动数据加载的时间
	 */
	private void remainTime() {
		// Counts seconds down once a second on a background thread and posts message 100 on each
		// tick. Starting from 8, the eighth decrement at about 7 s sets it to 0, and that tick
		// makes the handler fetch. Message 101, sent after the loop, matches no case and is
		// ignored. Only one thread counts at a time; a later one waits and then counts only what
		// a map gesture has set again.
		new Thread(new Runnable() {
			public void run() {
				// Every countdown thread locks the same handler object.
				synchronized (handler) {
					try {
						// An exception, such as an interrupt during the sleep, ends the countdown
						// silently without a fetch.
						while (seconds.get() > 0) {
							seconds.decrementAndGet();
							handler.sendEmptyMessage(100);
							Thread.sleep(1000);
						}
						handler.sendEmptyMessage(101);
					} catch (Exception ex) {
					}
				}
			}
		}).start();

	}

}
