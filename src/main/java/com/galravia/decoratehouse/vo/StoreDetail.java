/*
 * Holds a store's detail: its id, name, logo URL, join year, mark count, rank, booking count,
 * status and whether it is marked. valueOf builds it from one JSON object.
 */
package com.galravia.decoratehouse.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetail {

	private Long storeId;

	private String storeName;

	private String logoImageUrl;

	private String joinYear;

	/**
	 * markCount, rankIndex and bookingCount are held as strings here, while Store keeps rank and
	 * booking count as Integer.
	 */
	private String markCount;

	private String rankIndex;

	private String bookingCount;

	private Boolean isMark;

	private String status;

	public Long getStoreId() {
		return storeId;
	}

	public void setStoreId(Long storeId) {
		this.storeId = storeId;
	}

	public String getJoinYear() {
		return joinYear;
	}

	public void setJoinYear(String joinYear) {
		this.joinYear = joinYear;
	}

	public String getLogoImageUrl() {
		return logoImageUrl;
	}

	public void setLogoImageUrl(String logoImageUrl) {
		this.logoImageUrl = logoImageUrl;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getBookingCount() {
		return bookingCount;
	}

	public void setBookingCount(String bookingCount) {
		this.bookingCount = bookingCount;
	}

	public String getRankIndex() {
		return rankIndex;
	}

	public void setRankIndex(String rankIndex) {
		this.rankIndex = rankIndex;
	}

	public Boolean getIsMark() {
		return isMark;
	}

	public void setIsMark(Boolean isMark) {
		this.isMark = isMark;
	}

	public String getMarkCount() {
		return markCount;
	}

	public void setMarkCount(String markCount) {
		this.markCount = markCount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * All nine keys are required. The first missing or mistyped one stops parsing, prints the
	 * stack trace and makes the method return null, so no partly filled object reaches the caller.
	 */
	public static StoreDetail valueOf(JSONObject response) {
		StoreDetail store = null;
		try {
			store = new StoreDetail();
			store.setStoreId(response.getLong("storeId"));
			store.setStoreName(response.getString("storeName"));
			store.setLogoImageUrl(response.getString("logoImageUrl"));
			store.setJoinYear(response.getString("joinYear"));
			store.setMarkCount(response.getString("markCount"));
			store.setRankIndex(response.getString("rankIndex"));
			store.setBookingCount(response.getString("bookingCount"));
			store.setIsMark(response.getBoolean("isMark"));
			store.setStatus(response.getString("status"));
		} catch (JSONException e) {
			e.printStackTrace();
			store = null;
		}
		return store;
	}
}
