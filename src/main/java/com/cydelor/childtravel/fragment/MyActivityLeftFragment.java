/*
 * Shows the activities the list endpoint returns for type "1" in three horizontally scrolling
 * grids (applied, in progress, ended), and lets applied ones be deleted. getMyActivity posts the
 * request and, on reply, fills the three lists. It then sizes each grid through setGridView, binds
 * a fresh adapter to each, and hides any empty section. Only the applied grid has listeners: a
 * long press rebinds its adapter with both flags true and bumps typeFlag, and a later click while
 * whetherDel is true calls delActivity. delActivity removes the item locally once the server
 * accepts the delete. The handler rebinds the applied adapter on any message.
 */
package com.cydelor.childtravel.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cydelor.childtravel.R;
import com.cydelor.childtravel.adapter.MyActivityGridViewAdapter;
import com.cydelor.childtravel.bean.MyActivityBean;
import com.cydelor.childtravel.bean.MyActivityDataIngBean;
import com.cydelor.childtravel.http.AsyncHttpRequest;
import com.cydelor.childtravel.http.HttpRequestResult;
import com.cydelor.childtravel.utils.CommonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

public class MyActivityLeftFragment extends Fragment {

	private TextView tvApply = null;
	private TextView tvStart = null;
	private TextView tvEnd = null;

	private HorizontalScrollView scrollViewApply = null;
	private HorizontalScrollView scrollViewIng = null;
	private HorizontalScrollView scrollViewEnd = null;

	private GridView mGridView = null;// 申请的活动
	private GridView pGridView = null;// 进行中的活动
	private GridView eGridView = null;// 结束的活动

	MyActivityGridViewAdapter applyAdapter = null;// 申请的活动
	MyActivityGridViewAdapter ingAdapter = null;// 进行中的活动
	MyActivityGridViewAdapter endAdapter = null;// 结束的活动

	HorizontalScrollView horizontalScrollView;
	View view = null;

	DisplayMetrics dm;

	/**
	 * Hold the three lists from the last successful reply; the positions handed to the listeners
	 * index straight into them, so they must match what the grids show.
	 */
	ArrayList<MyActivityDataIngBean> applyList = null;
	ArrayList<MyActivityDataIngBean> ingleList = null;
	ArrayList<MyActivityDataIngBean> endleList = null;

	private int NUM = 3;
	/**
	 * Raw pixels passed straight to setHorizontalSpacing, not scaled by density like the column
	 * width in setGridView.
	 */
	private int hSpacing = 20;// 水平间隙

	/**
	 * Section codes given to the listeners; they match the case labels 0, 1 and 2 in their switch
	 * statements.
	 */
	int APPLY = 0;
	int ING = 1;
	int END = 2;
	/** 用户点击了删除按钮标记 */
	public static boolean whetherDel = false;
	/** 记录用户点击item的次数 */
	public static int typeFlag = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout root's own layout params are not applied; the
		// fragment manager attaches the returned view.
		view = inflater.inflate(R.layout.fragment_myactivity_latest, null);
		initview();
		return view;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every return to the screen, so on first display the list is requested twice,
		// once from initview and once here, each with its own progress dialog.
		getMyActivity(false);
	}

	/**
	 * Must run after view is inflated, since every lookup goes through it.
	 */
	private void initview() {
		
		tvApply = (TextView) view.findViewById(R.id.tvApply);
		tvStart = (TextView) view.findViewById(R.id.tvStart);
		tvEnd = (TextView) view.findViewById(R.id.tvEnd);

		scrollViewApply = (HorizontalScrollView) view
				.findViewById(R.id.scrollViewApply);
		scrollViewIng = (HorizontalScrollView) view
				.findViewById(R.id.scrollViewIng);
		scrollViewEnd = (HorizontalScrollView) view
				.findViewById(R.id.scrollViewEnd);

		mGridView = (GridView) view.findViewById(R.id.gridv_myActivity_left);
		pGridView = (GridView) view
				.findViewById(R.id.gridv_proceesActivity_left);
		eGridView = (GridView) view.findViewById(R.id.gridv_endActivity_left);
		
		// Only the applied grid gets listeners; taps on the in-progress and ended grids are not
		// handled here.
		mGridView.setOnItemLongClickListener(new itemOnclick(APPLY));
		// 点击事件
		mGridView.setOnItemClickListener(new onclick(APPLY));
		getMyActivity(false);
	}
	
	/**
	 * 公共的点击事件监听
	 */
	private class onclick implements AdapterView.OnItemClickListener {

		int type;

		public onclick(int type) {
			this.type = type;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			
			  // onItemLongClick returns false, so Android also delivers a click after the long
			  // press. While typeFlag is 1 (right after the first long press), that click is
			  // swallowed and typeFlag moves to 2, so later clicks reach the switch.
			  if(typeFlag == 1) {
				  typeFlag++;
			  }else { 
			switch (type) {
			case 0:
				// The id is read before the whetherDel check, so the position must be valid in
				// applyList even when nothing is deleted.
				String delId = applyList.get(position).getId().toString();
				if(whetherDel && applyList.size() > 0) {
					// Deletion happens only while whetherDel is true; "1" is sent as the delete
					// type, the same value the list request uses.
					delActivity(delId, "1", position);
				}
				break;

			default:
				break;
			}
		}

		}
}



