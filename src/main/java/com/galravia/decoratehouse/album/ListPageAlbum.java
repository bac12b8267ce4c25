/*
 * Represents one album entry in a list, filled from JSON by valueOf with ten required fields and
 * otherwise only storing them through accessors. Unlike in RecommendAlbum and StoreHomeAlbum,
 * storeId is read as a number into a Long. imageCount stays a string.
 */
package com.galravia.decoratehouse.album;

import org.json.JSONException;
import org.json.JSONObject;

public class ListPageAlbum {

	private Long delicacyAlbumId;

	private String coverImageUrl;

	/**
	 * Kept as the text getString returns, and no count arithmetic is done on it here.
	 */
	private String imageCount;

	private String storeLogoUrl;

	private String storeName;

	/**
	 * Filled from the JSON key decorationStyle, even though the field, setter and getter use this
	 * spelling.
	 */
	private String deocrationStyle;

	private String roomType;

	private String decorationMethod;

	/**
	 * Filled from the JSON key decorationCost under this field spelling.
	 */
	private String decoraitonCost;

	private Long storeId;

	/**
	 * A missing key, or a value getLong cannot convert for delicacyAlbumId or storeId, raises
	 * JSONException. The exception is printed and the method returns null instead of a partly
	 * filled object.
	 */
	public static ListPageAlbum valueOf(JSONObject iListPageAlbum) {
		ListPageAlbum listPageAlbum = null;

		try {
			listPageAlbum = new ListPageAlbum();
			listPageAlbum.setDelicacyAlbumId(iListPageAlbum.getLong("delicacyAlbumId"));
			listPageAlbum.setCoverImageUrl(iListPageAlbum.getString("coverImageUrl"));
			listPageAlbum.setImageCount(iListPageAlbum.getString("imageCount"));
			listPageAlbum.setStoreLogoUrl(iListPageAlbum.getString("storeLogoUrl"));
			listPageAlbum.setStoreName(iListPageAlbum.getString("storeName"));
			listPageAlbum.setDeocrationStyle(iListPageAlbum.getString("decorationStyle"));
			listPageAlbum.setRoomType(iListPageAlbum.getString("roomType"));
			listPageAlbum.setDecorationMethod(iListPageAlbum.getString("decorationMethod"));
			listPageAlbum.setDecoraitonCost(iListPageAlbum.getString("decorationCost"));
			// getLong accepts a number or a numeric string, so a store id of "abc" would fail here
			// and make the whole entry null.
			listPageAlbum.setStoreId(iListPageAlbum.getLong("storeId"));
		} catch (JSONException e) {
			e.printStackTrace();
			listPageAlbum = null;
		}

		return listPageAlbum;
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

	public String getImageCount() {
		return imageCount;
	}

	public void setImageCount(String imageCount) {
		this.imageCount = imageCount;
	}

	public String getStoreLogoUrl() {
		return storeLogoUrl;
	}

	public void setStoreLogoUrl(String storeLogoUrl) {
		this.storeLogoUrl = storeLogoUrl;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getDeocrationStyle() {
		return deocrationStyle;
	}

	public void setDeocrationStyle(String deocrationStyle) {
		this.deocrationStyle = deocrationStyle;
	}

	public String getRoomType() {
		return roomType;
	}

	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}

	public String getDecorationMethod() {
		return decorationMethod;
	}

	public void setDecorationMethod(String decorationMethod) {
		this.decorationMethod = decorationMethod;
	}

	public String getDecoraitonCost() {
		return decoraitonCost;
	}

	public void setDecoraitonCost(String decoraitonCost) {
		this.decoraitonCost = decoraitonCost;
	}

	public Long getStoreId() {
		return storeId;
	}

	public void setStoreId(Long storeId) {
		this.storeId = storeId;
	}

}
