/*
 * Lists the activities of the user's friends. onCreateView inflates the layout, and initview
 * attaches the row click listener and starts getFriend. getFriend requests the list with the
 * session cookie while a progress dialog shows. On success the reply is checked for an error
 * payload; otherwise it is parsed into bean and its data goes to the adapter. Tapping a row opens
 * the details screen with that row's id, read from the same bean the request filled.
 */
package com.cydelor.childtravel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.cydelor.childtravel.ActivityParticularsActivity;
import com.cydelor.childtravel.R;
import com.cydelor.childtravel.adapter.FragmentFriendActivityAdapter;
import com.cydelor.childtravel.bean.FriendActivityListBean;
import com.cydelor.childtravel.http.AsyncHttpRequest;
import com.cydelor.childtravel.http.HttpRequestResult;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class FriendActivityFragment extends Fragment {
	View view = null;
	ListView listView;
	FriendActivityListBean bean;
	FragmentFriendActivityAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_friend_activity, null);
		initview();
		return view;
	}
	
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// The row position indexes bean's data list directly, which works because the adapter
			// is built from that same list. A row whose id is null opens nothing.
			if(bean.getData().get(position).getId() !=null){
				startActivity(new Intent(getActivity(),ActivityParticularsActivity.class)
				.putExtra("id", bean.getData().get(position).getId()));
			}
			
		}
	};

	public void initview(){
		listView = (ListView) view.findViewById(R.id.listview_friend_friend_list);
		listView.setOnItemClickListener(clickListener);
		getFriend();
	}

	public void getFriend() {
		final AsyncHttpRequest client = new AsyncHttpRequest(getActivity());
		client.showProgressDialog();
		client.setCookie();
		client.get("?s=/App/Act/friendAct.html", new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseStr) {
				
				// On both success and failure the progress dialog is closed before the reply is
				// handled.
				client.closeProgressDialog();
				if(HttpRequestResult.isError(responseStr)){
					HttpRequestResult.parseError(getActivity(), responseStr);
				}else{
					// bean is kept in a field so the click listener can look up ids later.
					bean = JSON.parseObject(responseStr, FriendActivityListBean.class);
					// A missing data list leaves the list without rows.
					if (bean.getData() == null)
						return;
					adapter = new FragmentFriendActivityAdapter(getActivity(), bean.getData());
					listView.setAdapter(adapter);
			}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseStr, Throwable throwable) {
				client.closeProgressDialog();
				HttpRequestResult.onError(getActivity(), statusCode, responseStr, throwable);
			}

		});
	}
}
