/*
 * Checks the server for a newer build as soon as the class is constructed. If the version number
 * the server reports is higher than the installed versionCode, it shows a dialog offering the
 * update. Confirming the update downloads the APK on a background thread into the external
 * Download folder. While it downloads, the main-thread handler updates a progress dialog, and at
 * the end the handler installs the file, but only when the file's package name and signing
 * certificates match the running app. When the server marks the update as required, the dialog has
 * no cancel button and Back exits the app. The dialog callbacks, the download thread and the
 * handler all share the fields isUpdate, isChecked, curProgress and pbarDialog.
 */
package com.cydelor.childtravel.component;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSONObject;
import com.cydelor.childtravel.R;
import com.cydelor.childtravel.bean.VersionUpdateBean;
import com.cydelor.childtravel.bean.VersionUpdateDataBean;
import com.cydelor.childtravel.http.AsyncHttpRequest;
import com.cydelor.childtravel.http.HttpRequestResult;
import com.cydelor.childtravel.utils.CommonUtils;
import com.cydelor.childtravel.http.HttpRequestAddress;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.Header;

public class CheckVersonUpdate {

	private Context context = null;

	/**
	 * This flag is set when the server's update field equals "1". It has to be set before the
	 * dialog is built, because it decides which buttons the dialog gets and how keys are handled.
	 */
	boolean isUpdate = false;

	/**
	 * Once the confirm button has been pressed, this guard blocks any later presses. It matters
	 * because a required-update dialog stays on screen after a click.
	 */
	private boolean isChecked = false;

	/**
	 * The handler uses this message code and INSTALL_TOKEN to tell its cases apart. They must
	 * differ from each other and from 0, which the handler treats as a progress value carried in
	 * arg1.
	 */
	private static final int UPDARE_TOKEN = 0x29;

	private static final int INSTALL_TOKEN = 0x31;

	private long downloadId;

	ProgressDialog pbarDialog;

	/**
	 * The download thread writes this value and the handler reads it as the percentage shown in
	 * the progress bar.
	 */
	private int curProgress;

	private DownloadManager manager;

	DownloadCompleteReceiver receiver;

	/**
	 * The constructor starts the network check at once. The same context later builds the
	 * AlertDialog and the ProgressDialog, so it has to be a context that can show dialogs.
	 */
	public CheckVersonUpdate(Context context) {
		this.context = context;
		getServerVersion();
	}

