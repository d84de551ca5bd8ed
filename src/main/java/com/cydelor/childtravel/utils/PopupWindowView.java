/*
 * Shows a full-screen popup offering camera capture or gallery pick, then passes a local image
 * file path to the caller's FetchImageCallback. The constructor builds and shows the popup at
 * once. Each button starts a system activity with its own request code, and the host activity must
 * forward its onActivityResult here to finish the flow. Camera shots go to a timestamped file in
 * the cache directory, and gallery picks are resolved through MediaStore to a file path. With
 * cropping on, either result goes to the system crop activity, which writes to mFile. The Context
 * must be an Activity.
 */
package com.cydelor.childtravel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.cydelor.childtravel.R;

import java.io.File;
import java.net.URLDecoder;

/**
 * 调用系统拍照或相册选取图片工具类
 * 
 */
public class PopupWindowView {
	/**
	 * 用来标识请求照相功能的activity
	 */
	private static final int TAKE_CAMERA = 1;
	/**
	 * 用来标识请求获取图片
	 */
	private static final int FETCH_PHOTO = 2;
	/**
	 * 用来标识裁剪图片
	 */
	private static final int CROP_PHOTO = 3;
	/**
	 * Anchor view the popup is shown against. If it or the context is null, no UI is built.
	 */
	private View layout;
	private View mView;
	private PopupWindow pop;
	private LinearLayout linearLayout;
	private Button btnCamera;
	private Button btnPhoto;
	private Button btnCancel;
	private Context mContext;
	public final static String UP = "up";
	/**
	 * 是否裁剪图片
	 */
	private boolean mIsCrop = false;
	/**
	 * 裁剪图片的宽高比
	 */
	private int mCropWidth = 200;
	/**
	 * Passed to the crop intent as both the aspect ratio and the output size in pixels, so 200 by
	 * 200 gives a square 200-pixel image.
	 */
	private int mCropHeight = 200;
	
	
	/**
	 * 临时文件名称
	 */
	private String fileName = "temp.jpg";
	/**
	 * Set by takePicture to the camera output file and read back when the camera result arrives.
	 * It stays null until a photo is requested.
	 */
	private Uri mUri = null;
	/**
	 * 裁剪后图片的输出文件
	 */
	private File mFile = null;
	/**
	 * 调用方需要处理的业务逻辑
	 */
	private FetchImageCallback mCallBack = null;

	public PopupWindowView(Context context,View layout,
						   boolean isCrop, FetchImageCallback callback) {
		this.mContext = context;
		this.layout = layout;
		mIsCrop = isCrop;
		this.mCallBack = callback;
		if (null != context && null != layout) {
			// The app's own external files directory. When it is unavailable it is null, and
			// cropping later shows an error toast instead of starting.
			mFile = context.getExternalFilesDir("");
			if (null != mFile) {
				mFile.mkdirs();
				mFile = new File(mFile, fileName);
			}
			// The popup is shown from inside the constructor, so creating this object displays it
			// immediately.
			initViews();
		}
	}

	/**
	 * 获取拍照图片的Uri
	 * @return
	 */
	private Uri getPictureUri() {
		return mUri;
	}

	/**
	 * 设置临时文件名
	 * @param filename
	 */
	public void setFileName(String filename){
		fileName = filename;
		if (null != mFile) {
			// Only changes the crop output name within the same directory. If mFile is null, the
			// name is stored but no file is set.
			mFile = new File(mFile.getParentFile(), fileName);
		}
	}

	/**
	 * 设置裁剪图片的宽高
	 * @param widthScale
	 * @param heightScale
	 */
	public void setCropWidthAndHeight(int widthScale, int heightScale){
		mCropWidth = widthScale;
		mCropHeight = heightScale;
	}

