/*
 * Holds process-wide state that onCreate sets up once: a disk JSON cache, a memory JSON cache and
 * two bitmap caches bounded by bytes, all reached through static getters. It also keeps the phone
 * number in the private "user" preferences. The getters return null until onCreate has run, and
 * the preference helpers need instance to be set, so both may only be used after the application
 * is created.
 */
package com.galravia.decoratehouse;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.galravia.decoratehouse.cache.ACache;
import com.galravia.decoratehouse.cache.DiskJsonCache;
import com.galravia.decoratehouse.cache.MemoryJsonCache;

/**
 * The application: the server address, the shared caches and the logged-in mobile.
 */
public class DecorateApplication extends Application {

	public static String SERVER = "http://www.homeapp.example";

	private static DecorateApplication instance;
	private static DiskJsonCache jsonCache;
	private static MemoryJsonCache memoryJsonCache;
	private static ImageLoader.ImageCache imageCache;
	private static ImageLoader.ImageCache memoryImageCache;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		jsonCache = new DiskJsonCache(ACache.get(this));
		memoryJsonCache = new MemoryJsonCache();
		// The limits are in bytes because sizeOf weighs each entry by getByteCount. 8 * 1024 *
		// 1024 is 8,388,608 bytes, so two 1000x1000 ARGB_8888 bitmaps of 4,000,000 bytes each fit,
		// and adding a third evicts the least recently used one.
		imageCache = new BitmapCache(8 * 1024 * 1024);
		memoryImageCache = new BitmapCache(4 * 1024 * 1024);
	}

	public static DecorateApplication getInstance() {
		return instance;
	}

	public static DiskJsonCache getJsonCache() {
		return jsonCache;
	}

	public static MemoryJsonCache getMemoryJsonCache() {
		return memoryJsonCache;
	}

	public static ImageLoader.ImageCache getImageCache() {
		return imageCache;
	}

	public static ImageLoader.ImageCache getMemoryImageCache() {
		return memoryImageCache;
	}

	/**
	 * The mobile validated by the booking dialog, or null before any validation.
	 */
	public static String getMobile() {
		return getUserPreferences().getString("mobile", null);
	}

	public static boolean isLogin() {
		return getMobile() != null;
	}

	public void register(String mobile) {
		// commit writes synchronously, so isLogin sees the number as soon as this returns.
		getUserPreferences().edit().putString("mobile", mobile).commit();
	}

	private static SharedPreferences getUserPreferences() {
		return instance.getSharedPreferences("user", MODE_PRIVATE);
	}

	/**
	 * Bitmaps kept in memory, sized by their bytes.
	 */
	static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

		public BitmapCache(int maxSize) {
			super(maxSize);
		}

		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}
