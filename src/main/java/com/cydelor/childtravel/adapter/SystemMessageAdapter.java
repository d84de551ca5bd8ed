/*
 * Feeds a list of system-message records into an Android list view and builds one row per record.
 * Each row's visible sections, background and button label depend on the record's type and status.
 * The row's three buttons share one click handler bound to that row's record, which picks an
 * action by button id: reply to an application, apply for an activity, send a friend request by
 * mobile number, or open the activity details screen. Every network call shows a progress dialog
 * and sets the cookie before sending, and closes the dialog in both callbacks. After a reply is
 * sent, getSystemMessage reloads the list from the server, swaps it in and calls
 * notifyDataSetChanged, so getView rebuilds the rows from the new records.
 */
package com.cydelor.childtravel.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cydelor.childtravel.ActivityParticularsActivity;
import com.cydelor.childtravel.R;
import com.cydelor.childtravel.bean.StatusBean;
import com.cydelor.childtravel.bean.SystemMessageBean;
import com.cydelor.childtravel.bean.SystemMessageDataBean;
import com.cydelor.childtravel.http.AsyncHttpRequest;
import com.cydelor.childtravel.http.HttpRequestResult;
import com.cydelor.childtravel.utils.CommonUtils;
import com.cydelor.childtravel.utils.GlideCircleTransform;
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

/**
 * Row adapter for system messages; it also owns the network calls that the row buttons trigger.
 */
public class SystemMessageAdapter extends BaseAdapter {
	/**
	 * Starts as the caller's list; getSystemMessage replaces this reference with the server's
	 * data, and the caller's list is not read after that.
	 */
	private ArrayList<SystemMessageDataBean> list;
	/**
	 * Used for inflating, string lookups, launching screens, and as the owner of progress dialogs
	 * and toasts.
	 */
	private Activity context;
	private LayoutInflater inflater;
	/**
	 * Created once from the activity, so Glide ties every avatar load to that activity's
	 * lifecycle.
	 */
	private RequestManager glideRequest;
	/**
	 * Reassigned on each getView call; only the call in progress reads it.
	 */
	Holder holder = null;