/**
 * 公共的长按点击事件监听
 */
private class itemOnclick implements AdapterView.OnItemLongClickListener {

	int type;

	public itemOnclick(int type) {
		this.type = type;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v,
			int position, long id) {
		switch (type) {
		case 0:
			if (applyList != null) {
				String ids = applyList.get(position).getId().toString();//活动id
				// Replaces the adapter built in getMyActivity, whose first flag came from delFlag,
				// with one whose two flags are both true.
				applyAdapter = new MyActivityGridViewAdapter(getActivity(),applyList, true, true,handler);
				mGridView.setAdapter(applyAdapter);
				// Counts long presses; at 1, the next click is skipped by onclick.
				typeFlag++;
				
			}

			break;
		case 1:

				String i = ingleList.get(position).getId().toString();//活动id
				break;
		case 2:
				String ids = endleList.get(position).getId().toString();
				break;

		default:
			break;
		}

		// Not consuming the press is what lets the follow-up click reach onclick.
		return false;
	}

}
	
	/**
	 * gridView的样式
	 * 
	 * @param gridView
	 * @param size
	 */
	private void setGridView(GridView gridView, int size) {
		// The width covers size columns of 120 dp plus 8 dp each, converted with the screen
		// density. With density 2 and 3 items, the grid is 3 × 128 × 2 = 768 px wide and each
		// column is 240 px.
		int length = 120;
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int gridviewWidth = (int) (size * (length + 8) * density);
		int itemWidth = (int) (length * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(itemWidth); // 设置列表项宽
		gridView.setHorizontalSpacing(hSpacing); // 设置列表项水平间距
		gridView.setStretchMode(GridView.NO_STRETCH);
		// One more column than items, so with 3 items the grid is laid out for 4 columns inside
		// the width computed above.
		gridView.setNumColumns(size + 1); // 设置列数量=列表集合数+1
	}
	
	/**
	 * 展示列表
	 */
	public void getMyActivity(final boolean delFlag) {
		RequestParams params = new RequestParams();
		// type "1" selects this fragment's set; the right-hand fragment asks the same endpoint
		// with "0".
		params.put("type", "1");
		final AsyncHttpRequest client = new AsyncHttpRequest(getActivity());
		client.showProgressDialog();
		client.setCookie();
		client.post("?s=/App/Act/myActList.html", params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// The dialog is closed before the detached-screen check, so it is closed
						// in every case.
						client.closeProgressDialog();
						// The screen was left before the answer came: there is nothing to show it on.
						if (getActivity() == null)
							return;
						try {
							// The reply is checked for an error before anything is parsed; an
							// error hides all three sections.
							if (HttpRequestResult.isError(responseString)) {
								HttpRequestResult.parseError(getActivity(),
										responseString);
								scrollViewApply.setVisibility(View.GONE);
								scrollViewIng.setVisibility(View.GONE);
								scrollViewEnd.setVisibility(View.GONE);
							} else {
								HttpRequestResult.isLogin(getActivity(),
										responseString);
								// fastjson maps the whole reply onto MyActivityBean; a missing
								// data object leaves getData() null, and the resulting exception
								// ends in the server-error toast below.
								MyActivityBean status = JSON.parseObject(
										responseString, MyActivityBean.class);
								// All three lists are replaced on each reply, so positions from an
								// earlier reply no longer apply.
								applyList = status.getData().getApply();
								ingleList = status.getData().getIng();
								endleList = status.getData().getEnd();
								if (applyList != null && applyList.size() > 0) {
									scrollViewApply.setVisibility(View.VISIBLE);
									setGridView(mGridView, applyList.size());// 申请的GridView的样式
									applyAdapter = new MyActivityGridViewAdapter(
											getActivity(), applyList,delFlag,true,handler);
									mGridView.setAdapter(applyAdapter);
								} else {
									// An empty or missing list hides its whole section instead of
									// showing an empty grid; a later list with items shows it again.
									scrollViewApply.setVisibility(View.GONE);
								}
								if (ingleList != null && ingleList.size() > 0) {
									scrollViewIng.setVisibility(View.VISIBLE);
									setGridView(pGridView, ingleList.size());// 进行中的GridView的样式
									ingAdapter = new MyActivityGridViewAdapter(
											getActivity(), ingleList,false, true,handler);
									pGridView.setAdapter(ingAdapter);
								} else {
									scrollViewIng.setVisibility(View.GONE);
								}
								if (endleList != null && endleList.size() > 0) {
									scrollViewEnd.setVisibility(View.VISIBLE);
									setGridView(eGridView, endleList.size());// 结束的GridView的样式
									endAdapter = new MyActivityGridViewAdapter(
											getActivity(), endleList,false, false,handler);
									eGridView.setAdapter(endAdapter);
								} else {
									scrollViewEnd.setVisibility(View.GONE);
								}
							}
						} catch (Exception e) {
							CommonUtils
									.showToast(getActivity(),
											getActivity().getString(
													R.string.server_error));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String arg2, Throwable throwable) {
						client.closeProgressDialog();
						if (getActivity() == null)
							return;
						HttpRequestResult.onError(getActivity(), statusCode,
								arg2, throwable);
					}
				});

	}
	
	/**
	 * 删除活动接口
	 */
	public void delActivity(String id, String type, final int position) {

		// Null arguments are left out of the request rather than sent empty.
		RequestParams params = new RequestParams();
		if (id != null) {
			params.put("id", id);
		}
		if (type != null) {
			params.put("type", type);
		}

		final AsyncHttpRequest client = new AsyncHttpRequest(getActivity());
		client.showProgressDialog();
		client.setCookie();

		client.post("?s=/App/act/del.html",params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] arg0,
							String arg1) {
						client.closeProgressDialog();
						try {
							HttpRequestResult.isLogin(getActivity(), arg1);
							if (HttpRequestResult.isError(arg1)) {
								HttpRequestResult.parseError(getActivity(),arg1);
							} else {
								// Removes by the position captured at click time, so applyList
								// must not have changed between the click and this reply. The grid
								// is then resized to the new count and rebound to the same
								// applyAdapter.
								applyList.remove(position);
								setGridView(mGridView, applyList.size());// 申请的GridView的样式
								mGridView.setAdapter(applyAdapter);
								if(applyList.size() <= 0) {
									// With nothing left to delete, the flag is cleared, so later
									// clicks no longer call delActivity.
									whetherDel = false;
								}
							}
						} catch (Exception e) {
							CommonUtils
									.showToast(getActivity(), getActivity()
											.getString(R.string.server_error));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] arg0,
							String arg1, Throwable arg2) {
						client.closeProgressDialog();
						HttpRequestResult.onError(getActivity(), statusCode,
								arg1, arg2);
					}
				});
	}

	/**
	 * Handed to every adapter built in getMyActivity and on long press; any message it receives
	 * rebinds the applied grid to applyAdapter, whichever adapter sent it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mGridView.setAdapter(applyAdapter);	
		};
	};

	
}
