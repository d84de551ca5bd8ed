/*
 * Shows a Baidu map that starts at the device's location and, once the map has been still for
 * about five seconds, fetches pictures near the resolved point and draws each one as a marker;
 * tapping a marker opens that picture's album. Location fixes and finished map moves both go
 * through reverse geocoding. Its result stores the point's coordinates and address and starts the
 * countdown in remainTime. The countdown ticks through handler, which calls getPicture when
 * seconds reaches 0, and the response feeds uploadMapPhoto. The seconds counter, the rounds
 * counter and dataList are shared between these steps.
 */
package com.cydelor.childtravel.baidumap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cydelor.childtravel.PhotoAlbumFragmentActivity;
import com.cydelor.childtravel.R;
import com.cydelor.childtravel.bean.PictureBean;
import com.cydelor.childtravel.bean.PictureDataBean;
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
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;

//展示周边的活动栏目下的图片，在地图上标注
@SuppressLint("NewApi")
public class ActivityPhotoActivity extends Activity implements OnGetGeoCoderResultListener {

	MapView mMapView = null;
	BaiduMap mBaiduMap;
	LocationClient locationClient;
	// 搜索模块
	GeoCoder mSearch = null;
	/**
	 * Coordinates of the last reverse-geocoded result as decimal strings; they stay empty until
	 * the first result and are sent as request parameters by getPicture.
	 */
	String desLatitude = "";
	String desLongitude = "";
	String address = "";
	/**
	 * Pictures of the last non-empty response, searched by the marker click listener; an empty
	 * response clears the markers but leaves this list as it was.
	 */
	ArrayList<PictureDataBean> dataList;
	ImageView btnLeft;// 返回按钮
	TextView tvTitle;
	// 标注图片
	BitmapDescriptor viewMap;
	BitmapDescriptor viewMap2;
	/**
	 * Countdown shared by map moves, the countdown thread and the handler: moves reset it to 6,
	 * the thread lowers it towards 0, and onDestroy sets -1.
	 */
	AtomicInteger seconds = new AtomicInteger(6);
	// Counts the marker redraws, so image loads of an earlier redraw add no marker.
	int rounds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在使用 SDK 各组件之前初始化 context 信息，传入 ApplicationContext
		// 注意该方法要在 setContentView 方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_activity_photo);
		initViews();
	}

	public void initViews() {
		mMapView = (MapView) findViewById(R.id.activityphoto_bmapView);
		btnLeft = (ImageView) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.photo);
		btnLeft.setOnClickListener(this.listener);
		mBaiduMap = mMapView.getMap();
		MyLocationListener listener = new MyLocationListener();
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(listener); // 注册监听函数

		// Starting the client leads to onReceiveLocation, which centers the map on the fix and
		// reverse geocodes it.
		locationClient.start();

		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		// 地图界面移动监听
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			// A move resets the countdown to 6 even while a countdown thread is running, so that
			// thread keeps counting and pictures wait until the map is still.
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
				// 地图状态改变开始，重新开始倒计时
				seconds.set(6);
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				// 地图状态移动结束后，了解此处地图的中心点经纬度信息
				LatLng ptCenter = mBaiduMap.getMapStatus().target;
				// The result arrives in onGetReverseGeoCodeResult, which stores the new center and
				// starts another countdown.
				mSearch.reverseGeoCode((new ReverseGeoCodeOption())
						.location(ptCenter));
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {
				// 地图状态改变

			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBaiduMap.clear();
		mMapView.onDestroy();// 在activity执行onDestroy时执行mMapView.onDestroy()
		// What the screen started is released too: the location client, the geocoder and the
		// countdown, which ends at -1 so that no tick finds 0 and loads pictures.
		locationClient.stop();
		mSearch.destroy();
		seconds.set(-1);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		String strInfo = String.format("纬度：%f 经度：%f",
				result.getLocation().latitude, result.getLocation().longitude);
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A failed lookup keeps the previous coordinates and starts no countdown, so nothing is
		// fetched for this position.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(getApplicationContext(), "抱歉，未能找到结果",
					Toast.LENGTH_LONG).show();
			return;
		}
		address = result.getAddress();// 得到地址
		desLatitude = Double.toString(result.getLocation().latitude).trim();
		desLongitude = Double.toString(result.getLocation().longitude).trim();
		// Each result starts its own countdown thread, and the lock in remainTime makes it wait
		// for one that is already running.
		remainTime();
		mBaiduMap.setOnMarkerClickListener(clickListener);
		
		// After the first resolved point, further positions come only from map moves.
		locationClient.stop();
	}

	public void getPicture() {
		RequestParams params = new RequestParams();
		// Empty coordinates are left out of the request instead of being sent as empty values.
		if (desLatitude != null && !TextUtils.isEmpty(desLatitude)) {
			params.put("desLatitude", desLatitude);
		}
		if (desLongitude != null && !TextUtils.isEmpty(desLongitude)) {
			params.put("desLongitude", desLongitude);
		}
		AsyncHttpRequest client = new AsyncHttpRequest(this);
		client.setCookie();
		client.post("?s=/App/public/actPic.html", params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							String content) {
						if (HttpRequestResult.isError(content)) {
							HttpRequestResult.parseError(
									ActivityPhotoActivity.this, content);
						} else {
							PictureBean bean = JSON.parseObject(content,
									PictureBean.class);
							// Markers are redrawn before the list is checked, so a response
							// without pictures clears the map and shows the no-picture toast with
							// the stored address.
							uploadMapPhoto(bean.getData());
							if (bean.getData() != null && bean.getData().size() > 0) {
								dataList = bean.getData();
							} else {
								CommonUtils.showToast(ActivityPhotoActivity.this, 
										String.format(getString(R.string._null_pic), address));
							}
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							String content, Throwable arg3) {
						HttpRequestResult.onError(ActivityPhotoActivity.this,
								arg0, content, arg3);
					}

				});
	}

	public void uploadMapPhoto(ArrayList<PictureDataBean> dataList) {
		mBaiduMap.clear();
		// Each redraw takes a new round number. An image that finishes after a newer redraw sees
		// round != rounds and adds no marker; for example, loads from round 2 are dropped once
		// round 3 has cleared the map.
		final int round = ++rounds;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A response without a data list draws no markers.
				for (int i = 0; dataList != null && i < dataList.size(); i++) {
					// Entries that lack either coordinate get no marker, the same skip the click
					// listener makes.
					if(dataList.get(i).getDesLatitude()==null||dataList.get(i).getDesLongitude()==null){
						continue;
					}
					final LatLng ptCenter = new LatLng(
							dataList.get(i).getDesLatitude(), dataList.get(i)
									.getDesLongitude());
					// Each entry gets its own inflated view, so the images and count set later
					// stay with that marker's icon.
					final View view = LayoutInflater.from(
							getApplicationContext()).inflate(
							R.layout.baidumap_photo_item, null);
					final ImageView bPic = (ImageView) view
							.findViewById(R.id.img_baidumap_photo_item_behind);
					final ImageView fPic = (ImageView) view
							.findViewById(R.id.img_baidumap_photo_item_front);
					final TextView tv_activity_name = (TextView) view
							.findViewById(R.id.tv_baidumap_photo_item_number);
					
					final PictureDataBean bean = dataList.get(i);
					// The text and the Glide load are run through the main looper, while the loop
					// itself runs on the worker thread.
					new Handler(getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									tv_activity_name
											.setText(bean.getCount());
									// The image is fetched at 200 by 200 pixels from PIC_ADDRESS
									// plus the entry's image path. The marker is added only in
									// onResourceReady, once the bitmap is ready.
									Glide.with(ActivityPhotoActivity.this)
											.load(HttpRequestAddress.PIC_ADDRESS
													+ bean.getImage())
															.asBitmap()
											.placeholder(R.drawable.default_map)
											.into(new SimpleTarget<Bitmap>(
													200, 200) {
												@Override
												public void onResourceReady(
														Bitmap bitmap,
														GlideAnimation glideAnimation) {
													if (round != rounds) {
														return;
													}
													fPic.setImageBitmap(bitmap);
													bPic.setImageBitmap(bitmap);
													// The icon is a snapshot of the view after both
													// image views got the bitmap; viewMap is overwritten
													// by every marker.
													viewMap = BitmapDescriptorFactory
															.fromView(view);
													OverlayOptions option = new MarkerOptions()
															.position(ptCenter)
															.icon(viewMap);
													mBaiduMap.addOverlay(option);
												}
											});
								}
					});
				}

			}
		}).start();
	}

	// 图片点击
	private BaiduMap.OnMarkerClickListener clickListener = new BaiduMap.OnMarkerClickListener() {
		/**
		 * 地图 Marker 覆盖物点击事件监听函数
		 * 
		 * @param marker
		 *            被点击的 marker
		 */
		public boolean onMarkerClick(Marker marker) {
			// Finds the entry whose coordinates equal the marker position exactly and opens that
			// entry's album by id. The match relies on the marker having been built from those
			// same values, and the first match wins.
			for (int i = 0; i < dataList.size(); i++) {
				if(dataList.get(i).getDesLatitude()==null||dataList.get(i).getDesLongitude()==null){
					continue;
				}
				if (dataList.get(i).getDesLatitude() == marker.getPosition().latitude
						&& dataList.get(i).getDesLongitude() == marker
								.getPosition().longitude) {
					Intent intent = new Intent(ActivityPhotoActivity.this,
							PhotoAlbumFragmentActivity.class);
					intent.putExtra("id", dataList.get(i).getId());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					break;
				}
			}
			return false;			
		}

	};
	
	
	//点击事件
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnLeft:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Each call starts a new countdown thread that decrements the shared seconds field once a
	 * second and posts message 100 on every tick. Only one thread counts at a time; a later one
	 * waits and then counts only what a map move has set again. Because a map move sets seconds
	 * back to 6, pictures load only after the map has been still long enough for a tick to see 0.
	 */
	private void remainTime() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (handler) {
					try {
						while (seconds.get() > 0) {
							// The value is lowered before each post, so from 6 the ticks go 5, 4,
							// 3, 2, 1, 0. The sixth tick, about five seconds after the start, is
							// the one that can load pictures.
							seconds.decrementAndGet();
							// 向主线程发送消息
							handler.sendEmptyMessage(100);
							// 1秒钟执行一次
							Thread.sleep(1000);
						}
						handler.sendEmptyMessage(101);
					} catch (Exception e) {

					}
				}
			}
		}).start();

	}

	/**
	 * Built with the no-argument constructor while the activity is created, so messages are
	 * handled on the main thread, where getPicture starts its request.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Seconds is read when the message is handled, not when it was sent. A move that set 6
			// in between turns a pending 0 tick into no load, and -1 after onDestroy never
			// matches.
			case 100:
				// 倒计时结束后加载图片
				if (seconds.get() == 0) {
					getPicture();
				}
				break;
			}
		}

	};

	// 定位
	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix animates the map to that point at zoom 14.2 and reverse geocodes the fix
			// itself.
			if (location != null && mMapView != null) {
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(ll).zoom(14.2f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));
				double lat = location.getLatitude();
				double log = location.getLongitude();
				// 反Geo搜索
				LatLng ptCenter = new LatLng(lat, log);
				mSearch.reverseGeoCode((new ReverseGeoCodeOption())
						.location(ptCenter));

			}

		}
	}
	
	
}
