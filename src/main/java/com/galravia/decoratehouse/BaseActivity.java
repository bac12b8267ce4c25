/*
 * Gives each subclass its own Volley request queue, an image loader backed by the application-wide
 * bitmap cache, the shared disk JSON cache and a loading dialog built on demand. The fields are
 * set in onCreate, so subclasses may use them only after calling super.onCreate.
 */
package com.galravia.decoratehouse;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.galravia.decoratehouse.cache.DiskJsonCache;
import com.galravia.decoratehouse.dialog.ProgressDialog;
import com.galravia.decoratehouse.utils.CommonUtils;

/**
 * 基类：请求队列、图片加载和磁盘缓存。不设置内容，子类在super.onCreate之后请求窗口特性。
 */
public class BaseActivity extends Activity {

	protected RequestQueue mQueue;
	protected ImageLoader imageLoader;
	protected DiskJsonCache jsonCache;
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(mQueue, DecorateApplication.getImageCache());
		jsonCache = DecorateApplication.getJsonCache();
	}

	/**
	 * One dialog is created on first use and reused by later calls.
	 */
	protected void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
		}
		loadingDialog.show();
	}

	protected void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// The queue is handed to CommonUtils.stopQueue before the framework teardown runs.
		CommonUtils.stopQueue(mQueue);
		super.onDestroy();
	}
}
