/*
 * Binds MyActivityDataIngBean rows to grid cells showing a title, an end time and a
 * square-cornered image, with click targets for details, the photo album and the group chat. isme
 * controls whether the delete icon is shown and sets the static whetherDel and typeFlag fields on
 * MyActivityLeftFragment, which image clicks then read. delActivity posts an id and type to the
 * delete path. On success it removes that row from the shared list and sends an empty Message to
 * the handler given in the constructor.
 */
package com.cydelor.childtravel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.childtravel.ActivityParticularsActivity;
import com.cydelor.childtravel.PhotoAlbumFragmentActivity;
import com.cydelor.childtravel.R;
import com.cydelor.childtravel.bean.MyActivityDataIngBean;
import com.cydelor.childtravel.fragment.MyActivityLeftFragment;
import com.cydelor.childtravel.http.AsyncHttpRequest;
import com.cydelor.childtravel.http.HttpRequestResult;
import com.cydelor.childtravel.utils.CommonUtils;
import com.cydelor.childtravel.utils.GlideRoundTransform;
import com.cydelor.childtravel.http.HttpRequestAddress;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import io.jchat.android.activity.ChatActivity;

import java.util.ArrayList;

import org.apache.http.Header;

public class MyActivityGridViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<MyActivityDataIngBean> list;
	/**
	 * When true, cells show the delete icon and image taps are suppressed through the shared
	 * whetherDel flag.
	 */
	private boolean isme;
	/**
	 * When false, the details intent carries an explicit isFind=false extra.
	 */
	private boolean isFind;
	private RequestManager glideRequest;
	/**
	 * Receives one empty Message after each successful delete. The adapter does not call
	 * notifyDataSetChanged itself.
	 */
	private Handler handler;

	/**
	 * list is the list of activities shown.
	 */
	public MyActivityGridViewAdapter(Context context,
			ArrayList<MyActivityDataIngBean> list, boolean isme,
			boolean isFind, Handler handler) {
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.isme = isme;
		this.isFind = isFind;
		this.context = context;
		this.handler = handler;
		this.glideRequest = Glide.with(context);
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
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(
					R.layout.myactivity_gridview_item, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.tvActivityName = (TextView) convertView
					.findViewById(R.id.tv_activity_name);
			holder.tvActivityTime = (TextView) convertView
					.findViewById(R.id.tv_activity_time);
			holder.btnChat = (Button) convertView.findViewById(R.id.btn_chat);
			holder.btnPhotoAlbum = (Button) convertView
					.findViewById(R.id.btn_photo_album);
			holder.image_del = (ImageView) convertView
					.findViewById(R.id.image_del);
			holder.photo_ic = (ImageView) convertView
					.findViewById(R.id.photo_ic);
			holder.tv_ic = (TextView) convertView.findViewById(R.id.tv_ic);
			holder.chat_ic = (ImageView) convertView.findViewById(R.id.chat_ic);
			holder.tv_chat = (TextView) convertView.findViewById(R.id.tv_chat);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Title and end time are set only when they are non-empty, so a recycled cell otherwise
		// keeps its old text.
		if (!TextUtils.isEmpty(list.get(position).getTitle())) {
			holder.tvActivityName.setText(list.get(position).getTitle());
		}
		if (!TextUtils.isEmpty(list.get(position).getEndtime())) {
			holder.tvActivityTime.setText(list.get(position).getEndtime());
		}
		if (!TextUtils.isEmpty(list.get(position).getImage())) {
			// The image is loaded from PIC_ADDRESS plus its path into a 150x150 bitmap. The
			// launcher icon is the placeholder and GlideRoundTransform is applied with 0 as its
			// second argument. The result is set on the image view captured for this bind.
			glideRequest.load(HttpRequestAddress.PIC_ADDRESS + list.get(position).getImage())
			.asBitmap()
			.placeholder(R.drawable.ic_launcher)
			.transform(new GlideRoundTransform(context, 0))   
			.diskCacheStrategy(DiskCacheStrategy.ALL)  
					.into(new SimpleTarget<Bitmap>(150, 150) {

									@Override
									public void onResourceReady(
											Bitmap bitmap, GlideAnimation anim) {
									
								holder.image.setImageBitmap(bitmap);
									}

							});
		}
		// Seven views each get their own listener carrying this row's bean and position. photo_ic
		// and tv_ic share the album action, and chat_ic and tv_chat share the chat action.
		holder.image.setOnClickListener(new OnClick(holder, list
				.get(position), position));
		holder.btnChat.setOnClickListener(new OnClick(holder, list
				.get(position), position));
		holder.btnPhotoAlbum.setOnClickListener(new OnClick(holder, list
				.get(position), position));
		holder.photo_ic.setOnClickListener(new OnClick(holder,
				list.get(position), position));
		holder.tv_ic.setOnClickListener(new OnClick(holder,
				list.get(position), position));
		holder.chat_ic.setOnClickListener(new OnClick(holder,
				list.get(position), position));
		holder.tv_chat.setOnClickListener(new OnClick(holder,
				list.get(position), position));
		// whetherDel and typeFlag are static fields on MyActivityLeftFragment. Every bound
		// row writes the same shared state, so the last row bound wins, and image clicks
		// read it back.
		if (isme) {
			holder.image_del.setVisibility(View.VISIBLE);
			MyActivityLeftFragment.whetherDel = true;
		} else {
			holder.image_del.setVisibility(View.GONE);
			MyActivityLeftFragment.whetherDel = false;
			MyActivityLeftFragment.typeFlag=0;
		}
		return convertView;
	}

	class Holder {
		ImageView image;
		TextView tvActivityName;
		TextView tvActivityTime;
		Button btnChat;
		Button btnPhotoAlbum;
		ImageView image_del;
		ImageView photo_ic;
		TextView tv_ic;
		ImageView chat_ic;
		TextView tv_chat;
	}

	class OnClick implements View.OnClickListener {
		private Holder holder;
		private MyActivityDataIngBean bean;
		private int position;

		public OnClick(Holder holder, MyActivityDataIngBean bean, int position) {
			this.holder = holder;
			this.bean = bean;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.image:
				// Details open only while the shared whetherDel flag is false, which the isme
				// branch of getView sets to true. The id is sent as a string extra.
				if (!MyActivityLeftFragment.whetherDel) {
					Intent intent = new Intent(context, ActivityParticularsActivity.class);
					intent.putExtra("id", bean.getId().toString());
					// When isFind is true, no isFind extra is put, so the receiver sees whatever
					// default it reads.
					if(!isFind){
						intent.putExtra("isFind", false);
					}
						context.startActivity(intent);
				}
				break;
			case R.id.photo_ic:
				photo();
				break;
			case R.id.tv_ic:
				photo();
				break;
			case R.id.chat_ic:
				// TextUtils.isEmpty already treats null as empty, so a null or empty im id starts
				// no chat.
				if (bean.getIm() != null && !TextUtils.isEmpty(bean.getIm())) {
					startGroupChat(bean.getIm(), bean.getImage());
				}
				break;
			case R.id.tv_chat:
				if (bean.getIm() != null && !TextUtils.isEmpty(bean.getIm())) {
					startGroupChat(bean.getIm(), bean.getImage());
				}
				break;
			}
		}

		/**
		 * GroupId is parsed with Long.valueOf, so "1234" becomes 1234L and a non-numeric id throws
		 * NumberFormatException. A null imgUrl is replaced by an empty string, so the imgUrl extra
		 * is never null.
		 */
		public void startGroupChat(String GroupId, String imgUrl) {
			String s = imgUrl;
			if (imgUrl == null) {
				s = "";
			}
			Intent intent = new Intent();
			long groupId = Long.valueOf(GroupId);
			intent.putExtra("fromGroup", true);
			intent.putExtra("groupID", groupId);
			intent.putExtra("imgUrl", s);
			intent.setClass(context, ChatActivity.class);
			context.startActivity(intent);
		}

		/**
		 * The id extra is passed as the bean's own id value, not as a string, and only when it is
		 * non-null.
		 */
		public void photo() {
			Log.d("zz", bean.getId() + ":");
			if (bean.getId() != null) {
				context.startActivity(new Intent(context,
						PhotoAlbumFragmentActivity.class).putExtra("id", bean
						.getId()));
			}
		}

	}

	/**
	 * Relative delete path posted through AsyncHttpRequest.
	 */
	String url = "?s=/App/act/del.html";

	/**
	 * Unlike praise in the member adapter, id and type are checked separately, so either one can
	 * be sent without the other.
	 */
	public void delActivity(String id, String type, final int position) {
		RequestParams params = new RequestParams();
		if (id != null) {
			params.put("id", id);
		}
		if (type != null) {
			params.put("type", type);
		}

		final AsyncHttpRequest client = new AsyncHttpRequest(context);
		client.showProgressDialog();
		client.setCookie();
		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				client.closeProgressDialog();

				try {
					if (HttpRequestResult.isError(arg2)) {
						HttpRequestResult.parseError(context, arg2);
					} else {
						// The row is removed by the position captured when the call was made. An
						// index that is out of range throws, and the catch below turns that into
						// the server_error toast.
						list.remove(position);
						handler.sendMessage(Message.obtain());

					}
				} catch (Exception e) {
					CommonUtils.showToast(context,
							context.getString(R.string.server_error));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable error) {
				client.closeProgressDialog();
				HttpRequestResult.onError(context, statusCode, response, error);
			}

		});
	}

}
