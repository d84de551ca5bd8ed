/*
 * Adapts the album photos of an activity's details to image cells. The list comes from the details
 * bean when it carries a picture list, and otherwise stays empty. Each cell loads the server image
 * through Glide, showing default_map until it arrives.
 */
package com.cydelor.childtravel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cydelor.childtravel.R;
import com.cydelor.childtravel.bean.ActivityParticularsBean;
import com.cydelor.childtravel.bean.ActivityParticularsPicNullBean;
import com.cydelor.childtravel.bean.ImageBean;
import com.cydelor.childtravel.http.HttpRequestAddress;

import java.util.ArrayList;

/** The photo strip of an activity's details: one image cell per album photo. */
public class ActivityParticularsPhotoAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty, so with a null bean or a null picture list getCount is 0 and no cells are
	 * drawn.
	 */
	private ArrayList<ImageBean> pics = new ArrayList<ImageBean>();
	private LayoutInflater layoutInflater;

	public ActivityParticularsPhotoAdapter(Context context, ActivityParticularsBean bean,
			ActivityParticularsPicNullBean picNullBean) {
		this.context = context;
		// Without photos the details came as the PicNull bean, which has no pictures to show.
		if (bean != null && bean.getData().getPic() != null) {
			pics = bean.getData().getPic();
		}
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return pics.size();
	}

	@Override
	public Object getItem(int position) {
		return pics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.activity_particulars_photo_item, parent, false);
		}
		// The URL is PIC_ADDRESS followed by the photo's image path; a reused cell starts a new
		// load into the same ImageView.
		Glide.with(context).load(HttpRequestAddress.PIC_ADDRESS + pics.get(position).getImage())
				.placeholder(R.drawable.default_map)
				.into((ImageView) convertView.findViewById(R.id.image));
		return convertView;
	}
}
