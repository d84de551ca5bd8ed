/*
 * Binds friend-activity records to list rows that show a title, destination, start-end time, short
 * date label and cover image from the picture server. Row views are inflated once and their
 * children kept in a Holder on the view's tag. Each time a row is bound, a random number picks the
 * colour style for its dot, date text and two background panels, so the same row can change colour
 * when it scrolls back into view.
 */
package com.cydelor.childtravel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.childtravel.R;
import com.cydelor.childtravel.bean.FriendActivityListDataBean;
import com.cydelor.childtravel.utils.GlideRoundTransform;
import com.cydelor.childtravel.http.HttpRequestAddress;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Random;

/**
 * 朋友活动的Listview的适配器
 *
 */
public class FragmentFriendActivityAdapter extends BaseAdapter{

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
	/** 布局 透明度**/
	int TRANSPARENCY=200;

	/**
	 * Backing data indexed directly by position; it must not be null.
	 */
	private ArrayList<FriendActivityListDataBean> list;
	private Context context;
	LayoutInflater inflater;

	public FragmentFriendActivityAdapter(Context context,
			ArrayList<FriendActivityListDataBean> list) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns 0, 1 or 2 for the first three positions and 0 for all others; getView ignores this
	 * value and styles rows from a random pick instead.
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
	// nextInt(5) yields 0 to 4: values 0 to 3 select TYPE_1 to TYPE_4, and 4 reaches the default
	// branch, which repeats the pink style, so pink comes up two times in five.
	Random random=new Random();
		int type=random.nextInt(5);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// Inflating with the parent and attachToRoot false gives the row layout params from
			// the list without adding it to the list here.
			convertView = inflater.inflate(R.layout.activity_friend_activity_item, parent,
					false);

			holder.tvDate = (TextView) convertView
					.findViewById(R.id.tv_friend_activity_date);
			// 小点点
			holder.imgDot = (ImageView) convertView
					.findViewById(R.id.img_friend_activity_dot);

