/*
 * Gives fragment hosts the same setup as BaseActivity: a Volley queue per activity, an image
 * loader over the shared bitmap cache and the shared disk JSON cache. All three are ready once
 * super.onCreate returns, and there is no loading dialog here.
 */
package com.galravia.decoratehouse;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.galravia.decoratehouse.cache.DiskJsonCache;
import com.galravia.decoratehouse.utils.CommonUtils;

/**
 * 带Fragment的基类：请求队列、图片加载和磁盘缓存
 */
public class BaseFragmentActivity extends FragmentActivity {

	protected RequestQueue mQueue;
	protected ImageLoader imageLoader;
	protected DiskJsonCache jsonCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(mQueue, DecorateApplication.getImageCache());
		jsonCache = DecorateApplication.getJsonCache();
	}

	@Override
	protected void onDestroy() {
		CommonUtils.stopQueue(mQueue);
		super.onDestroy();
	}
}
