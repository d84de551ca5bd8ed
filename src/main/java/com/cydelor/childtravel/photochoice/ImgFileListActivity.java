/*
 * onCreate fills folders from the MediaStore, falls back to walking the public Pictures and DCIM
 * directories when that yields nothing, and then shows the folder list. Picking a folder swaps the
 * content view to a grid for that folder, and the left button or back swaps it back. The folders
 * map, the chosen list and the showingImgs flag are shared by both views, and onBackPressed uses
 * the flag to decide between returning to the list and leaving the screen.
 */
package com.cydelor.childtravel.photochoice;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydelor.childtravel.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 本地图片选择: 先列出有图片的文件夹, 点一个文件夹后在同一界面显示其图片(可多选),
 * 确定后以 "files" 返回所选图片的绝对路径
 */
public class ImgFileListActivity extends Activity {

	// 文件夹路径 -> 其中的图片路径
	private LinkedHashMap<String, ArrayList<String>> folders = new LinkedHashMap<String, ArrayList<String>>();
	/**
	 * Paths picked in the folder currently shown; it is emptied each time a folder is opened, so a
	 * result only ever holds images from one folder.
	 */
	private ArrayList<String> chosen = new ArrayList<String>();
	/**
	 * True while the image grid is shown; onBackPressed reads it to go back to the folder list
	 * instead of closing.
	 */
	private boolean showingImgs = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the DATA column, the file path, is requested; with no selection or order given,
		// folders and images follow the order the provider returns, and the LinkedHashMap keeps
		// folders in the order they were first seen.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Each path is grouped under its parent directory, so /a/b/c.jpg goes into the
				// list for /a/b.
				addImg(new File(cursor.getString(0)));
			}
			cursor.close();
		}
		// The directory walk runs only when the provider gave no images at all, so its results
		// never mix with provider results.
		if (folders.isEmpty()) {
			scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
			scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		}
		showFolders();
	}

	private void scan(File dir) {
		// listFiles returns null for a missing or unreadable directory, which ends this branch
		// without error.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Lower-casing first lets names such as IMG.JPG and photo.Png match; other formats
			// such as gif are skipped.
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				// Recurses into every subdirectory, so the whole tree under Pictures or DCIM is
				// walked.
				scan(f);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				addImg(f);
			}
		}
	}

	private void addImg(File f) {
		String folder = f.getParent();
		// A folder's list is created with its first image, so every list in folders has at least
		// one entry; showFolders relies on that when it loads imgs.get(0) as the thumbnail.
		if (!folders.containsKey(folder)) {
			folders.put(folder, new ArrayList<String>());
		}
		folders.get(folder).add(f.getAbsolutePath());
	}

	private void showFolders() {
		showingImgs = false;
		// Each switch calls setContentView again, so every listener has to be set anew afterwards,
		// because views from the other layout are gone.
		setContentView(R.layout.imgfilelist);
		findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A snapshot of the keys in insertion order, so a list position maps to one folder path.
		final ArrayList<String> names = new ArrayList<String>(folders.keySet());
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.imgfileadapter, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when one is offered and inflates a new one only otherwise.
				View v = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.imgfileadapter, parent, false);
				// The row shows the last segment of the folder path and the image count, for
				// example 12 for a folder holding twelve paths, with the first image loaded by
				// Glide as the thumbnail.
				ArrayList<String> imgs = folders.get(names.get(position));
				((TextView) v.findViewById(R.id.filename_textview)).setText(new File(names.get(position)).getName());
				((TextView) v.findViewById(R.id.filecount_textview)).setText(String.valueOf(imgs.size()));
				Glide.with(ImgFileListActivity.this).load(new File(imgs.get(0))).into((ImageView) v.findViewById(R.id.filephoto_imgview));
				return v;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showImgs(names.get(position));
			}
		});
	}

	private void showImgs(String folder) {
		showingImgs = true;
		// Emptied on entry so that choices from a folder opened earlier do not carry over.
		chosen.clear();
		setContentView(R.layout.photogrally);
		((TextView) findViewById(R.id.tvTitle)).setText(new File(folder).getName());
		findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFolders();
			}
		});
		// This is the list held in folders itself, not a copy.
		final ArrayList<String> imgs = folders.get(folder);
		GridView gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setAdapter(new ArrayAdapter<String>(this, R.layout.imgsitem, imgs) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The checkbox state is set from chosen on every bind, because a recycled cell may
				// still show the check of another image.
				View v = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.imgsitem, parent, false);
				((CheckBox) v.findViewById(R.id.checkBox1)).setChecked(chosen.contains(imgs.get(position)));
				Glide.with(ImgFileListActivity.this).load(new File(imgs.get(position))).into((ImageView) v.findViewById(R.id.imageView1));
				return v;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = imgs.get(position);
				// remove returns false when the path was not chosen, so one tap adds the path and
				// a second tap removes it again.
				if (!chosen.remove(path)) {
					chosen.add(path);
				}
				((CheckBox) view.findViewById(R.id.checkBox1)).setChecked(chosen.contains(path));
			}
		});
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// A copy of chosen goes into the result, so clearing chosen later does not change
				// it; an empty selection still returns RESULT_OK with an empty list.
				intent.putStringArrayListExtra("files", new ArrayList<String>(chosen));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// In the grid, back returns to the folder list instead of closing; from the folder list it
		// leaves without setResult, so the caller gets RESULT_CANCELED.
		if (showingImgs) {
			showFolders();
		} else {
			super.onBackPressed();
		}
	}
}
