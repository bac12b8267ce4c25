/*
 * Builds an album region, made of a name, a description and an ordered picture list, from one JSON
 * object through valueOf. Each element of the pictures array is passed to
 * DelicacyAlbumRegionPictureVO.valueOf.
 */
package com.galravia.decoratehouse.album;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelicacyAlbumRegionVO {

	private String name;
	private String description;
	private List<DelicacyAlbumRegionPictureVO> pictures;

	/**
	 * Any JSONException, such as a missing name, description or pictures key, is printed and makes
	 * the whole result null. The half-filled region is dropped, so callers must check for null.
	 */
	public static DelicacyAlbumRegionVO valueOf(JSONObject iRegion) {
		DelicacyAlbumRegionVO region = null;
		try {
			region = new DelicacyAlbumRegionVO();
			region.setName(iRegion.getString("name"));
			region.setDescription(iRegion.getString("description"));
			
			JSONArray jPictures = iRegion.getJSONArray("pictures");
			List<DelicacyAlbumRegionPictureVO> pictures = new ArrayList<DelicacyAlbumRegionPictureVO>();
			// Pictures keep the JSON array order, and an empty array gives an empty list, not
			// null.
			for (int i = 0; i < jPictures.length(); i++) {
				JSONObject jPicture = jPictures.getJSONObject(i);
				DelicacyAlbumRegionPictureVO picture = DelicacyAlbumRegionPictureVO.valueOf(jPicture);
				pictures.add(picture);
			}
			region.setPictures(pictures);
			
		} catch (JSONException e) {
			e.printStackTrace();
			region = null;
		}
		return region;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<DelicacyAlbumRegionPictureVO> getPictures() {
		return pictures;
	}

	public void setPictures(List<DelicacyAlbumRegionPictureVO> pictures) {
		this.pictures = pictures;
	}

}
