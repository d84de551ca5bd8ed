/*
 * Shows a list of ImageBean in a GridView through PhotoAlbumGridViewAdapter.ImageAdapter. The list
 * arrives through the constructor and is read each time onCreateView builds the view.
 */
package com.cydelor.childtravel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cydelor.childtravel.R;
import com.cydelor.childtravel.adapter.PhotoAlbumGridViewAdapter;
import com.cydelor.childtravel.bean.ImageBean;

import java.util.ArrayList;

/**
 * 相册右边Fragment: every image of the album in a grid. A null list shows nothing.
 */
public class PhotoAlbumRightFragment extends Fragment {
	/**
	 * Package-private and not copied, so later changes to the caller's list reach the grid the
	 * next time the view is built; the list is not saved in any Bundle.
	 */
	ArrayList<ImageBean> total = null;

	public PhotoAlbumRightFragment(ArrayList<ImageBean> total) {
		this.total = total;
	}

	/**
	 * For the system, which makes the fragment again this way after a rotation or a restore; the
	 * list is then null.
	 */
	public PhotoAlbumRightFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null root ignores the layout parameters on the layout's root element;
		// the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_photo_album_gather, null);
		if (total != null) {
			((GridView) view.findViewById(R.id.gridv_photo_gather))
					.setAdapter(new PhotoAlbumGridViewAdapter.ImageAdapter(getActivity(), total));
		}
		return view;
	}
}
