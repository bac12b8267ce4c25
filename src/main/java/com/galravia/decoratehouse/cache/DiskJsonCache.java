/*
 * Stores and reads JSONObjects by key by delegating directly to the wrapped ACache, which is also
 * public.
 */
package com.galravia.decoratehouse.cache;

import org.json.JSONObject;

/**
 * 磁盘缓存
 */
public class DiskJsonCache {
	
	public ACache cache;
	
	public DiskJsonCache(ACache aCache){
		cache=aCache;
	}
	
	public JSONObject getJson(String key){
		return cache.getAsJSONObject(key);
	}
	
	public void putJson(String key,JSONObject jsonObject){
		cache.put(key, jsonObject);
	}

}
