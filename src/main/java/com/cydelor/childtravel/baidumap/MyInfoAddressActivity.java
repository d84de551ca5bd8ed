/*
 * Lets the user pick an address on a Baidu map. A location client gives one fix that animates the
 * map to it; every finished map move reverse-geocodes the map's centre and shows the found
 * address. Confirming returns that address and its coordinates as RESULT_OK; an empty address
 * gives a toast instead. The activity serves as its own geocoder listener, and the map and
 * location client receive its lifecycle calls.
 */
package com.cydelor.childtravel.baidumap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.cydelor.childtravel.R;
import com.cydelor.childtravel.utils.CommonUtils;

/**
 * 选择地址: the map is centred on the location fix; the address of the map's centre shows below
 * it, and confirming returns it with its coordinates ("location", "longitude", "latitude").
 */
public class MyInfoAddressActivity extends Activity implements OnGetGeoCoderResultListener {
	MapView mMapView = null;
	BaiduMap mBaiduMap;
	LocationClient locationClient;
	GeoCoder mSearch = null;
	TextView tv_address;
	/**
	 * Empty until the first successful reverse geocode; the three fields always change together.
	 */
	String address = "";
	String latitude = "";
	String longitude = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_my_info_address);
		mMapView = (MapView) findViewById(R.id.bmapView);
		tv_address = (TextView) findViewById(R.id.tv_address);
		findViewById(R.id.btnLeft).setOnClickListener(listener);
		findViewById(R.id.tvRight).setOnClickListener(listener);
		mBaiduMap = mMapView.getMap();
		mSearch = GeoCoder.newInstance();
		// The activity itself receives the geocoding results.
		mSearch.setOnGetGeoCodeResultListener(this);
		// Each move of the map looks up the address of its new centre.
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus status) {
			}

			@Override
			public void onMapStatusChange(MapStatus status) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mBaiduMap.getMapStatus().target));
			}
		});
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// The first fix centres the map; the move then looks up its address.
				locationClient.stop();
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				// Animating to the fix at zoom 16 ends in a status change, which looks up the
				// fix's address.
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(new MapStatus.Builder().target(ll).zoom(16f).build()));
			}
		});
		locationClient.start();
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnLeft:
				finish();
				break;
			case R.id.tvRight:
				// Nothing is returned until some address has been found.
				if (TextUtils.isEmpty(address)) {
					CommonUtils.showToast(MyInfoAddressActivity.this, getString(R.string.address_null));
					break;
				}
				Intent data = new Intent();
				data.putExtra("location", address);
				data.putExtra("longitude", longitude);
				data.putExtra("latitude", latitude);
				// All three extras are strings, and the coordinates are the geocoded point, not
				// raw doubles.
				setResult(RESULT_OK, data);
				finish();
				break;
			}
		}
	};

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A failed or empty lookup keeps the address shown before.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
		address = result.getAddress();
		// Coordinates come from the geocoding result, written with Double.toString.
		latitude = Double.toString(result.getLocation().latitude);
		longitude = Double.toString(result.getLocation().longitude);
		tv_address.setText(address);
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
		// The client is stopped here too, since no fix may have arrived to stop it.
		locationClient.stop();
		mMapView.onDestroy();
	}
}
