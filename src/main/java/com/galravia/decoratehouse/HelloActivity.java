/*
 * Splash screen that warms the shared disk JSON cache and then routes the user onward. onCreate
 * queues three Volley GETs whose successful responses are stored under the home-store, menu and
 * advertisement cache keys. When the user is logged in it also synchronizes saved store marks. It
 * then opens GuideActivity on first run, or otherwise schedules HomeActivity after three seconds.
 * Both screens are started for a result, so onActivityResult chains the guide into the home screen
 * and finishes the splash when the home screen returns.
 */
package com.galravia.decoratehouse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.galravia.decoratehouse.cache.CacheKey;
import com.galravia.decoratehouse.cache.DiskJsonCache;
import com.galravia.decoratehouse.db.MarkDB;
import com.galravia.decoratehouse.service.StoreMarkService;
import com.galravia.decoratehouse.utils.CommonUtils;
import com.galravia.decoratehouse.vo.StoreMark;

import java.util.List;

import org.json.JSONObject;

public class HelloActivity extends BaseActivity {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell whether
	 * the guide or the home screen has just returned.
	 */
	private static int MAIN = 0;
	private static int GUIDE = 1;
	DiskJsonCache jsonCache;
 
	/**
	 * Kept as fields so the delayed launch in toMain can cancel the store and menu fetches.
	 */
	JsonObjectRequest storeRequest;
	JsonObjectRequest menuRequest;
	JsonObjectRequest pageRequest;

	RequestQueue mQueue;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Lets the layout draw under the system bars and hides the navigation bar while the splash
		// is shown.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		setContentView(R.layout.activity_hello);

		GuideService guideService = new GuideService();
		mQueue = Volley.newRequestQueue(this);
		jsonCache = DecorateApplication.getJsonCache();
		
		// The fetches are queued before the routing decision, so they run during the guide as well
		// as during the splash delay.
		initHome();
		initMenu();
		initPage();
		initMark();

		if (guideService.isFirstRun()) {
			toGuide();
		} else {
			toMain();
		}
	}

	/**
	 * 转到引导页
	 */
	private void toGuide() {
		Intent intent = new Intent();
		intent.setClass(HelloActivity.this, GuideActivity.class);
		startActivityForResult(intent, GUIDE);
	}

	private void toMain() {
		// After 3000 ms the store and menu requests are cancelled if still pending, and the home
		// screen is opened; on first run this path is skipped and onActivityResult opens the home
		// screen instead.
		handler.postDelayed(new Runnable() {
			public void run() {
				menuRequest.cancel();
				storeRequest.cancel();
				Intent intent = new Intent();
				intent.setClass(HelloActivity.this, HomeActivity.class);
				startActivityForResult(intent, MAIN);
			}
		}, 3000);
	}

	private void initPage() {
		pageRequest = new JsonObjectRequest(DecorateApplication.SERVER + "/resource/decoratehouse/home/page", null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("广告", response.toString());
						jsonCache.putJson(CacheKey.ADVERTISEMENT, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures are only logged and nothing is written to the cache, so if the
						// key has no earlier entry the home screen fetches the data itself.
						Log.e("广告", error.getMessage(), error);
					}
				});
		mQueue.add(pageRequest);
	}

	private void initMenu() {
		menuRequest = new JsonObjectRequest(DecorateApplication.SERVER + "/resource/decoratehouse/leftmenu", null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("菜单", response.toString());
						jsonCache.putJson(CacheKey.MENU, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("菜单", error.getMessage(), error);
					}
				});
		mQueue.add(menuRequest);
	}

	private void initHome() {
		storeRequest = new JsonObjectRequest(DecorateApplication.SERVER + "/resource/decoratehouse/home/store", null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("首页店铺", response.toString());
						jsonCache.putJson(CacheKey.HOMESTORE, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("首页店铺", error.getMessage(), error);
					}
				});
		mQueue.add(storeRequest);

	}

	private void initMark() {
		// Marks are sent to the server only for a logged-in user with at least one saved mark; an
		// empty table sends nothing.
		if(DecorateApplication.isLogin()){
			MarkDB markDB = new MarkDB(this);
			List<StoreMark> marks = markDB.findAll();
			if(!marks.isEmpty()){
				StoreMarkService.synchronize(mQueue, marks);
			}			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the guide opens the home screen; returning from the home screen, or any
		// other request code, finishes the splash so Back does not land on it again.
		if (requestCode == GUIDE) {
			Intent intent = new Intent();
			intent.setClass(HelloActivity.this, HomeActivity.class);
			startActivityForResult(intent, MAIN);
		} else if (requestCode == MAIN) {
			finish();
		} else {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash before the delay ends opens nothing.
		handler.removeCallbacksAndMessages(null);
		CommonUtils.stopQueue(mQueue);
		super.onDestroy();
	}
}
