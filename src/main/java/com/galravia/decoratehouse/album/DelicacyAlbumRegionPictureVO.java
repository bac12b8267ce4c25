/*
 * Turns one JSON object into a picture value holding its url and description strings.
 */
package com.galravia.decoratehouse.album;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One picture of an album region. A JSON null description arrives as the text "null".
 */
public class DelicacyAlbumRegionPictureVO {

	private String url;
	private String description;

	public static DelicacyAlbumRegionPictureVO valueOf(JSONObject iPicture) {
		DelicacyAlbumRegionPictureVO picture = null;
		// A missing "url" or "description" key throws. The partly filled object is then dropped,
		// so the caller gets null.
		try {
			picture = new DelicacyAlbumRegionPictureVO();
			picture.setUrl(iPicture.getString("url"));
			picture.setDescription(iPicture.getString("description"));
		} catch (JSONException e) {
			e.printStackTrace();
			picture = null;
		}
		return picture;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
