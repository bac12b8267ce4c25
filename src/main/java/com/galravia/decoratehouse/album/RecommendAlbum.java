/*
 * Carries the summary of an album shown as a recommendation, built from one JSON object by valueOf
 * and then read through plain getters and setters. Nine keys are required. The album id is parsed
 * as a Long, while storeId stays a string, unlike in ListPageAlbum.
 */
package com.galravia.decoratehouse.album;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAlbum {

	private Long delicacyAlbumId;

	private String coverImageUrl;

	private String decorationStyle;

	private String roomType;

	private String decorationMethod;

	private String decorationCost;
	
	private String title;
	
	private String storeName;
	
	private String storeId;

	/**
	 * Any JSONException from a missing key or an unconvertible delicacyAlbumId is printed and
	 * makes the result null, dropping fields already set. Callers must check for null before use.
	 */
	public static RecommendAlbum valueOf(JSONObject iRecommendAlbum) {
		RecommendAlbum recommendAlbum = null;

		try {
			recommendAlbum = new RecommendAlbum();
			// getLong takes a number or a numeric string, so both 42 and "42" give 42L.
			recommendAlbum.setDelicacyAlbumId(iRecommendAlbum.getLong("delicacyAlbumId"));
			recommendAlbum.setCoverImageUrl(iRecommendAlbum.getString("coverImageUrl"));
			recommendAlbum.setDecorationStyle(iRecommendAlbum.getString("decorationStyle"));
			recommendAlbum.setRoomType(iRecommendAlbum.getString("roomType"));
			recommendAlbum.setDecorationMethod(iRecommendAlbum.getString("decorationMethod"));
			recommendAlbum.setDecorationCost(iRecommendAlbum.getString("decorationCost"));
			recommendAlbum.setTitle(iRecommendAlbum.getString("title"));
			recommendAlbum.setStoreName(iRecommendAlbum.getString("storeName"));
			// Read as text with getString, so code comparing it with ListPageAlbum's Long storeId
			// must convert one side.
			recommendAlbum.setStoreId(iRecommendAlbum.getString("storeId"));
		} catch (JSONException e) {
			e.printStackTrace();
			recommendAlbum = null;
		}

		return recommendAlbum;
	}

	/**
	 * Getters for the first six fields come ahead of their setters. Each returns null on an
	 * instance that valueOf did not fill.
	 */
	public Long getDelicacyAlbumId() {
		return delicacyAlbumId;
	}

	public String getCoverImageUrl() {
		return coverImageUrl;
	}

	public String getDecorationStyle() {
		return decorationStyle;
	}

	public String getRoomType() {
		return roomType;
	}

	public String getDecorationMethod() {
		return decorationMethod;
	}

	public String getDecorationCost() {
		return decorationCost;
	}

	public void setDelicacyAlbumId(Long delicacyAlbumId) {
		this.delicacyAlbumId = delicacyAlbumId;
	}

	public void setCoverImageUrl(String coverImageUrl) {
		this.coverImageUrl = coverImageUrl;
	}

	public void setDecorationStyle(String decorationStyle) {
		this.decorationStyle = decorationStyle;
	}

	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}

	public void setDecorationMethod(String decorationMethod) {
		this.decorationMethod = decorationMethod;
	}

	public void setDecorationCost(String decorationCost) {
		this.decorationCost = decorationCost;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
}
