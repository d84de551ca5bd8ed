/*
 * Adapts earlier activities to grid cells, each showing the activity's title under its cover
 * image. The cover loads from the server through Glide into a reused or newly inflated
 * start_activity_item view.
 */
package com.cydelor.childtravel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydelor.childtravel.R;
import com.cydelor.childtravel.bean.MyActivityDataIngBean;
import com.cydelor.childtravel.http.HttpRequestAddress;

import java.util.ArrayList;

/** One cell per earlier activity: its cover and title (publish history, a member's activities). */
public class ReleaseActivityGridViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MyActivityDataIngBean> list;
	private LayoutInflater layoutInflater;

	public ReleaseActivityGridViewAdapter(Context context, ArrayList<MyActivityDataIngBean> list) {
		this.context = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Cells are inflated only when there is no view to reuse; a reused cell gets new text
			// and a new image load.
			convertView = layoutInflater.inflate(R.layout.start_activity_item, parent, false);
		}
		MyActivityDataIngBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.id_index_gallery_item_text)).setText(bean.getTitle());
		// The cover URL is PIC_ADDRESS followed by the activity's image path, with default_map
		// shown while it loads.
		Glide.with(context).load(HttpRequestAddress.PIC_ADDRESS + bean.getImage())
				.placeholder(R.drawable.default_map)
				.into((ImageView) convertView.findViewById(R.id.id_index_gallery_item_image));
		return convertView;
	}
}
