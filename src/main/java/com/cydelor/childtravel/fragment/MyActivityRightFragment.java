/*
 * Shows the activities the list endpoint returns for type "0" in three horizontally scrolling
 * grids (applied, in progress, ended), and opens a detail screen when a tile is tapped. initview
 * finds the views and calls getMyActivity once per created view. The reply fills the three lists,
 * sizes each grid with setGridView, binds an adapter with both flags false and no handler, and
 * installs a listener holding that list. Empty sections are hidden. delActivity, used by
 * itemLongClickListener, sends a type "1" delete for an applied item and reports success with a
 * toast, without reloading the lists.
 */
package com.cydelor.childtravel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cydelor.childtravel.ActivityParticularsActivity;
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

public class MyActivityRightFragment extends Fragment{
	private TextView tvApply = null;
	private TextView tvIng = null;
	private TextView tvEnd = null;
	
	private HorizontalScrollView scrollViewApply = null;
	private HorizontalScrollView scrollViewIng = null;
	private HorizontalScrollView scrollViewEnd = null;

	private GridView mGridView = null;//申请的活动
	private GridView pGridView = null;//进行中的活动
	private GridView eGridView = null;//结束的活动
	
	MyActivityGridViewAdapter applyAdapter = null;//申请的活动
	MyActivityGridViewAdapter ingAdapter = null;//进行中的活动
	MyActivityGridViewAdapter endAdapter = null;//结束的活动
	
	ArrayList<MyActivityDataIngBean> applyList = null;
	ArrayList<MyActivityDataIngBean> ingleList = null;
	ArrayList<MyActivityDataIngBean> endleList = null;	
	
