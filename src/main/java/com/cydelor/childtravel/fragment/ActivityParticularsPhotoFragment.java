/*
 * Shows an activity's photos as one horizontal row. onCreateView inflates the layout and calls
 * initview only when the first bean is set and the second is null. initview finds the scroll view
 * and grid and attaches the listeners. If there is at least one photo, it sizes the grid so every
 * photo fits in one row and gives both beans to the adapter. setGridView turns dp sizes into
 * pixels using the display density.
 */
package com.cydelor.childtravel.fragment;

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

import com.cydelor.childtravel.R;
import com.cydelor.childtravel.adapter.ActivityParticularsPhotoAdapter;
import com.cydelor.childtravel.bean.ActivityParticularsBean;
import com.cydelor.childtravel.bean.ActivityParticularsPicNullBean;

public class ActivityParticularsPhotoFragment extends Fragment {
	View view = null;
	HorizontalScrollView horizontalScrollView;
	private GridView mGridView;
	ActivityParticularsPhotoAdapter adapter;
	ActivityParticularsBean bean;
	ActivityParticularsPicNullBean Bean;
	DisplayMetrics dm;
	
	public ActivityParticularsPhotoFragment(ActivityParticularsBean bean, ActivityParticularsPicNullBean Bean){
		this.bean = bean;
		this.Bean = Bean;
	}

	/**
	 * For the system, which makes the fragment again this way after a rotation or a restore; both
	 * beans are then null and the bare layout shows.
	 */
	public ActivityParticularsPhotoFragment(){
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_activity_particular_photo, null);
		// If both beans are set, or only the second one is, the layout is returned with nothing
		// wired and no photos.
		if(bean != null && Bean == null)
			initview();
		return view;
	}
	
	private void initview(){
		horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.scrollView);
		horizontalScrollView.setHorizontalScrollBarEnabled(false);
		mGridView = (GridView) view.findViewById(R.id.gridv_activity_particular_photo);
		mGridView.setOnItemClickListener(listener);
		mGridView.setOnLongClickListener(longClickListener);
		// With an empty photo list, the grid gets no adapter and shows nothing.
		if(bean.getData().getPic().size() >=1){
			setGridView(mGridView,bean.getData().getPic().size());
			adapter = new ActivityParticularsPhotoAdapter(getActivity(), bean, Bean);
			mGridView.setAdapter(adapter);
		}
	}
	
	/**
	 * 动态设置照片大小
	 * 
	 * @param sizes
	 *            列数，将该数量的图片宽度累加获得最终宽度
	 */
	private void setGridView(GridView gridView, int sizes) {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// The width allows 100dp of image plus 4dp for each column, converted to pixels. For
		// example, 3 photos at density 2.0 give 3 * 104 * 2 = 624 px.
		int gridviewWidth = (int) (sizes * (100+4) * density);
		
		int imageWidth = 100;
		int itemWidth = (int) (imageWidth * density);
		
		   LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		           gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);  
		   gridView.setLayoutParams(params);
		   gridView.setColumnWidth(itemWidth); 
		   gridView.setHorizontalSpacing(10); 
		   // NO_STRETCH keeps each column at itemWidth. With one column per photo the grid is a
		   // single row that is wider than the screen and scrolls inside the HorizontalScrollView.
		   gridView.setStretchMode(GridView.NO_STRETCH);
		   gridView.setNumColumns(sizes);
	}
	
	
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	};
	
	private View.OnLongClickListener longClickListener=new View.OnLongClickListener(){

		@Override
		public boolean onLongClick(View v) {
			return false;
		}
	};
}
