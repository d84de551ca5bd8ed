/*
 * Marks the destinations of the user's activities on a Baidu map. onCreate sets up the SDK, the
 * title bar and the marker click listener, then fetches the list from MY_FOOTPRINT. A successful
 * reply replaces dataList and showMarkers redraws one marker per activity that has coordinates,
 * centring on the first. A marker tap finds the activity with the same coordinates in dataList and
 * opens its details. The map view receives the activity's pause, resume and destroy calls.
 */
package com.cydelor.childtravel.baidumap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cydelor.childtravel.ActivityParticularsActivity;
import com.cydelor.childtravel.R;
import com.cydelor.childtravel.bean.ActivityListBean;
import com.cydelor.childtravel.bean.ActivityListDataBean;
import com.cydelor.childtravel.http.AsyncHttpRequest;
import com.cydelor.childtravel.http.HttpRequestAddress;
import com.cydelor.childtravel.http.HttpRequestResult;
import com.cydelor.childtravel.utils.CommonUtils;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

//我的足迹：把参加过的活动的目的地标注在地图上
public class MyFootprintActivity extends Activity {

	MapView mMapView = null;
	BaiduMap mBaiduMap;
	ImageView btnLeft;// 返回按钮
	TextView tvTitle;
	/**
	 * Starts empty and is replaced only by a reply that carries data; markers and clicks both read
	 * it.
	 */
	ArrayList<ActivityListDataBean> dataList = new ArrayList<ActivityListDataBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注意该方法要在 setContentView 方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_my_footprint);
		mMapView = (MapView) findViewById(R.id.myfootprint_bmapView);
		btnLeft = (ImageView) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.title_activity_my_footprint);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mBaiduMap = mMapView.getMap();
		// The listener reads dataList when a marker is tapped, so it may be set before any data
		// arrives.
		mBaiduMap.setOnMarkerClickListener(clickListener);
		getData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The MapView needs the activity's pause, resume and destroy forwarded to it.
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
		mBaiduMap.clear();
		mMapView.onDestroy();
	}

	public void getData() {
		AsyncHttpRequest client = new AsyncHttpRequest(this);
		// The stored cookie goes out with the request.
		client.setCookie();
		client.get(HttpRequestAddress.MY_FOOTPRINT, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					// //判断是否在其他手机登录
					HttpRequestResult.isLogin(MyFootprintActivity.this,
							responseString);
					// A reply the server marks as an error is handed to parseError and draws no
					// markers.
					if (HttpRequestResult.isError(responseString)) {
						HttpRequestResult.parseError(MyFootprintActivity.this,
								responseString);
					} else {
						// 暂无数据时 data 为空列表，地图上不标注
						ActivityListBean bean = JSON.parseObject(
								responseString, ActivityListBean.class);
						if (bean.getData() != null) {
							dataList = bean.getData();
						}
						// Runs even when the reply has no data, so the map is cleared and, with an
						// empty list, shows nothing.
						showMarkers();
					}
				} catch (Exception e) {
					// Any exception while parsing or drawing ends in a server_error toast.
					CommonUtils.showToast(MyFootprintActivity.this,
							getString(R.string.server_error));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable error) {
				HttpRequestResult.onError(MyFootprintActivity.this,
						statusCode, responseString, error);
			}
		});
	}

	/**
	 * 标注足迹，地图以第一个地点为中心
	 */
	public void showMarkers() {
		// Clearing first keeps a second reply from stacking markers on top of the old ones.
		mBaiduMap.clear();
		LatLng first = null;
		for (int i = 0; i < dataList.size(); i++) {
			ActivityListDataBean bean = dataList.get(i);
			// Activities missing either coordinate get no marker and cannot be tapped.
			if (bean.getDesLatitude() == null || bean.getDesLongitude() == null) {
				continue;
			}
			LatLng ptCenter = new LatLng(bean.getDesLatitude(),
					bean.getDesLongitude());
			// The view is inflated with no parent only to be drawn into the marker's bitmap.
			View view = LayoutInflater.from(this).inflate(
					R.layout.map_photo_view, null);
			((TextView) view.findViewById(R.id.tv_activity_name)).setText(bean
					.getTitle());
			((TextView) view.findViewById(R.id.tv_activity_time)).setText(bean
					.getStarttime() + "-" + bean.getEndtime());
			mBaiduMap.addOverlay(new MarkerOptions().position(ptCenter).icon(
					BitmapDescriptorFactory.fromView(view)));
			if (first == null) {
				first = ptCenter;
			}
		}
		// With no marked activity the map keeps its current view.
		if (first != null) {
			MapStatus.Builder builder = new MapStatus.Builder();
			builder.target(first).zoom(12.2f);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder
					.build()));
		}
	}

	// 点击标注查看活动详情
	BaiduMap.OnMarkerClickListener clickListener = new BaiduMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			// Matches by exact coordinates, so when two activities share a place the first in the
			// list opens.
			for (int i = 0; i < dataList.size(); i++) {
				ActivityListDataBean bean = dataList.get(i);
				if (bean.getDesLatitude() == null || bean.getDesLongitude() == null) {
					continue;
				}
				if (bean.getDesLatitude() == marker.getPosition().latitude
						&& bean.getDesLongitude() == marker.getPosition().longitude) {
					startActivity(new Intent(MyFootprintActivity.this,
							ActivityParticularsActivity.class).putExtra("id",
							bean.getId()));
					return false;
				}
			}
			return false;
		}
	};

}