			holder.tv_title_name = (TextView) convertView
					.findViewById(R.id.tv_title_name);
			// 地点
			holder.tv_title_site = (TextView) convertView
					.findViewById(R.id.tv_title_site);
			// 封面照片
			holder.im_cover = (ImageView) convertView.findViewById(R.id.im_cover);
			// 时间
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			// 圆角矩形的上半部分
			holder.relative_up = (LinearLayout) convertView
					.findViewById(R.id.relative_up);
			// 圆角矩形的下半部分
			holder.relative_below = (RelativeLayout) convertView
					.findViewById(R.id.relative_below);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		//标题
		if (!TextUtils.isEmpty(list.get(position).getTitle())) {
			holder.tv_title_name.setText(list.get(position).getTitle());
		}
		//地点
		if (!TextUtils.isEmpty(list.get(position).getDestination()))
				holder.tv_title_site.setText(list.get(position).getDestination());
		//判断是否有时间
		if (!TextUtils.isEmpty(list.get(position).getStarttime())
				||!TextUtils.isEmpty(list.get(position).getEndtime())) {
			// Filled when either the start or the end time is non-empty, joined with a dash, so
			// start A and end B show A-B.
			holder.tv_time.setText(list.get(position).getStarttime()+"-"+list.get(position).getEndtime());
			// The start time is split on a literal dot; with "A.B.C" the date label shows
			// "B.C". A missing start time or fewer than three parts leave the label unchanged.
			if (!TextUtils.isEmpty(list.get(position).getStarttime())) {
				// The dot is escaped because split takes a regular expression, in which a bare dot
				// matches any character.
				String time[]=list.get(position).getStarttime().split("\\.");
				if(time.length>2)
				holder.tvDate.setText(time[1].trim()+"."+time[2]);
			}
		}
		//添加图片
		if (!TextUtils.isEmpty(list.get(position).getImage()))
		Glide.with(context)
				.load(HttpRequestAddress.PIC_ADDRESS
						+ list.get(position).getImage())
				.asBitmap().transform(new GlideRoundTransform(context,10))
				.placeholder(R.drawable.default_map)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(holder.im_cover);
		switch (type) {
		

		// Every style sets the same four things: the dot drawable, the upper and lower panel
		// shapes, and the date text colour; a new style must set all four, or a recycled row keeps
		// the values from its last bind.
		case TYPE_1:
			holder.imgDot.setBackgroundResource(R.drawable.dot_rad);
			holder.relative_up
					.setBackgroundResource(R.drawable.one_up_friend_acitivity_item_shape);
			holder.relative_below
					.setBackgroundResource(R.drawable.one_below_friend_acitivity_item_shape);
			holder.tvDate.setTextColor(context.getResources().getColor(R.color.red));
			//设置透明度
			holder.relative_up.getBackground().setAlpha(TRANSPARENCY);
			// Drawable alpha runs from 0 to 255, so 200 leaves the panels about 78% opaque
			// (200/255); it is set after setBackgroundResource so it applies to the newly set
			// drawables.
			holder.relative_below.getBackground().setAlpha(TRANSPARENCY);

			break;
		case TYPE_2:

			holder.imgDot.setBackgroundResource(R.drawable.dot_pink);
			holder.relative_up
					.setBackgroundResource(R.drawable.two_up_friend_acitivity_item_shape);
			holder.relative_below
					.setBackgroundResource(R.drawable.two_below_friend_acitivity_item_shape);
			holder.tvDate.setTextColor(context.getResources().getColor(
					R.color.dot_pink));
			//设置透明度
			holder.relative_up.getBackground().setAlpha(TRANSPARENCY);
			holder.relative_below.getBackground().setAlpha(TRANSPARENCY);

			break;
		case TYPE_3:

			holder.imgDot.setBackgroundResource(R.drawable.dot_blue);
			holder.relative_up
					.setBackgroundResource(R.drawable.three_up_friend_acitivity_item_shape);
			holder.relative_below
					.setBackgroundResource(R.drawable.three_below_friend_acitivity_item_shape);
			holder.tvDate.setTextColor(context.getResources().getColor(
					R.color.light_blue));
			//设置透明度
			holder.relative_up.getBackground().setAlpha(TRANSPARENCY);
			holder.relative_below.getBackground().setAlpha(TRANSPARENCY);

			break;
		case TYPE_4:

			holder.imgDot.setBackgroundResource(R.drawable.dot_green);
			holder.relative_up
					.setBackgroundResource(R.drawable.four_up_friend_acitivity_item_shape);
			holder.relative_below
					.setBackgroundResource(R.drawable.four_below_friend_acitivity_item_shape);
			holder.tvDate.setTextColor(context.getResources().getColor(
					R.color.light_green));
			//设置透明度
			holder.relative_up.getBackground().setAlpha(TRANSPARENCY);
			holder.relative_below.getBackground().setAlpha(TRANSPARENCY);

			break;
		// Reached when the random value is 4; it repeats the TYPE_2 pink style so that each row
		// still gets a full style.
		default:
			holder.imgDot.setBackgroundResource(R.drawable.dot_pink);
			holder.relative_up
					.setBackgroundResource(R.drawable.two_up_friend_acitivity_item_shape);
			holder.relative_below
					.setBackgroundResource(R.drawable.two_below_friend_acitivity_item_shape);
			holder.tvDate.setTextColor(context.getResources().getColor(
					R.color.dot_pink));
			//设置透明度
			holder.relative_up.getBackground().setAlpha(TRANSPARENCY);
			holder.relative_below.getBackground().setAlpha(TRANSPARENCY);
			break;
		}

		return convertView;
	}

	/**
	 * Child views of one inflated row; the upper panel is a LinearLayout and the lower a
	 * RelativeLayout, so the casts at lookup must match the layout file.
	 */
	class Holder{
		TextView tvDate;
		ImageView imgDot;
		TextView tv_title_name;
		TextView tv_title_site;
		ImageView im_cover;
		TextView tv_time;
		
		LinearLayout relative_up;
		RelativeLayout relative_below;
		
	}

}
