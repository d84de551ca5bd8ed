package com.cydelor.childtravel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.childtravel.R;
import com.cydelor.childtravel.bean.ActivityParticularsBean;
import com.cydelor.childtravel.bean.ActivityParticularsPicNullBean;

/**
 * Shows the description from whichever of the two beans was passed in.
 */
public class ActivityParticularsFragment extends Fragment {
	View view = null;
	TextView tvDetail;
	ActivityParticularsBean bean;
	ActivityParticularsPicNullBean Bean;
	
	public ActivityParticularsFragment(ActivityParticularsBean bean, ActivityParticularsPicNullBean Bean){
		this.bean = bean;
		this.Bean = Bean;
	}

	/**
	 * For the system, which makes the fragment again this way after a rotation or a restore; both
	 * beans are then null and the text keeps its layout default.
	 */
	public ActivityParticularsFragment(){
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_activity_particular, null);
		initview();
		return view;
	}
	
	private void initview(){
		tvDetail = (TextView) view.findViewById(R.id.tv_detail);
		// Exactly one bean is expected to be non-null. If both or neither are set, the text keeps
		// its layout default.
		if(bean != null && Bean == null){
			// A null description also leaves the text unchanged.
			if(bean.getData().getDescription() != null)
			tvDetail.setText(bean.getData().getDescription());
		}
		if(Bean != null && bean == null){
			if(Bean.getData().getDescription() !=null)
			tvDetail.setText(Bean.getData().getDescription());
		}
	}

}