	/**
	 * A Handler created with no arguments binds to the Looper of the thread that constructs this
	 * object. The download thread sends its progress and install messages here, so the UI work
	 * runs on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDARE_TOKEN:
				pbarDialog.setProgress(curProgress);
				break;
			case INSTALL_TOKEN:
				// This path must match the file that downloadApp writes: the external Download
				// folder, then app_name, then .apk.
				installApp(Environment.getExternalStorageDirectory() + "/Download/" + context.getString(R.string.app_name) + ".apk");
				pbarDialog.dismiss();
				break;
			case 0:
				pbarDialog.setProgress(msg.arg1);
				break;
			}
		}
	};

	/**
	 * The request posts cate=1 to the version-check endpoint. An error response, a parse exception
	 * or a network failure all end quietly, so no dialog appears in those cases.
	 */
	private void getServerVersion() {
		Log.d("zz", "getServerVersion");
		RequestParams params = new RequestParams();
		params.put("cate", "1");

		AsyncHttpRequest client = new AsyncHttpRequest(context);
		client.post("?s=/App/Public/version_check.html", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				try {
					if (HttpRequestResult.isError(response))
						return;

					VersionUpdateBean versionBean = JSONObject.parseObject(response, VersionUpdateBean.class);
					// The code only goes on when the parsed status equals
					// HttpRequestResult.SUCCESS. A missing or different status is ignored.
					if (versionBean != null && HttpRequestResult.SUCCESS == versionBean.getStatus()) {
						checkInfo(versionBean.getData());
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});
	}

	private int getApkVersion() {
		// If the package lookup throws, the version falls back to 1, so any server version above 1
		// is treated as newer.
		int versionCode = 1;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {

		}
		return versionCode;
	}

	/**
	 * Example: the server reports "5" and the installed versionCode is 3, so 5 > 3 and the dialog
	 * is shown; a report of "3" shows nothing. A non-numeric version makes Integer.valueOf throw,
	 * and the catch in onSuccess swallows that error.
	 */
	private void checkInfo(VersionUpdateDataBean dataBean) {
		Log.d("zz", "checkInfo");
		if (null != dataBean && !TextUtils.isEmpty(dataBean.getApkurl())) {
			String serverVer = dataBean.getVersion();
			int currentVersion = getApkVersion();
			if (!TextUtils.isEmpty(serverVer) && Integer.valueOf(serverVer) > currentVersion) {
				showUpdateInfo(dataBean);
			}
		}
	}

	private void showUpdateInfo(final VersionUpdateDataBean dataBean) {
		 Log.d("zz", dataBean.toString());
		if (null != dataBean && !TextUtils.isEmpty(dataBean.getApkurl())) {
			if (!TextUtils.isEmpty(dataBean.getUpdate()) && "1".equals(dataBean.getUpdate())) {
				isUpdate = true;
			}
			Log.d("zz", dataBean.toString());
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);

			dialog.setIcon(R.drawable.ic_launcher);
			if (!TextUtils.isEmpty(dataBean.getTitle())) {
				dialog.setTitle(dataBean.getTitle());
			} else {
				dialog.setTitle(context.getString(R.string.update_title));
			}

			if (!TextUtils.isEmpty(dataBean.getContent())) {
				dialog.setMessage(dataBean.getContent());
			}
			// Because the dialog is not cancelable, touching outside it or pressing Back can't
			// dismiss it through the default handling.
			dialog.setCancelable(false);
			dialog.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						if (!isChecked) {
							isChecked = true;
							if (isUpdate) { // must update
								// For a required update, reflection sets the mShowing field,
								// declared on the dialog's superclass, to false, so the automatic
								// dismissal after the button click leaves the prompt on screen. If
								// the field lookup throws, the catch below swallows the error
								// before any download starts.
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, false);
							}
							if (!TextUtils.isEmpty(dataBean.getApkurl())) {
								String downloadurl = "";
								if (!dataBean.getApkurl().contains("http://") && !dataBean.getApkurl().contains("https://")) {
									downloadurl = HttpRequestAddress.HOST_ADDRESS + dataBean.getApkurl();
								} else {
									downloadurl = dataBean.getApkurl();
								}
								// The progress dialog has to exist before the thread starts,
								// because both the download thread and the handler call
								// pbarDialog.
								showDownloadDialog();
								downloadApp(downloadurl);
							}
						}
					} catch (Exception e) {

					}
				}
			});

			if (!isUpdate) {
				dialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			} else {
				// For a required update, Back exits the app through CommonUtils.exitSystem, the
				// Search key is consumed, and every other key passes through unhandled.
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean conusm = false;
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							CommonUtils.exitSystem(context);
							conusm = true;
						} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							conusm = true;
						}
						return conusm;
					}
				});

			}
			dialog.create().show();
		}
	}

	/**
	 * When it receives ACTION_DOWNLOAD_COMPLETE, this receiver reads the download id from the
	 * intent, asks manager for the URI of the finished file and passes that URI to installApk.
	 */
	class DownloadCompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				downloadId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				String action = intent.getAction();
				if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
					long myDwonloadID = intent
							.getLongExtra(
									DownloadManager.EXTRA_DOWNLOAD_ID, -1);
					Uri downloadFileUri = manager
							.getUriForDownloadedFile(myDwonloadID);
					installApk(downloadFileUri, context, receiver);
					if (null != receiver)
						context.unregisterReceiver(receiver);
				}
			} catch (Exception e) {

			}

		}

	}

	/**
	 * install apk
	 * 
	 * @param fileUri
	 * @param ctx
	 * @param receiver
	 */
	private void installApk(final Uri fileUri, Context ctx, DownloadCompleteReceiver receiver) {
		ctx.unregisterReceiver(receiver);
		// FLAG_ACTIVITY_NEW_TASK lets the package installer start from a context that isn't an
		// Activity.
		Intent installIntent = new Intent();
		installIntent.setAction(Intent.ACTION_VIEW);
		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
		ctx.startActivity(installIntent);
	}

	private void downloadApp(final String url) {

		// The download runs on its own thread so that network and file I/O stay off the thread
		// that shows the dialogs. The file is read in 1 KB chunks and overwrites any earlier APK
		// at the same path.
		new Thread(new Runnable() {
			public void run() {
				InputStream in = null;
				FileOutputStream out = null;
				HttpURLConnection urlConnection = null;
				try {
					URL downloadurl = null;
					try {
						downloadurl = new URL(url);
					} catch (Exception e) {

						e.printStackTrace();
						return;
					}
					urlConnection = (HttpURLConnection) downloadurl.openConnection();
					// The connect timeout is 30 * 1000 = 30000 ms.
					urlConnection.setConnectTimeout(30 * 1000);
					urlConnection.connect();

					// get the length of the file
					long fileSize = urlConnection.getContentLength();

					// create a output stream to write the file
					long downloadSize = 0;
					in = urlConnection.getInputStream();
					
					// mkdir creates only the last directory on the path, here Download under the
					// external storage root.
					File fileDir = new File(Environment.getExternalStorageDirectory() + "/Download/");
					if (!fileDir.exists())
						fileDir.mkdir();
					
					out = new FileOutputStream(new File(Environment.getExternalStorageDirectory() + "/Download/" + context.getString(R.string.app_name) + ".apk"));
					byte[] buffer = new byte[1024];
					int len = 0;
					// write the file
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						downloadSize = downloadSize + len;
						// Casting to float avoids integer division. For example, 256000 of 1024000
						// bytes gives 0.25 * 100 = 25.
						curProgress = (int) ((downloadSize / (float) fileSize) * 100);
						handler.sendEmptyMessage(UPDARE_TOKEN);
						// When the content length is known and has been reached, reading stops and
						// the install is requested through the handler, so it starts on the
						// handler's thread.
						if (fileSize > 0 && downloadSize >= fileSize) {
							pbarDialog.dismiss();
							handler.sendEmptyMessage(INSTALL_TOKEN);
							break;
						}
					}
					out.flush();
					// no content length: the whole answer has been read
					if (fileSize <= 0) {
						pbarDialog.dismiss();
						handler.sendEmptyMessage(INSTALL_TOKEN);
					}

				} catch (Exception e) {
					// If anything fails during the download, the progress dialog is closed and no
					// install is requested.
					e.printStackTrace();
					pbarDialog.dismiss();

				} finally {
					// The finally block closes the output stream, then the input stream, then
					// disconnects, on every path, whether the download succeeded or failed.
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (urlConnection != null)
						urlConnection.disconnect();
				}
			}

		}).start();
	}

	/**
	 * The horizontal style shows a 0 to 100 bar that curProgress fills in. The dialog is not
	 * cancelable, so the user can't dismiss it during the download.
	 */
	private void showDownloadDialog() {
		pbarDialog = new ProgressDialog(context);
		pbarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pbarDialog.setMessage(context.getString(R.string.downloading));
		pbarDialog.setCancelable(false);
		pbarDialog.show();
	}

	private void installApp(String nameFile) {
		File file = new File(nameFile);

		// If the file is missing or fails the signature check, nothing happens and the user gets
		// no message.
		if (file.exists() && isSignedLikeInstalledApp(file.getAbsolutePath())) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType((Uri.parse("file://" + file.toString())), "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	/**
	 * The archive passes only if it parses, has the same package name as the running app, and both
	 * it and the installed app report at least one signature. Any exception returns false.
	 */
	private boolean isSignedLikeInstalledApp(String archivePath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
			if (archive == null || !context.getPackageName().equals(archive.packageName)
					|| archive.signatures == null || archive.signatures.length == 0)
				return false;
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0)
				return false;
			// The signatures are compared as sets, so their order doesn't matter. For example,
			// archive {A} against installed {A} returns true, while archive {A, B} against
			// installed {A} returns false.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

}
