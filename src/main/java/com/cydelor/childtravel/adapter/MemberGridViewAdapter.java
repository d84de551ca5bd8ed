/*
 * Binds a list of MemberDataBean rows to grid cells that show a nickname, a gender icon, an age, a
 * round avatar and a blurred copy of that avatar as the cell background, and sends approve or
 * disapprove requests. getView reuses cells through a Holder stored as the view tag, and gives the
 * photo, tread and praise images each a fresh OnClick bound to the row's bean. A photo click opens
 * MemberInfo with the member's mobile. A tread or praise click calls praise with type "0" or "1",
 * but only when the matching status field is 1. praise posts to the approve path, then shows
 * either the server's message or its parsed error.
 */
package com.cydelor.childtravel.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cydelor.childtravel.MemberInfo;
import com.cydelor.childtravel.R;
import com.cydelor.childtravel.bean.MemberDataBean;
import com.cydelor.childtravel.bean.StatusBean;
import com.cydelor.childtravel.http.AsyncHttpRequest;
import com.cydelor.childtravel.http.HttpRequestResult;
import com.cydelor.childtravel.utils.CommonUtils;
import com.cydelor.childtravel.utils.ImageFuzzy;
import com.cydelor.childtravel.http.HttpRequestAddress;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

public class MemberGridViewAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater layoutInflater;
	private ArrayList<MemberDataBean> list;
	private RequestManager glideRequest;

	public MemberGridViewAdapter(Activity context, ArrayList<MemberDataBean> list) {
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
		glideRequest = Glide.with(context);
		this.context = context;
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
		final Holder holder;
		// The first time a cell is made, its child views are looked up once and kept in a Holder
		// on the tag, so recycled cells skip findViewById.
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.member_gridview_item, parent, false);
			holder.iPhoto = (ImageView) convertView.findViewById(R.id.img_member_photo);
			holder.iTread = (ImageView) convertView.findViewById(R.id.img_member_tread);
			holder.iPraise = (ImageView) convertView.findViewById(R.id.img_member_praise);
			holder.tName = (TextView) convertView.findViewById(R.id.tv_member_name);
			holder.tAges = (TextView) convertView.findViewById(R.id.tv_member_ages);
			holder.imgSex = (ImageView) convertView.findViewById(R.id.img_member_gender);
			holder.linearBackGround = (LinearLayout) convertView.findViewById(R.id.linear_member_item_backgroubd);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Each field is written only when its value is present. Otherwise a recycled cell keeps
		// what it showed for its previous row.
		if (!TextUtils.isEmpty(list.get(position).getNickname())) {
			holder.tName.setText(list.get(position).getNickname());
		}
		// A sex of 0 or 1 picks the icon, and any other value leaves the icon unchanged. The age
		// is set only inside this non-null sex block; for example, an age of 5 shows as "5"
		// followed by the R.string.age text.
		if (list.get(position).getBabySex() != null) {
			if (list.get(position).getBabySex() == 0) {
				holder.imgSex.setBackgroundResource(R.drawable.member_item_nan);
			} else if (list.get(position).getBabySex() == 1) {
				holder.imgSex.setBackgroundResource(R.drawable.member_item_woman);
			}

			if (list.get(position).getBabyAge() != null) {
				holder.tAges.setText(list.get(position).getBabyAge() + context.getString(R.string.age));
			}
		}

		// The image path is appended to PIC_ADDRESS and decoded as a 200x200 bitmap, with both
		// source and result disk-cached. The same bitmap feeds two outputs: a round copy for the
		// avatar, and a box-blurred copy with radius-10 rounded corners for the cell background.
		if (!TextUtils.isEmpty(list.get(position).getImage())) {

			// 使用Glide加载圆形头像和模糊的背景图片
										Glide.with(context.getApplicationContext()).load(HttpRequestAddress.PIC_ADDRESS + list.get(position).getImage())
									.asBitmap()
			.diskCacheStrategy(DiskCacheStrategy.ALL)  
				.into(new SimpleTarget<Bitmap>(200,200) {
									
									@Override
									public void onResourceReady(Bitmap bitmap,
											GlideAnimation anim) {
									Bitmap b=CommonUtils.toRoundBitmap(bitmap);
										
									holder.iPhoto.setImageBitmap(b);
			
									Bitmap bit = ImageFuzzy.BoxBlurFilter(bitmap);
											holder.linearBackGround
													.setBackgroundDrawable(new BitmapDrawable(
															CommonUtils
																	.toRoundCorner(
																			bit,
																			10)));

								}

							});
		
		}

		// New listeners are created on every bind, so a recycled cell's clicks act on the bean of
		// the row it now shows, not its earlier one.
		holder.iTread.setOnClickListener(new OnClick(list.get(position)));
		holder.iPraise.setOnClickListener(new OnClick(list.get(position)));
		holder.iPhoto.setOnClickListener(new OnClick(list.get(position)));

		return convertView;
	}

	class Holder {
		ImageView iPhoto;
		ImageView iTread;
		ImageView iPraise;
		TextView tName;
		TextView tAges;
		ImageView imgSex;
		LinearLayout linearBackGround;
	}

	/**
	 * One listener class serves all three images. It picks the action by the clicked view's id and
	 * acts on the bean it captured.
	 */
	class OnClick implements View.OnClickListener {
		MemberDataBean bean;

		public OnClick(MemberDataBean bean) {
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_member_photo:
				context.startActivity(new Intent(context, MemberInfo.class).putExtra("mobile", bean.getMobile()));
				break;
			case R.id.img_member_tread:
				// A status of 1 lets the request go out. Any other value shows a fixed toast and
				// sends nothing.
				if (bean.getDisapprove_status() == 1) {
					// The id is turned into a string and trimmed. Type "0" is sent for tread and
					// "1" for praise.
					praise(bean.getId().toString().trim(), "0");
				} else {
					CommonUtils.showToast(context, "今天不能再次操作");
				}
				break;
			case R.id.img_member_praise:
				if (bean.getApprove_status() == 1) {
					praise(bean.getId().toString().trim(), "1");
				} else {
					CommonUtils.showToast(context, "今天不能再次操作");
				}
				break;
			default:
				break;
			}
		}

	}
	/**
	 * Relative path passed to AsyncHttpRequest.post for approve and disapprove requests.
	 */
	String url = "?s=/App/User/approve.html";

	public void praise(String id, String type) {

		RequestParams params = new RequestParams();
		// If either argument is null, neither parameter is added, but the request is still posted
		// with empty params.
		if (id != null && type != null) {
			params.put("id", id);
			params.put("type", type);
		}

		final AsyncHttpRequest client = new AsyncHttpRequest(context);
		// The progress dialog opens before the post. Both callbacks close it first, so it is
		// dismissed on success and on failure alike.
		client.showProgressDialog();
		client.setCookie();
		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				client.closeProgressDialog();

				try {
					// Bodies that HttpRequestResult flags as errors go to parseError. Any other
					// body is parsed as a StatusBean and its message is toasted. An exception at
					// any step shows the generic server_error text instead.
					if (HttpRequestResult.isError(arg2)) {
						HttpRequestResult.parseError(context, arg2);
					} else {
						StatusBean bean = JSON.parseObject(arg2, StatusBean.class);
						
						CommonUtils.showToast(context, bean.getMessage());
					}
				} catch (Exception e) {
					CommonUtils.showToast(context, context.getString(R.string.server_error));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
				client.closeProgressDialog();
				// Transport or HTTP failures are handed to HttpRequestResult.onError along with
				// the status code and raw body.
				HttpRequestResult.onError(context, statusCode, response, error);
			}

		});

	}

}
