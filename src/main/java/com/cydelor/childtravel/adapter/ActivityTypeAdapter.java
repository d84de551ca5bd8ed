/*
 * Adapts a list of ActivityTypeDataBean to picker rows, each showing only the bean's title in the
 * tv view.
 */
package com.cydelor.childtravel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydelor.childtravel.R;
import com.cydelor.childtravel.bean.ActivityTypeDataBean;

import java.util.ArrayList;

/** The rows of the activity type and age pickers: one title each. */
public class ActivityTypeAdapter extends BaseAdapter {
	private ArrayList<ActivityTypeDataBean> list;
	private LayoutInflater layoutInflater;

	public ActivityTypeAdapter(Context context, ArrayList<ActivityTypeDataBean> list) {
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
		// Rows are inflated only when there is no view to reuse; a reused row just gets the new
		// title.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.activity_type_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv)).setText(list.get(position).getTitle());
		return convertView;
	}
}
