/*
 * Fetches the update description from Constants.UPDATE_URL on a worker thread. Back on the main
 * thread it compares the server's version code with the installed one. If the server's code is
 * higher, it offers the download URL as a dialog or as a notification, depending on mType.
 * onPreExecute and onPostExecute bracket the request with the optional loading dialog. An empty
 * reply is ignored, and unparsable JSON or a failed package lookup only log an error.
 */
package com.galravia.decoratehouse.autoupdate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.galravia.decoratehouse.dialog.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新：后台读取升级接口，服务端版本比本地新时弹出对话框或发出通知
 */
class CheckUpdateTask extends AsyncTask<Void, Void, String> {

	private Context mContext;
	private int mType;
	/**
	 * The dialog check shows the loading dialog while it asks; the silent check does not.
	 */
	private boolean mShowProgressDialog;
	private Dialog dialog;

	CheckUpdateTask(Context context, int type, boolean showProgressDialog) {
		this.mContext = context;
		this.mType = type;
		this.mShowProgressDialog = showProgressDialog;
	}

	@Override
	protected void onPreExecute() {
		if (mShowProgressDialog) {
			dialog = new ProgressDialog(mContext);
			dialog.show();
		}
	}

	@Override
	protected String doInBackground(Void... args) {
		return HttpUtils.get(Constants.UPDATE_URL);
	}

	@Override
	protected void onPostExecute(String result) {
		// The isShowing check covers the cases where no dialog was made or it was already closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (!TextUtils.isEmpty(result)) {
			parseJson(result);
		}
	}

	private void parseJson(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			// getInt and getString throw when a key is missing, so any absent field skips the
			// prompt.
			int apkCode = obj.getInt(Constants.APK_VERSION_CODE);
			String updateContent = obj.getString(Constants.APK_UPDATE_CONTENT);
			String apkUrl = obj.getString(Constants.APK_DOWNLOAD_URL);
			int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			// Only a strictly higher code prompts: server 12 against installed 11 shows it, while
			// 11 against 11 does not.
			if (apkCode > versionCode) {
				// A type that matches neither constant shows nothing.
				if (mType == Constants.TYPE_NOTIFICATION) {
					showNotification(updateContent, apkUrl);
				} else if (mType == Constants.TYPE_DIALOG) {
					showDialog(updateContent, apkUrl);
				}
			}
		} catch (JSONException e) {
			Log.e(Constants.TAG, "parse json error");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(Constants.TAG, "version code error");
		}
	}

	private void showDialog(String content, final String apkUrl) {
		// An AlertDialog needs a window token, so the dialog type expects mContext to be an
		// activity.
		new AlertDialog.Builder(mContext)
				.setTitle("发现新版本")
				.setMessage(content)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private void showNotification(String content, String apkUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl));
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and updates its target
		// URL. Notify id 0 makes each new update notice replace the earlier one instead of
		// stacking.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(mContext)
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle("发现新版本")
				.setContentText(content)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(0, notification);
	}
}
