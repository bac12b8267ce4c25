/*
 * Holds one marked store together with its mark time. valueOf builds it from JSON, and
 * StoreMarkService.synchronize sends storeId and createTime back, the time as milliseconds.
 */
package com.galravia.decoratehouse.vo;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreMark {

	private Long storeId;

	private String storeName;

	private String storeLogo;

	private Date createTime;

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

	public String getStoreLogo() {
		return storeLogo;
	}

	public void setStoreLogo(String storeLogo) {
		this.storeLogo = storeLogo;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * createTime is the mark time in milliseconds since the epoch.
	 */
	public static StoreMark valueOf(JSONObject jMark) {
		StoreMark storeMark = null;
		// Any missing or unconvertible key returns null, so no partly filled mark is handed out.
		try {
			storeMark = new StoreMark();
			storeMark.setStoreId(jMark.getLong("storeId"));
			storeMark.setStoreName(jMark.getString("storeName"));
			storeMark.setStoreLogo(jMark.getString("storeLogo"));
			// The long is wrapped in a Date, so 86400000 becomes one day after the epoch, and
			// getTime gives the same number back.
			storeMark.setCreateTime(new Date(jMark.getLong("createTime")));
		} catch (JSONException e) {
			e.printStackTrace();
			storeMark = null;
		}
		return storeMark;
	}
}