	View view = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment manager attaches the returned view.
		view = inflater.inflate(R.layout.fragment_myactivity_gather, null);
		initview();
		return view;
	}

	private void initview() {
		tvApply = (TextView) view.findViewById(R.id.tvApply);
		tvIng = (TextView) view.findViewById(R.id.tvIng);
		tvEnd = (TextView) view.findViewById(R.id.tvEnd);
		
		scrollViewApply = (HorizontalScrollView) view.findViewById(R.id.scrollViewApply);
		scrollViewIng = (HorizontalScrollView) view.findViewById(R.id.scrollViewIng);
		scrollViewEnd = (HorizontalScrollView) view.findViewById(R.id.scrollViewEnd);
		
		mGridView = (GridView) view.findViewById(R.id.gridview_myActivity_right);
		pGridView = (GridView) view.findViewById(R.id.gridview_proceesActivity_right);
		eGridView = (GridView) view.findViewById(R.id.gridview_endActivity_right);
		
		
		// These first listeners hold the lists as they are now, before any reply; getMyActivity
		// replaces each with one holding the loaded list.
		mGridView.setOnItemClickListener(new listener(applyList));
		pGridView.setOnItemClickListener(new listener(ingleList));
		eGridView.setOnItemClickListener(new listener(endleList));
		
		// Loaded only here, so the lists refresh only when the view is created again; unlike the
		// left fragment, there is no reload in onResume.
		getMyActivity();
	}
	
	/**
	 * gridView的样式
	 * 
	 * @param gridView
	 * @param size
	 */
	private void setGridView(GridView gridView, int size) {
		int length = 120;
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// Each column gets 120 dp plus 4 dp of gap. With density 2 and 3 items, the grid is 3 ×
		// 124 × 2 = 744 px wide, with 240 px columns and 8 px gaps, so 3 × 240 + 2 × 8 = 736 px
		// fit.
		int gridviewWidth = (int) (size * (length + 4) * density);
		int itemWidth = (int) (length * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(itemWidth); // 设置列表项宽
		gridView.setHorizontalSpacing((int) (4 * density)); // 设置列表项水平间距
		gridView.setStretchMode(GridView.NO_STRETCH);
		// One column per item puts all items in a single row, which the HorizontalScrollView
		// scrolls.
		gridView.setNumColumns(size); // 设置列数量=列表集合数
	}
	
	/**
	 * 展示列表
	 */
	public void getMyActivity() {
		RequestParams params = new RequestParams();
		// type "0" picks this fragment's set from the same endpoint the left fragment calls with
		// "1".
		params.put("type", "0");
		final AsyncHttpRequest client = new AsyncHttpRequest(getActivity());
		client.showProgressDialog();
		client.setCookie();
		client.post("?s=/App/Act/myActList.html", params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						client.closeProgressDialog();
						// The screen was left before the answer came: there is nothing to show it on.
						if (getActivity() == null)
							return;
						try {
							// isLogin runs before the error check here, while the left fragment
							// checks for an error first.
							HttpRequestResult.isLogin(getActivity(),responseString);
							if (HttpRequestResult.isError(responseString)) {
								HttpRequestResult.parseError(getActivity(),responseString);
								scrollViewApply.setVisibility(View.GONE);
								scrollViewIng.setVisibility(View.GONE);
								scrollViewEnd.setVisibility(View.GONE);
							} else {
								MyActivityBean status = JSON.parseObject(responseString,MyActivityBean.class);
								applyList = status.getData().getApply();
								ingleList = status.getData().getIng();
								endleList = status.getData().getEnd();
								// A section is only ever hidden here, never set visible, so a
								// non-empty section's visibility comes from the layout.
								if(applyList != null && applyList.size() > 0) {
									setGridView(mGridView,applyList.size());//申请的GridView的样式
									// Every adapter here gets both flags false and no handler,
									// unlike the left fragment's applied and in-progress grids.
									applyAdapter = new MyActivityGridViewAdapter(getActivity(), applyList,false,false,null);
									mGridView.setAdapter(applyAdapter);
									// 监听器要拿到已加载的列表
									mGridView.setOnItemClickListener(new listener(applyList));
								}else {
									scrollViewApply.setVisibility(View.GONE);
								}
								if(ingleList != null && ingleList.size() > 0){
									setGridView(pGridView, ingleList.size());//进行中的GridView的样式
									ingAdapter = new MyActivityGridViewAdapter(getActivity(), ingleList,false, false,null);
									pGridView.setAdapter(ingAdapter);
									pGridView.setOnItemClickListener(new listener(ingleList));
								}else {
									scrollViewIng.setVisibility(View.GONE);
								}
								if(endleList != null && endleList.size() > 0) {
									setGridView(eGridView, endleList.size());//结束的GridView的样式
									endAdapter = new MyActivityGridViewAdapter(getActivity(), endleList,false,false,null);
									eGridView.setAdapter(endAdapter);
									eGridView.setOnItemClickListener(new listener(endleList));
								}else {
									scrollViewEnd.setVisibility(View.GONE);
								}
							}
						} catch (Exception e) {
							// Parse or view failures fall back to the generic server-error toast.
							CommonUtils
									.showToast(
											getActivity(),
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
	
	class listener implements AdapterView.OnItemClickListener{
		
		/**
		 * Read at click time, so it must be the same list the grid's adapter shows, or positions
		 * won't line up.
		 */
		ArrayList<MyActivityDataIngBean> bean;
		
		public listener(ArrayList<MyActivityDataIngBean> bean) {
			this.bean = bean;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			
			Intent act = new Intent(getActivity(),ActivityParticularsActivity.class);
			// The activity id is the only extra the detail screen receives, under the key "id".
			act.putExtra("id", bean.get(position).getId());
			Log.d("zz", "我参与的="+bean.get(position).getId());
			startActivity(act);
		}
		
	}
	
	/**
	 * 删除活动接口
	 */
	public void delActivity(String id , String type) {
			
		RequestParams params = new RequestParams();
		// Null arguments are left out of the request.
		if(id != null) {
			params.put("id", id);
		}
		if(type != null) {
			params.put("type", type);
		}
		
		final AsyncHttpRequest client = new AsyncHttpRequest(getActivity());
		client.showProgressDialog();
		client.setCookie();
		
		client.post(
				"?s=/App/act/del.html",
							params, new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] arg0,
								String arg1) {
							client.closeProgressDialog();
							// There is no isLogin check and no local list update here, so the
							// grids keep showing the item until they are built again.
							if (HttpRequestResult.isError(arg1)) {
								HttpRequestResult.parseError(getActivity(),arg1);
							} else {
								// Shows the literal text "del_ok", not a string resource.
								CommonUtils.showToast(getActivity(),"del_ok");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] arg0,String arg1, Throwable arg2) {
								client.closeProgressDialog();
								HttpRequestResult.onError(getActivity(),statusCode, arg1, arg2);
							}
							});
	}
	
	/**
	 * Deletes the applied item at the pressed position with type "1"; the id comes from applyList,
	 * so that list must already be loaded.
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,final int arg2, long arg3) {
			String del = applyList.get(arg2).getId().toString();
			delActivity(del, "1");
			// Returning false leaves the press unconsumed, so Android also delivers the click to
			// the grid's item click listener.
			return false;
		}
	};
}
