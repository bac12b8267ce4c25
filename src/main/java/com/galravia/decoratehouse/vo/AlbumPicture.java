/*
 * Holds one album picture's id with its thumbnail and full image URLs, which valueOf reads from
 * JSON.
 */
package com.galravia.decoratehouse.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumPicture {

	private String pictureId;

	private String pictureThumbnailsUrl; // 图片缩略图URL

	private String pictureUrl; // 图片定义图URL

	public String getPictureId() {
		return pictureId;
	}

	public void setPictureId(String pictureId) {
		this.pictureId = pictureId;
	}

	public String getPictureThumbnailsUrl() {
		return pictureThumbnailsUrl;
	}

	public void setPictureThumbnailsUrl(String pictureThumbnailsUrl) {
		this.pictureThumbnailsUrl = pictureThumbnailsUrl;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	/**
	 * All three keys are required strings. Any failure prints the stack trace and returns null
	 * rather than a partly filled object, so callers must skip or handle null.
	 */
	public static AlbumPicture valueOf(JSONObject jPicture) {
		AlbumPicture albumPicture = null;
		try {
			albumPicture = new AlbumPicture();
			albumPicture.setPictureId(jPicture.getString("pictureId"));
			albumPicture.setPictureThumbnailsUrl(jPicture.getString("pictureThumbnailsUrl"));
			albumPicture.setPictureUrl(jPicture.getString("pictureUrl"));
		} catch (JSONException e) {
			e.printStackTrace();
			albumPicture = null;
		}
		return albumPicture;
	}
}
