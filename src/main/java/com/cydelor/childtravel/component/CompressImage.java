/*
 * An AsyncTask that shrinks each image in a list of file paths so that neither side exceeds
 * compressSize pixels, by decoding at a power-of-two subsample. Each result is written as a JPEG
 * at quality 100 into the app's external cache directory. The list of new paths goes to the
 * listener on the main thread. An optional spinner dialog is shown from onPreExecute until
 * onPostExecute.
 */
package com.cydelor.childtravel.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class CompressImage extends AsyncTask<Void, Integer, List<String>> {
	
	private List<String> list;
	private Context context;
	private CompressImageListener compressImageListener;
	/**
	 * The default limit is 1000 pixels per side. setSize accepts only values above 400 and ignores
	 * any other value.
	 */
	private int compressSize = 1000;
	private String imgFormat = "jpg";
	private boolean isShow = false;
	private ProgressDialog dialog;
	
	public CompressImage(Context context, List<String> list, boolean isShow, CompressImageListener compressImageListener) {
		this.context = context;
		this.list = list;
		this.isShow = isShow;
		this.compressImageListener = compressImageListener;
	}
	
	public void setSize(int size) {
		if(size > 400)
			this.compressSize = size;
	}
	
	@Override
	protected void onPreExecute() {
		if(isShow) {
			dialog = new ProgressDialog(context);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	@Override
	protected List<String> doInBackground(Void... params) {
		
		return compress();
	}

	@Override
	protected void onPostExecute(List<String> result) {
		
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
		
		compressImageListener.hanlder(result);
		
	}
	
	private List<String> compress() {
		
		// This returns null when the input is null or empty, and also when an exception occurs
		// partway through, in which case paths already written are dropped. A path that can't be
		// decoded is skipped.
		List<String> pathHolderList = null;
		
		if(list != null && list.size() > 0) {
			
			try {
				pathHolderList = new ArrayList<String>();
				for(int i = 0; i < list.size(); i++) {
					Bitmap bitmap = compressImageSize(list.get(i));
					if(bitmap != null) {
						// Each output file is named after the current time in milliseconds, with a
						// .jpg extension, inside the external cache directory.
						String imgSrc = String.format("%s/%s.%s", context.getExternalCacheDir(), System.currentTimeMillis(), imgFormat);
						FileOutputStream out = new FileOutputStream(new File(imgSrc));
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.close();
						pathHolderList.add(imgSrc);
					}
				}
				
			} catch (Exception e) {
				pathHolderList = null;
			}
		}
		
		return pathHolderList;
	}
	
	private Bitmap compressImageSize(String path) {
		
		Bitmap compressImage = null;
		
		if(TextUtils.isEmpty(path)) return compressImage;
		
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(new File(path)));
			
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// The first pass reads only the image dimensions and does not allocate pixels. The
			// stream is then reopened, because this pass has already consumed it.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(bis, null, opt);
			
			bis.close();
			
			// Each loop step halves both sides by shifting. Example: a 4000x3000 image with a
			// limit of 1000 gives 4000>>2 = 1000 and 3000>>2 = 750, so the loop stops at 2,
			// inSampleSize becomes 1<<2 = 4, and the decoded image is about 1000x750.
			int inSampleSize = 0;
			while(!((opt.outWidth >> inSampleSize <= compressSize) && (opt.outHeight >> inSampleSize <= compressSize))) {
				inSampleSize++;
			}
			
			bis = new BufferedInputStream(new FileInputStream(new File(path)));
			opt.inSampleSize = 1 << inSampleSize;
			opt.inJustDecodeBounds = false;
			compressImage = BitmapFactory.decodeStream(bis, null, opt);
			
		} catch (Exception e) {
			
		} finally {
			if(bis != null)
				try {
					bis.close();
				} catch (IOException e) {
				}
		}
		
		return compressImage;
	}
	
	/**
	 * hanlder receives null when compress fails or the input list is empty. Otherwise it receives
	 * the paths of the compressed files.
	 */
	public interface CompressImageListener {
		public void hanlder(List<String> result);
	}

}
