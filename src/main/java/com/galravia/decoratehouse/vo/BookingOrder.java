/*
 * Holds one booking built from a JSON object. valueOf copies seven required keys through the
 * setters, keeping the ids and createTime as text and isComment as a Boolean.
 */
package com.galravia.decoratehouse.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingOrder {

	private String bookingId;

	private String storeId;

	private String storeName;

	private String logoImageUrl;

	private String mobile;

	private String createTime;

	private Boolean isComment;

	public String getBookingId() {
		return bookingId;
	}

	public void setBookingId(String bookingId) {
		this.bookingId = bookingId;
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

	public String getLogoImageUrl() {
		return logoImageUrl;
	}

	public void setLogoImageUrl(String logoImageUrl) {
		this.logoImageUrl = logoImageUrl;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public Boolean isComment() {
		return isComment;
	}

	public void setIsComment(Boolean isComment) {
		this.isComment = isComment;
	}

	/**
	 * Returns null, not a partly filled order, when any of the seven keys is missing or cannot be
	 * converted, so callers must check for null.
	 */
	public static BookingOrder valueOf(JSONObject jOrder) {
		BookingOrder order = null;
		try {
			order = new BookingOrder();
			order.setBookingId(jOrder.getString("bookingId"));
			// getString also returns a numeric value as text, so 15 becomes "15"; the ids may
			// arrive as numbers or strings.
			order.setStoreId(jOrder.getString("storeId"));
			order.setStoreName(jOrder.getString("storeName"));
			order.setLogoImageUrl(jOrder.getString("logoImageUrl"));
			order.setMobile(jOrder.getString("mobile"));
			order.setCreateTime(jOrder.getString("createTime"));
			// getBoolean accepts true or false, or the strings "true" and "false" in any case.
			// Anything else makes the order null.
			order.setIsComment(jOrder.getBoolean("isComment"));
		} catch (JSONException e) {
			e.printStackTrace();
			order = null;
		}
		return order;
	}
}
