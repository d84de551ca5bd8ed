/*
 * Shows the friend list with each friend's latest chat message and its time. getFriend fetches the
 * friends using the session cookie. On success it stores them in bean and friendList and calls
 * initConvListAdapter. That method loads the local conversation list from JMessageClient and
 * matches each friend's mobile number to a conversation's target id. It copies the matching
 * conversation's latest text and formatted time onto the friend, then builds a new adapter.
 * onResume repeats both steps once an adapter exists.
 */
package com.cydelor.childtravel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;

import com.alibaba.fastjson.JSON;
import com.cydelor.childtravel.R;
import com.cydelor.childtravel.adapter.FriendChatAdapter;
import com.cydelor.childtravel.bean.MyFriendBean;
import com.cydelor.childtravel.bean.MyFriendDataBean;
import com.cydelor.childtravel.http.AsyncHttpRequest;
import com.cydelor.childtravel.http.HttpRequestResult;
import com.cydelor.childtravel.utils.CommonUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import io.jchat.android.tools.SortConvList;
import io.jchat.android.tools.TimeFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;

public class FriendChatFragment extends Fragment {
	View view = null;
	ListView listView;
	private List<Conversation> mDatas;
	FriendChatAdapter adapter;
	MyFriendBean bean = null;
	ArrayList<MyFriendDataBean> friendList = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_friend_chat, null);
		initView();
		return view;
	}

	@Override
	public void onResume() {
		// adapter is set only after a successful fetch, so the first resume does not repeat work
		// that initView has already started.
		if(adapter != null){
			initConvListAdapter();
			getFriend();
		}
		super.onResume();
	}
	
	public void initView(){
		listView = (ListView) view.findViewById(R.id.listview_friend_chat);
		listView.setDivider(null);
		initConvListAdapter();
		getFriend();
	}
	/**
	 * 	  初始化会话列表适配器
	 */
	private void initConvListAdapter() {
		// The result may be null, which the inner loop guards against.
		mDatas = JMessageClient.getConversationList();
		// Before the first reply bean is null, so this call only loads and sorts the conversations
		// and builds no adapter.
		if(bean != null){
		for(int i=0;i<friendList.size();i++){
			for(int j=0;mDatas != null && j<mDatas.size();j++){
				// Friends are matched by mobile number against the conversation target id. A
				// friend with no matching conversation keeps the message and time it was parsed
				// with.
				if(friendList.get(i).getMobile().equals(mDatas.get(j).getTargetId())){
					
				friendList.get(i).setMessage(mDatas.get(j).getLatestText());
				TimeFormat timeFormat = new TimeFormat(getActivity(),mDatas.get(j).getLastMsgDate());
				
				friendList.get(i).setTime(timeFormat.getDetailTime());
				}
			}
		}
			adapter = new FriendChatAdapter(getActivity(),friendList);
			listView.setAdapter(adapter);
			for(int i=0;i<friendList.size();i++){
				Log.d("zz", "再次打印我的好友="+friendList.get(i).getNickname());
			}
		}
		// The sort reorders only mDatas, after the matching is done; friendList keeps its order.
		if (mDatas != null && mDatas.size() > 1) {
			Collections.sort(mDatas, new SortConvList());
		}
	}
	// 获取好友列表
		public void getFriend() {
			AsyncHttpRequest client = new AsyncHttpRequest(getActivity());
			client.setCookie();
			client.get("?s=/App/User/myFriends.html", new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseStr) {
					try {
						HttpRequestResult.isLogin(getActivity(), responseStr);
						if(HttpRequestResult.isError(responseStr)){
							HttpRequestResult.parseError(getActivity(), responseStr);
						}else{
							bean = JSON.parseObject(responseStr, MyFriendBean.class);
							for(int i=0;i<bean.getData().size();i++){
								Log.d("zz", "我的好友="+bean.getData().get(i).getNickname());
							}
							if(bean.getData() !=null)
								friendList = bean.getData();
							// An empty friend list empties the shown list too.
							initConvListAdapter();
						}
					} catch (Exception e) {
						// The reply can arrive after the fragment is detached. getString and
						// getActivity need it attached, so the toast is shown only while it is
						// added.
						if(isAdded())
							CommonUtils.showToast(getActivity(), getString(R.string.server_error));
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseStr, Throwable throwable) {
					HttpRequestResult.onError(getActivity(), statusCode, responseStr, throwable);
				}
			});
		}
		
}
