/*
 * Shows album entries in a list. The constructor takes the entry list, onCreateView inflates the
 * layout and keeps its root in a field, and onActivityCreated binds the list to a ListView through
 * PhotoAlbumGridViewAdapter. Binding searches that stored root, so it depends on Android calling
 * onCreateView before onActivityCreated. A separate helper sizes a GridView as one row of
 * fixed-width columns scaled by screen density.
 */
package com.cydelor.childtravel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cydelor.childtravel.MyActivityFragmentActivity;
import com.cydelor.childtravel.R;
import com.cydelor.childtravel.adapter.PhotoAlbumGridViewAdapter;
import com.cydelor.childtravel.bean.PhotoAlbumDataNewBean;

import java.util.ArrayList;

/**
 * 相册左边Fragment,布局类型为listview+GridView
 *
 */
public class PhotoAlbumLeftFragment extends Fragment {


	View view = null;
	ListView listview;
	/**相册数据*/
	ArrayList<PhotoAlbumDataNewBean> newest=null;
	PhotoAlbumGridViewAdapter adapter;
	HorizontalScrollView horizontalScrollView;
	
	/**
	 * Keeps the caller's list reference as is; the adapter later reads this same list.
	 */
	public PhotoAlbumLeftFragment(ArrayList<PhotoAlbumDataNewBean> newest) {
		this.newest=newest;
	}

	/**
	 * For the system, which makes the fragment again this way after a rotation or a restore; the
	 * list is then null.
	 */
	public PhotoAlbumLeftFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_photo_album_latest, null);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// After the system re-creates the fragment through the no-argument constructor, the list
		// is null and the layout stays empty.
		if (newest!=null) {
			initview();
		}		
	}

	private void initview() {
		listview = (ListView) view.findViewById(R.id.listview);	
		adapter=new PhotoAlbumGridViewAdapter(getActivity(),newest);
		listview.setAdapter(adapter);
		horizontalScrollView=(HorizontalScrollView)view.findViewById(R.id.scrollView);
	}

	/**
	 * Opens MyActivityFragmentActivity for any item; position and id are not read.
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent intent = new Intent(getActivity(),MyActivityFragmentActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * 给GridView设置宽度和列数
	 * @param gridView
	 * @param length 需要显示的岛层ui的数量（数组的长度）
	 */
	@SuppressWarnings("deprecation")
	private void setGridView(GridView gridView,int length) {
		final  int viewWidth=124;//图片的宽度
		int viewHeight=120;
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// Example: 3 items at density 2.0 give 3*124*2 = 744 px of width and columns of 120*2 =
		// 240 px, so 8 px per item is left over.
		int gridviewWidth = (int) (length * (viewWidth) * density);
		int singleWidth = (int) (viewHeight * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(singleWidth);
		gridView.setHorizontalSpacing(0);
		// NO_STRETCH keeps each column at the computed width instead of spreading it over the
		// leftover space.
		gridView.setStretchMode(GridView.NO_STRETCH);
		// One column per item puts every item in a single row.
		gridView.setNumColumns(length);
	}
	
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Returning false marks the long click as not handled.
			return false;
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
}
