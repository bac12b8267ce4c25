/*
 * Keeps JSONObjects in an in-memory LRU cache capped at about 2 MB of JSON text.
 */
package com.galravia.decoratehouse.cache;

import android.support.v4.util.LruCache;
import android.util.Log;

import org.json.JSONObject;

/**
 * 内存缓存
 */
public class MemoryJsonCache {
	
	private LruCache<String,JSONObject> mCache;
	
	public MemoryJsonCache(){
		// 2MB, measured in bytes of the JSON text
		int cacheSize = 2 * 1024 * 1024;
		mCache = new LruCache<String,JSONObject>(cacheSize){
			@Override
			protected int sizeOf(String key, JSONObject jsonObj){
				// Size is the encoded byte length of the JSON text. For example, {"a":1} counts as
				// 7.
				return jsonObj.toString().getBytes().length;
			}
		};
	}

	public JSONObject getJson(String key) {
		// The logging lookup is its own get, so it also refreshes the entry's recency.
		Log.i("memory cache", "url:"+key+",cache:"+mCache.get(key));
		return mCache.get(key);
	}

	public void putJson(String key, JSONObject jsonObject) {
		mCache.put(key, jsonObject);
	}

}
