/*
 * Lists album uploads by time: each row shows an upload time and a GridView sized to hold all of
 * that upload's images in one row. The nested ImageAdapter fills each grid with image cells that
 * load from the server through Glide. Each row bind builds a fresh ImageAdapter for its own
 * images.
 */
package com.cydelor.childtravel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydelor.childtravel.R;
import com.cydelor.childtravel.bean.ImageBean;
import com.cydelor.childtravel.bean.PhotoAlbumDataNewBean;
import com.cydelor.childtravel.http.HttpRequestAddress;

import java.util.ArrayList;

/** The album's newest uploads: a row per upload time with a one-row grid of its images. */
public class PhotoAlbumGridViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PhotoAlbumDataNewBean> list;
	private LayoutInflater layoutInflater;

	public PhotoAlbumGridViewAdapter(Context context, ArrayList<PhotoAlbumDataNewBean> list) {
		this.context = context;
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
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.photo_album_gridview_item, parent, false);
		}
		PhotoAlbumDataNewBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_photo_up_time)).setText(bean.getTime());
		GridView gridView = (GridView) convertView.findViewById(R.id.gridv_photo_up);
		// One column of 100 dp per image, all in one row.
		float density = context.getResources().getDisplayMetrics().density;
		int size = bean.getImage().size();
		// The grid width allows 104 dp per image, 4 dp more than each 100 dp column: 3 images at
		// density 2 give a 624 px grid with 200 px columns.
		gridView.setLayoutParams(new LinearLayout.LayoutParams((int) (size * 104 * density),
				LinearLayout.LayoutParams.MATCH_PARENT));
		gridView.setColumnWidth((int) (100 * density));
		gridView.setStretchMode(GridView.NO_STRETCH);
		// As many columns as images keeps them all in a single row; an upload with no images gives
		// a zero-width grid.
		gridView.setNumColumns(size);
		gridView.setAdapter(new ImageAdapter(context, bean.getImage()));
		return convertView;
	}

	/** One image cell per picture, also used by the album's page of all images. */
	public static class ImageAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<ImageBean> images;

		public ImageAdapter(Context context, ArrayList<ImageBean> images) {
			this.context = context;
			this.images = images;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.image_view_item, parent, false);
			}
			// Each image loads from PIC_ADDRESS plus its image path, with default_map shown until
			// it arrives.
			Glide.with(context).load(HttpRequestAddress.PIC_ADDRESS + images.get(position).getImage())
					.placeholder(R.drawable.default_map)
					.into((ImageView) convertView.findViewById(R.id.imageView));
			return convertView;
		}
	}
}