	public SystemMessageAdapter(Activity context, ArrayList<SystemMessageDataBean> list) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.glideRequest = Glide.with(context);
	}

	/**
	 * Reflects whichever list is current, so the count changes after a reload.
	 */
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The id is just the position, so ids are not stable across a reload.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a new row on every call rather than reusing arg1, so each section starts in the
	 * layout's default state. The switch below then only hides what the record's type and status
	 * do not need.
	 */
	public View getView(int position, View arg1, ViewGroup arg2) {
		int type = list.get(position).getType();
		int status = list.get(position).getStatus();
		Log.d("zz", type + ":" + status);
		holder = new Holder();
		View convertView = inflater.inflate(R.layout.system_message_friend_request_item, arg2, false);
		holder.linear_background = (LinearLayout) convertView.findViewById(R.id.linear_background);
		holder.img_ic = (ImageView) convertView.findViewById(R.id.img_ic);
		holder.img_sex_ic = (ImageView) convertView.findViewById(R.id.img_sex_ic);
		holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
		holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		holder.linear_address = (LinearLayout) convertView.findViewById(R.id.linear_address);
		holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
		holder.linear_baby_info = (LinearLayout) convertView.findViewById(R.id.linear_baby_info);
		holder.tv_baby_sex = (TextView) convertView.findViewById(R.id.tv_baby_sex);
		holder.tv_baby_age = (TextView) convertView.findViewById(R.id.tv_baby_age);
		holder.linear_apply_activity = (LinearLayout) convertView.findViewById(R.id.linear_apply_activity);
		holder.linear_apply_friend = (LinearLayout) convertView.findViewById(R.id.linear_apply_friend);
		holder.linear_refuse = (LinearLayout) convertView.findViewById(R.id.linear_refuse);
		holder.linear_pass = (LinearLayout) convertView.findViewById(R.id.linear_pass);
		holder.tvRefuse = (TextView) convertView.findViewById(R.id.tvRefuse);
		holder.tvPass = (TextView) convertView.findViewById(R.id.tvPass);
		holder.linear_btn = (LinearLayout) convertView.findViewById(R.id.linear_btn);
		holder.btn_agree = (Button) convertView.findViewById(R.id.btn_agree);
		holder.btn_refuse = (Button) convertView.findViewById(R.id.btn_refuse);
		holder.btn = (Button) convertView.findViewById(R.id.btn);
		// Each button gets its own listener holding this position's record, so a click acts on the
		// record the row was built from.
		holder.btn.setOnClickListener(new onclick(list.get(position)));
		holder.btn_agree.setOnClickListener(new onclick(list.get(position)));
		holder.btn_refuse.setOnClickListener(new onclick(list.get(position)));
		// 按消息类型和状态显示或隐藏各部分
		switch (type) {
		// For type 1 the status picks the layout. Status 0 keeps the address, baby info and
		// agree/refuse buttons. Status 1 shows the passed section on the activity background.
		// Status 2 shows the refused section on the refusal background.
		case 1:
			switch (status) {
			case 0:
				holder.linear_apply_friend.setVisibility(View.GONE);
				holder.linear_refuse.setVisibility(View.GONE);
				holder.linear_pass.setVisibility(View.GONE);
				holder.linear_refuse.setVisibility(View.GONE);
				holder.btn.setVisibility(View.GONE);
				Log.d("zz", "type=1status=0");
				break;

			case 1:
				holder.linear_address.setVisibility(View.GONE);
				holder.linear_apply_activity.setVisibility(View.GONE);
				holder.linear_apply_friend.setVisibility(View.GONE);
				holder.linear_refuse.setVisibility(View.GONE);
				holder.linear_baby_info.setVisibility(View.GONE);
				holder.linear_btn.setVisibility(View.GONE);
				holder.linear_background.setBackgroundResource(R.drawable.system_message_activity_shape);
				holder.btn.setText(context.getString(R.string.find_activity));
				holder.tvPass.setText(context.getString(R.string.his_aply));
				Log.d("zz", "type=1status=1");
				break;
			case 2:
				holder.linear_address.setVisibility(View.GONE);
				holder.linear_apply_activity.setVisibility(View.GONE);
				holder.linear_apply_friend.setVisibility(View.GONE);
				holder.linear_pass.setVisibility(View.GONE);
				holder.linear_btn.setVisibility(View.GONE);
				// INVISIBLE hides the button but keeps its layout space, unlike GONE.
				holder.btn.setVisibility(View.INVISIBLE);
				holder.linear_baby_info.setVisibility(View.GONE);
				holder.linear_background.setBackgroundResource(R.drawable.system_message_refuset_apply_shape);
				holder.tvRefuse.setText(context.getString(R.string.his_aply));
				Log.d("zz", "type=1status=2");
				break;
			// An unknown status hides every section and button and sets a black background.
			default:
				holder.img_ic.setVisibility(View.GONE);
				holder.img_sex_ic.setVisibility(View.GONE);
				holder.tv_age.setVisibility(View.GONE);
				holder.tv_name.setVisibility(View.GONE);
				holder.linear_address.setVisibility(View.GONE);
				holder.tv_address.setVisibility(View.GONE);
				holder.linear_baby_info.setVisibility(View.GONE);
				holder.tv_baby_sex.setVisibility(View.GONE);
				holder.tv_baby_age.setVisibility(View.GONE);
				holder.linear_apply_activity.setVisibility(View.GONE);
				holder.linear_apply_friend.setVisibility(View.GONE);
				holder.linear_refuse.setVisibility(View.GONE);
				holder.linear_pass.setVisibility(View.GONE);
				holder.linear_btn.setVisibility(View.GONE);
				holder.btn_agree.setVisibility(View.GONE);
				holder.btn_refuse.setVisibility(View.GONE);
				holder.btn.setVisibility(View.GONE);
				holder.linear_background.setBackgroundResource(R.color.black);
				break;
			}
			break;
		// Type 2 uses the same layout as type 1 with status 1, but leaves tvPass with its layout
		// text.
		case 2:
			holder.linear_address.setVisibility(View.GONE);
			holder.linear_apply_activity.setVisibility(View.GONE);
			holder.linear_apply_friend.setVisibility(View.GONE);
			holder.linear_refuse.setVisibility(View.GONE);
			holder.linear_baby_info.setVisibility(View.GONE);
			holder.linear_btn.setVisibility(View.GONE);
			holder.linear_background.setBackgroundResource(R.drawable.system_message_activity_shape);
			holder.btn.setText(context.getString(R.string.find_activity));
			Log.d("zz", "type=2");
			break;
		// Type 3 shows the refused layout with the button labelled again_apply; clicking that
		// button calls applyForActivity.
		case 3:
			holder.linear_address.setVisibility(View.GONE);
			holder.linear_apply_activity.setVisibility(View.GONE);
			holder.linear_apply_friend.setVisibility(View.GONE);
			holder.linear_pass.setVisibility(View.GONE);
			holder.linear_btn.setVisibility(View.GONE);
			holder.linear_background.setBackgroundResource(R.drawable.system_message_refuset_apply_shape);
			holder.btn.setText(context.getString(R.string.again_apply));
			Log.d("zz", "type=3");
			break;
		// Type 4 also branches on status. Only status 0 leaves linear_btn visible, and its
		// agree/refuse buttons are what trigger disposeApply.
		case 4:
			switch (status) {
			case 0:
				holder.linear_apply_activity.setVisibility(View.GONE);
				holder.linear_refuse.setVisibility(View.GONE);
				holder.linear_pass.setVisibility(View.GONE);
				holder.linear_refuse.setVisibility(View.GONE);
				holder.btn.setVisibility(View.GONE);
				holder.tvPass.setText(context.getString(R.string.his_aply));
				Log.d("zz", "type=4status=0");
				break;

			case 1:
				holder.linear_address.setVisibility(View.GONE);
				holder.linear_apply_activity.setVisibility(View.GONE);
				holder.linear_apply_friend.setVisibility(View.GONE);
				holder.linear_refuse.setVisibility(View.GONE);
				holder.linear_btn.setVisibility(View.GONE);
				holder.btn.setVisibility(View.GONE);
				holder.linear_baby_info.setVisibility(View.GONE);
				holder.linear_refuse.setVisibility(View.GONE);
				holder.linear_background.setBackgroundResource(R.drawable.system_message_activity_shape);
				Log.d("zz", "type=4status=1");
				break;
			case 2:
				holder.linear_address.setVisibility(View.GONE);
				holder.linear_apply_activity.setVisibility(View.GONE);
				holder.linear_pass.setVisibility(View.GONE);
				holder.linear_background.setBackgroundResource(R.drawable.system_message_refuset_apply_shape);
				holder.tvRefuse.setText(context.getString(R.string.his_aply));
				holder.linear_btn.setVisibility(View.GONE);
				holder.btn.setVisibility(View.INVISIBLE);
				Log.d("zz", "type=4status=2");
				break;
			default:
				holder.img_ic.setVisibility(View.GONE);
				holder.img_sex_ic.setVisibility(View.GONE);
				holder.tv_age.setVisibility(View.GONE);
				holder.tv_name.setVisibility(View.GONE);
				holder.linear_address.setVisibility(View.GONE);
				holder.tv_address.setVisibility(View.GONE);
				holder.linear_baby_info.setVisibility(View.GONE);
				holder.tv_baby_sex.setVisibility(View.GONE);
				holder.tv_baby_age.setVisibility(View.GONE);
				holder.linear_apply_activity.setVisibility(View.GONE);
				holder.linear_apply_friend.setVisibility(View.GONE);
				holder.linear_refuse.setVisibility(View.GONE);
				holder.linear_pass.setVisibility(View.GONE);
				holder.linear_btn.setVisibility(View.GONE);
				holder.btn_agree.setVisibility(View.GONE);
				holder.btn_refuse.setVisibility(View.GONE);
				holder.btn.setVisibility(View.GONE);
				holder.linear_background.setBackgroundResource(R.color.black);
				break;
			}

			break;
		// Type 5 keeps the passed and friend sections with the activity background; its main
		// button is removed.
		case 5:
			holder.linear_address.setVisibility(View.GONE);
			holder.linear_apply_activity.setVisibility(View.GONE);
			holder.linear_refuse.setVisibility(View.GONE);
			holder.linear_btn.setVisibility(View.GONE);
			holder.btn.setVisibility(View.GONE);
			holder.linear_baby_info.setVisibility(View.GONE);
			holder.linear_refuse.setVisibility(View.GONE);
			holder.linear_background.setBackgroundResource(R.drawable.system_message_activity_shape);
			Log.d("zz", "type=5");
			break;
		// Type 6 looks like type 3, but its button sends a friend request by mobile number instead
		// of applying for an activity.
		case 6:
			holder.linear_address.setVisibility(View.GONE);
			holder.linear_apply_activity.setVisibility(View.GONE);
			holder.linear_apply_friend.setVisibility(View.GONE);
			holder.linear_pass.setVisibility(View.GONE);
			holder.linear_btn.setVisibility(View.GONE);
			holder.linear_background.setBackgroundResource(R.drawable.system_message_refuset_apply_shape);
			holder.btn.setText(context.getString(R.string.again_apply));
			Log.d("zz", "type=6");
			break;

		// Any other type hides nothing, so every section shows its layout defaults.
		default:
			break;
		}
		// The avatar URL is PIC_ADDRESS with the record's image path appended.
		Log.d("zz", HttpRequestAddress.PIC_ADDRESS + list.get(position).getImage());
		// Records with a null or empty image keep the layout's default avatar.
		if (list.get(position).getImage() != null && !TextUtils.isEmpty(list.get(position).getImage())) {
			final ImageView imageView = holder.img_ic;
			// Loads the image as a bitmap, crops it to a circle, caches it on disk, and sizes the
			// target at 200 by 200. The placeholder shows until onResourceReady sets the bitmap on
			// the captured ImageView.
			glideRequest.load(HttpRequestAddress.PIC_ADDRESS + list.get(position).getImage()).asBitmap().placeholder(R.drawable.default_display_80).transform(new GlideCircleTransform(context)).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>(200, 200) {
				@Override
				public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
					imageView.setImageBitmap(bitmap);
				}
			});
		}
		// Sex 0 picks the man icon and 1 the woman icon; any other value leaves the icon
		// background unchanged.
		if (list.get(position).getSex() != null) {
			switch (list.get(position).getSex()) {
			case 0:
				holder.img_sex_ic.setBackgroundResource(R.drawable.system_message_man);
				break;
			case 1:
				holder.img_sex_ic.setBackgroundResource(R.drawable.system_message_woman);
				break;
			}
		}
		// tv_age gets the left_brackets string followed by the baby age. For example, an age of 3
		// becomes that string plus "3".
		if (list.get(position).getBabyAge() != null) {
			holder.tv_age.setText(context.getString(R.string.left_brackets) + list.get(position).getBabyAge().toString());
		}
		if (list.get(position).getNickname() != null && !TextUtils.isEmpty(list.get(position).getNickname())) {
			holder.tv_name.setText(list.get(position).getNickname());
		}
		if (list.get(position).getDestination() != null && !TextUtils.isEmpty(list.get(position).getDestination())) {
			holder.tv_address.setText(list.get(position).getDestination());
		}
		// The same baby age text is also placed in tv_baby_age.
		if (list.get(position).getBabyAge() != null) {
			holder.tv_baby_age.setText(context.getString(R.string.left_brackets) + list.get(position).getBabyAge());
		}
		// Baby sex 0 shows the man string and 1 the woman string; other values leave the layout
		// text.
		if (list.get(position).getBabySex() != null) {
			switch (list.get(position).getBabySex()) {
			case 0:
				holder.tv_baby_sex.setText(context.getString(R.string.man));
				break;
			case 1:
				holder.tv_baby_sex.setText(context.getString(R.string.woman));
				break;
			}
		}
		return convertView;
	}

	/**
	 * Plain view references for one row; it is not stored as a view tag, because each row is newly
	 * inflated.
	 */
	public class Holder {
		LinearLayout linear_background, linear_address, linear_baby_info, linear_apply_activity, linear_apply_friend, linear_refuse, linear_pass, linear_btn;
		ImageView img_ic, img_sex_ic;
		TextView tv_name, tv_age, tv_address, tv_baby_sex, tv_baby_age, tvRefuse, tvPass;
		Button btn, btn_agree, btn_refuse;
	}

	/**
	 * One instance per button per row, holding the record whose actions it performs.
	 */
	private class onclick implements View.OnClickListener {
		SystemMessageDataBean bean;

		public onclick(SystemMessageDataBean bean) {
			this.bean = bean;
		}

		@Override
		public void onClick(View arg1) {
			// The same class serves all three buttons, so the clicked view's id decides the
			// action.
			switch (arg1.getId()) {
			case R.id.btn:
				// Type 3 applies for the record's activity, and does nothing when the activity id
				// is null.
				if (bean.getType().intValue() == 3) {

					if (bean.getActId() != null)
						applyForActivity(bean.getActId());

				} else if (bean.getType().intValue() == 6) {
					// 找好友
					if (bean.getMobile() != null) {
						// Type 6 sends a friend request to the record's mobile number, and only
						// when that number is present.
						addFriend(context, bean.getMobile());
					}
				} else {
					Log.d("zz", bean.getActId().toString());
					// Any other type opens the activity details screen, passing the activity id as
					// a string and isFind set to false.
					context.startActivity(new Intent(context, ActivityParticularsActivity.class).putExtra("id", bean.getActId().toString()).putExtra("isFind", false));
				}
				break;
			// Agree sends status "1" and refuse sends "2". The null check is on the activity id,
			// but the value sent is the message id, trimmed.
			case R.id.btn_agree:
				// 同意
				if (bean.getActId() != null)
					disposeApply("1", bean.getId().toString().trim());
				break;
			case R.id.btn_refuse:
				// 拒绝
				if (bean.getActId() != null)
					disposeApply("2", bean.getId().toString().trim());
				break;
			}
		}
	}

	/**
	 * Posts the decision for one message, then reloads the whole list in every callback so the
	 * rows show the server's new state.
	 */
	private void disposeApply(String status, String messageId) {
		RequestParams params = new RequestParams();
		params.put("status", status);
		params.put("messageId", messageId);
		final AsyncHttpRequest client = new AsyncHttpRequest(context);
		client.showProgressDialog();
		client.setCookie();
		client.post("?s=/App/SystemMessage/reply.html", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				client.closeProgressDialog();

				try {
					// On an error response, the error is parsed and shown, and the list is still
					// reloaded.
					if (HttpRequestResult.isError(arg2)) {
						HttpRequestResult.parseError(context, arg2);
						HttpRequestResult.showMessage(context, arg2);
						getSystemMessage();
						return;
					}
					getSystemMessage();
				} catch (Exception e) {
					CommonUtils.showToast(context, context.getString(R.string.server_error));
					getSystemMessage();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				client.closeProgressDialog();
				// Transport failures go to the shared error handler before the reload.
				HttpRequestResult.onError(context, arg0, arg2, arg3);
				getSystemMessage();
			}
		});

	}

	/**
	 * 获取系统消息
	 */
	public void getSystemMessage() {
		// Fetches the full message list and replaces the adapter's data only when the response
		// parses and carries data.
		final AsyncHttpRequest client = new AsyncHttpRequest(context);
		client.showProgressDialog();
		client.setCookie();
		client.get("?s=/App/SystemMessage/lists.html", new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				client.closeProgressDialog();

				try {
					// An error response leaves the current list unchanged.
					if (HttpRequestResult.isError(arg2)) {
						HttpRequestResult.parseError(context, arg2);
						return;
					}
					// The body is parsed into SystemMessageBean. If its data is null, the current
					// rows stay as they are.
					SystemMessageBean bean = JSON.parseObject(arg2, SystemMessageBean.class);
					if (bean.getData() == null)
						return;
					// The adapter swaps in the new list reference first, then calls
					// notifyDataSetChanged so the list view calls getCount and getView again.
					list = bean.getData();
					notifyDataSetChanged();
				} catch (Exception e) {
					// Any exception while parsing only shows a toast and leaves the current list.
					CommonUtils.showToast(context, context.getString(R.string.server_error));
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				client.closeProgressDialog();
				HttpRequestResult.onError(context, arg0, arg2, arg3);
			}
		});
	}

	/**
	 * 申请活动
	 * 
	 * @param id
	 *            活动id
	 */
	public void applyForActivity(String id) {

		// Reads the stored value under the key given by the im string resource.
		String im = CommonUtils.getSharedPreferences(context, context.getString(R.string.im));
		RequestParams params = new RequestParams();
		// actId is added only for a non-empty id, and im only when it is non-empty. With an empty
		// id the request is posted with no parameters.
		if (id != null && !TextUtils.isEmpty(id)) {
			if (im != null && !TextUtils.isEmpty(im))
				params.put("im", im);
			params.put("actId", id);
			Log.d("zz", im + ":" + id);
		}
		final AsyncHttpRequest client = new AsyncHttpRequest(context);
		client.showProgressDialog();
		client.setCookie();
		client.post("?s=/App/SystemMessage/apply.html", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				client.closeProgressDialog();
				if (HttpRequestResult.isError(arg2)) {
					HttpRequestResult.parseError(context, arg2);
					return;
				}
				// The response is parsed as StatusBean, and its message is shown as a toast only
				// when it is non-empty.
				StatusBean bean = JSON.parseObject(arg2, StatusBean.class);
				if (TextUtils.isEmpty(bean.getMessage()))
					return;
				CommonUtils.showToast(context, bean.getMessage());
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				client.closeProgressDialog();
				HttpRequestResult.onError(context, arg0, arg2, arg3);
			}
		});
	}

	/**
	 * 添加对方为好友
	 * 
	 * @param teUser
	 *            手机号
	 */
	public void addFriend(final Activity context, String teUser) {
		// A blank or whitespace-only number returns before any request is made.
		if (TextUtils.isEmpty(teUser.trim()))
			return;
		RequestParams params = new RequestParams();
		// The number is posted as given; the trim above is only used for the emptiness check.
		params.put("mobile", teUser);
		final AsyncHttpRequest client = new AsyncHttpRequest(context);
		client.showProgressDialog();
		client.setCookie();
		client.post("?s=/App/User/telApplyFriend.html", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				client.closeProgressDialog();
				// A successful response only closes the dialog; nothing is shown and the list is
				// not reloaded.
				try {
					if (HttpRequestResult.isError(arg2)) {
						HttpRequestResult.parseError(context, arg2);
						return;
					}
				} catch (Exception e) {
					// A failure while checking the response shows the server-error toast.
					CommonUtils.showToast(context, context.getString(R.string.server_error));
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				client.closeProgressDialog();
				// Transport failures are passed to the shared error handler with their status
				// code, body and cause.
				HttpRequestResult.onError(context, arg0, arg2, arg3);
			}
		});
	}
}
