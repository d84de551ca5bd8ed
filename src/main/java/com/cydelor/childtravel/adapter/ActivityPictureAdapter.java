/*
 * Binds a list of activity-picture records to list rows, each with a cover image loaded from the
 * picture server and a dot and two panels coloured from the record's activity id. getView inflates
 * the row layout once per reusable view and keeps its child views in a Holder stored as the view's
 * tag. Tapping a cover opens the photo album screen and passes it the whole list and that row's
 * activity id.
 */
package com.cydelor.childtravel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.childtravel.PhotoAlbumFragmentActivity;
import com.cydelor.childtravel.R;
import com.cydelor.childtravel.bean.ActivityPictureDataBean;
import com.cydelor.childtravel.http.HttpRequestAddress;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

/**
 * Listview 显示活动图片的适配器
 * 
 *
 */
public class ActivityPictureAdapter extends BaseAdapter {

	/** 这个代表有多少中 **/
	final int VIEW_TYPE = 3;

	/** 代表某个item 是什么布局 **/
	final int TYPE_1 = 0;
	/** 代表某个item 是什么布局 **/
	final int TYPE_2 = 1;
	/** 代表某个item 是什么布局 **/
	final int TYPE_3 = 2;
	/** 代表某个item 是什么布局 **/
	final int TYPE_4 = 3;
	/** 布局 透明度 **/
	int TRANSPARENCY = 125;

	/**
	 * Backing data that getCount, getItem and getView index straight into, so it must not be null.
	 */
	private ArrayList<ActivityPictureDataBean> list;
	private Context context;
	LayoutInflater inflater;

	public ActivityPictureAdapter(Context context,
								  ArrayList<ActivityPictureDataBean> list) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Maps positions 0, 1 and 2 to TYPE_1, TYPE_2 and TYPE_3 and every later position to 0; the
	 * colours in getView come from the activity id, not from this value.
	 */
	@Override
	public int getItemViewType(int position) {
		int result = 0;
		switch (position) {
		case 0:
			result = TYPE_1;
			break;
		case 1:
			result = TYPE_2;
			break;
		case 2:
			result = TYPE_3;
			break;
		}
		return result;

	}

	private int getItemViewType() {
		return VIEW_TYPE;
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

		// The colour style is the activity id modulo 3: an id of 7 gives 1 and the pink style, and
		// 9 gives 0 and red; a negative id gives a negative remainder, which reaches the default
		// case and changes nothing.
		int type = list.get(position).getActId() % 3;
		Holder holder;
		// A row view is inflated and its children looked up only when the list hands over no
		// recycled view; otherwise the Holder in the tag supplies them.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.picture_activity_item,
					parent, false);

			holder.tvDate = (TextView) convertView
					.findViewById(R.id.tv_friend_activity_date);
			// 小点点
			holder.imgDot = (ImageView) convertView
					.findViewById(R.id.img_friend_activity_dot);

			holder.tv_title_name = (TextView) convertView
					.findViewById(R.id.tv_title_name);
			// 地点
			holder.tv_title_site = (TextView) convertView
					.findViewById(R.id.tv_title_name);
			// 封面照片
			holder.im_cover = (ImageView) convertView
					.findViewById(R.id.im_cover);
			// 时间
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			// 圆角矩形的上半部分
			holder.relative_up = (RelativeLayout) convertView
					.findViewById(R.id.relative_up);
			// 圆角矩形的下半部分
			holder.relative_below = (RelativeLayout) convertView
					.findViewById(R.id.relative_below);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The listener is replaced on every bind, so a recycled view opens the album for the row
		// it now shows and not the one it showed before.
		holder.im_cover.setOnClickListener(new onclick(list,
				list.get(position).getActId().toString()));
		// Only the first image entry is used as the cover; an empty list or entry starts no load.
		if (!list.get(position).getImage().isEmpty()
				&& !TextUtils.isEmpty(list.get(position).getImage().get(0)))
			Glide.with(context)
					.load(HttpRequestAddress.PIC_ADDRESS
							+ list.get(position).getImage().get(0))
					.asBitmap().placeholder(R.drawable.ic_launcher)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(holder.im_cover);
		switch (type) {

		case TYPE_1:
			holder.imgDot.setBackgroundResource(R.drawable.dot_rad);
			holder.relative_up.setBackgroundColor(Color.RED);
			holder.relative_below.setBackgroundColor(Color.RED);
			// 设置透明度
			holder.relative_up.getBackground().setAlpha(TRANSPARENCY);
			holder.relative_below.getBackground().setAlpha(TRANSPARENCY);

			break;
		case TYPE_2:

			holder.imgDot.setBackgroundResource(R.drawable.dot_pink);
			holder.relative_up.setBackgroundColor(context.getResources()
					.getColor(R.color.dot_pink));
			holder.relative_below.setBackgroundColor(context.getResources()
					.getColor(R.color.dot_pink));
			// 设置透明度
			holder.relative_up.getBackground().setAlpha(TRANSPARENCY);
			holder.relative_below.getBackground().setAlpha(TRANSPARENCY);

			break;
		case TYPE_3:

			holder.imgDot.setBackgroundResource(R.drawable.dot_blue);
			holder.relative_up.setBackgroundColor(context.getResources()
					.getColor(R.color.blue));
			holder.relative_below.setBackgroundColor(context.getResources()
					.getColor(R.color.blue));
			// 设置透明度
			holder.relative_up.getBackground().setAlpha(TRANSPARENCY);
			holder.relative_below.getBackground().setAlpha(TRANSPARENCY);

			break;
		case TYPE_4:

			holder.imgDot.setBackgroundResource(R.drawable.dot_green);
			holder.relative_up.setBackgroundColor(context.getResources()
					.getColor(R.color.green));
			holder.relative_below.setBackgroundColor(context.getResources()
					.getColor(R.color.green));
			// 设置透明度
			holder.relative_up.getBackground().setAlpha(TRANSPARENCY);
			holder.relative_below.getBackground().setAlpha(TRANSPARENCY);

			break;
		default:

			break;
		}

		return convertView;
	}

	/**
	 * Child views of one inflated row, looked up once and kept as the row's tag.
	 */
	private class Holder {
		TextView tvDate;
		ImageView imgDot;
		TextView tv_title_name;
		TextView tv_title_site;
		ImageView im_cover;
		TextView tv_time;

		RelativeLayout relative_up;
		RelativeLayout relative_below;

	}

	/**
	 * Click handler for one row's cover; it keeps the list and that row's activity id as a string.
	 */
	private class onclick implements View.OnClickListener {

		ArrayList<ActivityPictureDataBean> list;
		String actId;

		public onclick(ArrayList<ActivityPictureDataBean> list, String actId) {
			this.list = list;
			this.actId = actId;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,
					PhotoAlbumFragmentActivity.class);
			// 初始化传递到照片实例界面需要的数据
			Bundle bundle = new Bundle();
			// The list goes into the bundle as a Serializable, so the ArrayList and each element
			// must be serializable for the intent to be delivered.
			bundle.putSerializable("list", list);
			intent.putExtras(bundle);
			// 初始化传递到照片实例接口需要的数据
			intent.putExtra("id", actId);
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the adapter was given a context
			// that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

		}

	}
}
