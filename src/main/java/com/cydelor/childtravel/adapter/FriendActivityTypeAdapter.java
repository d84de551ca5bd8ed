/*
 * Shows each activity-type record as a button and lets the user pick one. Clicking a button resets
 * the previously picked button's background, highlights the clicked one, and stores the record's
 * id in a static field of the activity-list screen. The id goes in as the activity type when
 * isType is true and as the suitable age otherwise.
 */
package com.cydelor.childtravel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.cydelor.childtravel.R;
import com.cydelor.childtravel.baidumap.FriendAtivityListActivity;
import com.cydelor.childtravel.bean.ActivityTypeDataBean;

import java.util.HashMap;
import java.util.List;

public class FriendActivityTypeAdapter extends BaseAdapter{
	private Context context;
	private List<ActivityTypeDataBean> list;
	boolean isType;
				
	private LayoutInflater layoutInflater;
	/**
	 * Holds at most one entry, under the key "btn": the button highlighted most recently.
	 */
	HashMap<String,Button> map;
	
	public FriendActivityTypeAdapter(Context context,List<ActivityTypeDataBean> list,boolean isType){
		this.context = context;
		this.list = list;
		this.isType = isType;
		layoutInflater = LayoutInflater.from(context);
		map = new HashMap<String, Button>();
		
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView==null) {
			 holder = new Holder();
			 convertView = layoutInflater.inflate(R.layout.friend_list_type_item, null);
			 holder.btn =  (Button) convertView.findViewById(R.id.btn);
		  
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		holder.btn.setText(list.get(position).getTitle());
		// A new listener on each bind carries this row's position, so a recycled button acts for
		// the row it now shows.
		holder.btn.setOnClickListener(new onClick(holder.btn,position));
	
		return convertView;
	}
	
	class Holder{
		Button btn;
	}
	class onClick implements View.OnClickListener{

		 Button btn;
		 int position;
	    public onClick(Button btn,int position){
	    	this.btn = btn;
	    	this.position = position;
	    }
		@Override
		public void onClick(View v) {
			// With no earlier pick only the highlight is applied; otherwise the earlier button is
			// switched back to the normal selector first.
			Button b = map.get("btn");
			if(b!=null){
				b.setBackgroundResource(R.drawable.friend_activity_list_radiobutton_selector);
				map.put("btn", btn);
				btn.setBackgroundResource(R.drawable.friend_activity_list_radiobutton_red_selector);
				
			}else{
				map.put("btn", btn);
				btn.setBackgroundResource(R.drawable.friend_activity_list_radiobutton_red_selector);
			}
			
			
			if(isType){
				FriendAtivityListActivity.activityType = list.get(position).getId().toString();
			}else{
				FriendAtivityListActivity.suitAge = list.get(position).getId().toString();
			}
			
		}
		
	}

}
