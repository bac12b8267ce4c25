/*
 * Holds a store's listing data: its id, name, rank and booking count, plus its logo, round logo
 * and cover image URLs. valueOf fills it from a JSON object, and the setters allow later changes.
 */
package com.galravia.decoratehouse.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class Store {

	private Long storeId;

	private String storeName;

	private Integer rankIndex;

	private String logoImageUrl;

	private Integer bookingCount;

	private String coverImageUrl;

	private String roundLogoImageUrl; // 通过圆角的店铺图标

	public Long getStoreId() {
		return storeId;
	}

	public void setStoreId(Long storeId) {
		this.storeId = storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public Integer getRankIndex() {
		return rankIndex;
	}

	public void setRankIndex(Integer rankIndex) {
		this.rankIndex = rankIndex;
	}

	public String getLogoImageUrl() {
		return logoImageUrl;
	}

	public void setLogoImageUrl(String logoImageUrl) {
		this.logoImageUrl = logoImageUrl;
	}

	public Integer getBookingCount() {
		return bookingCount;
	}

	public void setBookingCount(Integer bookingCount) {
		this.bookingCount = bookingCount;
	}

	public String getCoverImageUrl() {
		return coverImageUrl;
	}

	public void setCoverImageUrl(String coverImageUrl) {
		this.coverImageUrl = coverImageUrl;
	}

	public String getRoundLogoImageUrl() {
		return roundLogoImageUrl;
	}

	public void setRoundLogoImageUrl(String roundLogoImageUrl) {
		this.roundLogoImageUrl = roundLogoImageUrl;
	}

	/**
	 * Unlike the other parsers in this package, this one lets JSONException reach the caller.
	 * storeId, storeName, rankIndex, bookingCount and logoImageUrl are required, and a missing one
	 * throws before anything is returned.
	 */
	public static Store valueOf(JSONObject jStore) throws JSONException {
		Store store = new Store();
		store.setStoreId(jStore.getLong("storeId"));
		store.setStoreName(jStore.getString("storeName"));
		store.setRankIndex(jStore.getInt("rankIndex"));
		store.setBookingCount(jStore.getInt("bookingCount"));
		store.setLogoImageUrl(jStore.getString("logoImageUrl"));
		// The round logo and cover keys are optional; when either is absent, its field stays null.
		if (jStore.has("roundLogoImageUrl")) {
			store.setRoundLogoImageUrl(jStore.getString("roundLogoImageUrl"));
		}
		if (jStore.has("coverImageUrl")) {
			store.setCoverImageUrl(jStore.getString("coverImageUrl"));
		}
		return store;
	}
}
