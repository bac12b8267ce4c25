/*
 * Holds one album summary together with its store id and store name, parsed from JSON by valueOf
 * and then exposed through getters and setters. valueOf reads ten required keys. delicacyAlbumId
 * becomes a Long, while imageCount and storeId stay strings.
 */
package com.galravia.decoratehouse.album;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreHomeAlbum {

	private Long delicacyAlbumId;

	private String coverImageUrl;

	private String decorationStyle;

	private String decorationCost;

	private String decorationMethod;

	private String roomType;

	private String name;

	/**
	 * Kept as the string getString returns, so callers that need a number must parse it
	 * themselves.
	 */
	private String imageCount;
	
	private String storeId;
	
	private String storeName;

	/**
	 * Every key must be present. A missing one, or a delicacyAlbumId that getLong cannot convert,
	 * raises JSONException, which is printed and yields null instead of a partly filled album. A
	 * null argument is not caught and raises NullPointerException.
	 */
	public static StoreHomeAlbum valueOf(JSONObject iAlbum) {
		StoreHomeAlbum storeHomeAlbum = null;

		try {
			storeHomeAlbum = new StoreHomeAlbum();
			// The id is read first, so a bad id fails before any string field is set. For "17" or
			// 17 the field becomes 17L.
			storeHomeAlbum.setDelicacyAlbumId(iAlbum.getLong("delicacyAlbumId"));
			storeHomeAlbum.setCoverImageUrl(iAlbum.getString("coverImageUrl"));
			storeHomeAlbum.setName(iAlbum.getString("name"));
			storeHomeAlbum.setDecorationStyle(iAlbum.getString("decorationStyle"));
			storeHomeAlbum.setRoomType(iAlbum.getString("roomType"));
			storeHomeAlbum.setDecorationMethod(iAlbum.getString("decorationMethod"));
			storeHomeAlbum.setDecorationCost(iAlbum.getString("decorationCost"));
			storeHomeAlbum.setImageCount(iAlbum.getString("imageCount"));
			// storeId and storeName are read last, and a failure on either still drops the whole
			// object.
			storeHomeAlbum.setStoreId(iAlbum.getString("storeId"));
			storeHomeAlbum.setStoreName(iAlbum.getString("storeName"));
		} catch (JSONException e) {
			e.printStackTrace();
			storeHomeAlbum = null;
		}

		return storeHomeAlbum;
	}

	public Long getDelicacyAlbumId() {
		return delicacyAlbumId;
	}

	public void setDelicacyAlbumId(Long delicacyAlbumId) {
		this.delicacyAlbumId = delicacyAlbumId;
	}

	public String getCoverImageUrl() {
		return coverImageUrl;
	}

	public void setCoverImageUrl(String coverImageUrl) {
		this.coverImageUrl = coverImageUrl;
	}

	public String getDecorationStyle() {
		return decorationStyle;
	}

	public void setDecorationStyle(String decorationStyle) {
		this.decorationStyle = decorationStyle;
	}

	public String getDecorationCost() {
		return decorationCost;
	}

	public void setDecorationCost(String decorationCost) {
		this.decorationCost = decorationCost;
	}

	public String getDecorationMethod() {
		return decorationMethod;
	}

	public void setDecorationMethod(String decorationMethod) {
		this.decorationMethod = decorationMethod;
	}

	public String getRoomType() {
		return roomType;
	}

	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageCount() {
		return imageCount;
	}

	public void setImageCount(String imageCount) {
		this.imageCount = imageCount;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
}
