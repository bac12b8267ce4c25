/*
 * Turns a reply's "result" array into Advertisement objects. parseResult walks the array and calls
 * valueOf on each element, which fills the three fields or yields null.
 */
package com.galravia.decoratehouse.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Advertisement {

	private String imageUrl;

	private Long categoryId;

	private String categoryName;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * Any missing or unconvertible key makes the whole advertisement null, and parseResult then
	 * drops it.
	 */
	public static Advertisement valueOf(JSONObject jAdvertisement) {
		Advertisement advertisement = null;
		try {
			advertisement = new Advertisement();
			advertisement.setImageUrl(jAdvertisement.getString("imageUrl"));
			// getLong also converts a numeric string, so "3" gives 3.
			advertisement.setCategoryId(jAdvertisement.getLong("categoryId"));
			advertisement.setCategoryName(jAdvertisement.getString("categoryName"));
		} catch (JSONException e) {
			e.printStackTrace();
			advertisement = null;
		}
		return advertisement;
	}

	/**
	 * 解析"result"中的广告；出错时返回已解析的部分，不返回null
	 */
	public static List<Advertisement> parseResult(JSONObject response) {
		List<Advertisement> advertisements = new ArrayList<Advertisement>();
		try {
			JSONArray jAdvertisements = response.getJSONArray("result");
			// Elements that fail valueOf are skipped, so three items with the second lacking
			// categoryName give a list of two.
			for (int i = 0; i < jAdvertisements.length(); i++) {
				Advertisement advertisement = valueOf(jAdvertisements.getJSONObject(i));
				if (advertisement != null) {
					advertisements.add(advertisement);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return advertisements;
	}
}
