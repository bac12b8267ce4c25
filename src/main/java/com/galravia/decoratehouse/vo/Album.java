/*
 * Holds an album's id, name and cover image id, which valueOf reads from a JSON object.
 */
package com.galravia.decoratehouse.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class Album {

	private Long albumId;

	private String albumName;

	private String coverImageId;

	public Long getAlbumId() {
		return albumId;
	}

	public void setAlbumId(Long albumId) {
		this.albumId = albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getCoverImageId() {
		return coverImageId;
	}

	public void setCoverImageId(String coverImageId) {
		this.coverImageId = coverImageId;
	}

	/**
	 * Reads "albumId" as a long and the other two as strings. If any key is missing or of the
	 * wrong type, it prints the error and returns null, so callers must check for null.
	 */
	public static Album valueOf(JSONObject jAlbum) {
		Album album = null;
		try {
			album = new Album();
			album.setAlbumId(jAlbum.getLong("albumId"));
			album.setAlbumName(jAlbum.getString("albumName"));
			album.setCoverImageId(jAlbum.getString("coverImageId"));
		} catch (JSONException e) {
			e.printStackTrace();
			album = null;
		}
		return album;
	}
}