	/**
	 * 初始化界面UI
	 */
	@SuppressWarnings("deprecation")
	private void initViews() {

		mView = LayoutInflater.from(mContext).inflate(R.layout.pop_camera,
				null);
		linearLayout = (LinearLayout) mView.findViewById(R.id.layoutCamera);
		btnCamera = (Button) mView.findViewById(R.id.btnCamera);
		btnPhoto = (Button) mView.findViewById(R.id.btnPhoto);
		btnCancel = (Button) mView.findViewById(R.id.btnCancel);
		// Tag -1 only closes the popup, so tapping the background layout dismisses it the same way
		// Cancel does.
		onClickButton(linearLayout, -1);
		onClickButton(btnCamera, 0);
		onClickButton(btnPhoto, 1);
		onClickButton(btnCancel, -1);

		showPopupWindow();
	}
	@SuppressWarnings("deprecation")
	private void showPopupWindow() {
		// A focusable popup that fills its parent. The background drawable is set so that touches
		// outside it can dismiss it.
		pop = new PopupWindow(mView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAtLocation(layout, Gravity.CENTER, 0, 0);
	}

	private void closePop() {
		if (null != pop && pop.isShowing())
			pop.dismiss();
	}
	/**
	 * 按钮点击主要逻辑
	 */
	private void onClickButton(View v, final int tag) {
		v.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// The popup is closed first, whichever view was tapped.
				closePop();
				switch (tag) {
					case 0:
						takePicture();
						break;
					case 1:
						getPicture();
						break;
				}

			}

		});
	}

	/**
	 * 拍照获取图片，原图
	 */
	private void takePicture() {
		if (!isExitsSdcard()) {
			Toast.makeText(mContext, "SD卡不存在", Toast.LENGTH_LONG).show();
			return;
		}

		// Each shot gets a new file named by System.currentTimeMillis() plus ".jpg", so repeated
		// captures do not overwrite one another.
		mUri = Uri.fromFile(new File(createDirectory(mContext, ""), System
				.currentTimeMillis()
				+ ".jpg"));
		
        ((Activity)mContext).startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
						.putExtra(MediaStore.EXTRA_OUTPUT, mUri), TAKE_CAMERA);
		
	}

	/**
	 * 获取系统相册资源
	 */
	private void getPicture() {
		Intent intent = null;
		// Below API 19 the generic content picker is used; from API 19 on, the picker opens the
		// external images collection directly.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		
        ((Activity)mContext).startActivityForResult(intent, FETCH_PHOTO);
		
	}

	/**
	 * 裁剪图片主要逻辑
	 */
	private void cropImageUri(Uri uri) {
		if(null == mFile){
			CommonUtils.showToast(mContext, "启动相机异常");
			return;
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", mCropWidth);// 裁剪宽高比
        intent.putExtra("aspectY", mCropHeight);
        intent.putExtra("outputX", mCropWidth);
        intent.putExtra("outputY", mCropHeight);
        intent.putExtra("scale", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		// With return-data set to false, the cropped image is written only to the EXTRA_OUTPUT
		// file set below. The CROP_PHOTO result then reports that file's path.
		intent.putExtra("return-data", false); // 不返回图片
		
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));

		((Activity)mContext).startActivityForResult(intent, CROP_PHOTO);

	}
	
	/**
	 * 请调用方将该函数放在onActivityResult函数中，处理照相以及相册选取逻辑
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Results other than OK, such as a cancelled camera, are ignored and the callback is never
		// called.
		if (Activity.RESULT_OK == resultCode) {
			Uri uri = null;
			switch (requestCode) {
				case TAKE_CAMERA:
					uri = getPictureUri();
					if (null != uri) {
						if(mIsCrop){
							cropImageUri(uri);
						}else {
							mCallBack.handleResult(getPhotoUrl(uri));
						}
					} else {
						CommonUtils.showToast(mContext, "照片获取失败!");
					}

					break;
				case FETCH_PHOTO:
					if (null != data) {
						uri = data.getData();
						// The picked Uri is first turned into a file Uri. The crop step receives
						// that file Uri, while the non-crop path resolves the original Uri again
						// inside getPhotoUrl.
						if (null != getSystemUri(uri)) {
							if(mIsCrop){
								cropImageUri(getSystemUri(uri));
							}else {
								mCallBack.handleResult(getPhotoUrl(uri));
							}
						} else {
							CommonUtils.showToast(mContext, "照片获取失败!");
						}
					}
					break;
				case CROP_PHOTO:
						// Reports the fixed crop output path as a plain path, not as a Uri.
						mCallBack.handleResult(mFile.getAbsolutePath());
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 根据Uri获取正式的图片路径
	 * @param uri
	 * @return
	 */
	private String getPhotoUrl(Uri uri) {
		String photoUrl = null;
		if (null != uri) {
			Uri mUri = getSystemUri(uri);
			if (null != mUri) {
				photoUrl = mUri.toString();
				if (photoUrl.startsWith("file:///")) {
					photoUrl = photoUrl.substring(
							photoUrl.indexOf("file:///") + 7,
							photoUrl.length());
				} else if (photoUrl.startsWith("content://")) {
					photoUrl = photoUrl.substring(
							photoUrl.indexOf("content://") + 9,
							photoUrl.length());
				}
			}
		}
		return photoUrl;
	}

	/**
	 * 获取系统相册中图片Uri
	 * @param uri
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private Uri getSystemUri(Uri uri) {
		if (uri == null) {
			return null;
		}
		String photoUrl = null;
		Cursor cursor = null;
		try {
			String photoUri = uri.toString();
			// There are three cases. File URIs give their path directly. Content URIs with an id
			// after the second colon are looked up by _ID in the external images table. Any other
			// URI is queried directly for its DATA column.
			if (null != photoUri && photoUri.contains("file:///")) {
				photoUrl = photoUri.substring(photoUri.indexOf("file:///") + 7,
						photoUri.length());
			} else if (null != photoUri && photoUri.startsWith("content://")) {
				if (null != getUriId(photoUri)) {
					String column = MediaStore.Images.Media.DATA;
					String selection = MediaStore.Images.Media._ID + "=?";
					String[] columns = {column};
					String[] selectionArgs = getUriId(photoUri);
					cursor = mContext.getContentResolver()
							.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									columns, selection, selectionArgs,
									null);
					if (null != cursor && cursor.moveToFirst()) {
						int column_index = cursor.getColumnIndexOrThrow(column);
						photoUrl = cursor.getString(column_index);
					}
					if (null != cursor) {
						cursor.close();
					}
				} else {
					String[] columns = {MediaStore.Images.Media.DATA};
					// managedQuery ties the cursor to the activity's lifecycle, which is why it is
					// not closed here.
					cursor = ((Activity) mContext).managedQuery(uri,
							columns, null, null, null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					photoUrl = cursor.getString(column_index);
				}
			} else {
				String[] columns = {MediaStore.Images.Media.DATA};
				cursor = ((Activity) mContext).managedQuery(uri, columns,
						null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				photoUrl = cursor.getString(column_index);
			}
			// Any failure lands in the catch and returns null, including a missing column or an
			// empty cursor, whose getString throws. Callers treat null as the photo not being
			// available.
			if (!TextUtils.isEmpty(photoUrl)) {
				return Uri.fromFile(new File(photoUrl));
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取Uri中的ID
	 * @param uri
	 * @return
	 */
	private String[] getUriId(String uri) {
		if (!TextUtils.isEmpty(uri) && uri.startsWith("content://")) {
			String uriString = null;
			try {
				uriString = URLDecoder.decode(uri, "utf-8");
				String[] uris = uriString.split(":");
				if (null != uris && uris.length > 2) {
					return new String[]{uris[2]};
				} else {
					return null;
				}
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * 判断内存卡是否可用
	 * @return true 可用
	 */
	private boolean isExitsSdcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 创建一个文件夹
	 * @param context
	 * @param subDir
	 * @return
	 */
	private File createDirectory(Context context, String subDir) {
		File directory = null;
		try {
			if (!TextUtils.isEmpty(subDir)) {
				if (!subDir.startsWith("/")) {
					// A non-empty subdirectory gets a leading slash so it can be appended to the
					// cache path. An empty one adds nothing.
					subDir = String.format("/%s", subDir);
				}
			} else {
				subDir = "";
			}

			if (CommonUtils.sdcardIsAvaiable()) {
				directory = new File(String.format("%s%s",
						context.getExternalCacheDir(), subDir));
			} else {
				directory = new File(String.format("%s%s",
						context.getCacheDir(), subDir));
			}
			// Errors during creation are swallowed, so the returned directory may not exist, or
			// may be null if an exception occurs before it is assigned.
			if (!directory.exists()) {
				directory.mkdirs();
			}
		} catch (Exception e) {

		}
		return directory;
	}
	
	/**
	 * 调用方需要处理的业务逻辑 即：获取到图片文件路径之后，需要完成的功能
	 *
	 */
    public interface FetchImageCallback {
        /**
         * Receives a plain file-system path with no scheme, either the crop output file or the
         * resolved camera or gallery image.
         */
        public void handleResult(String path);
    }
}
