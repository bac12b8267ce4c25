/*
 * Holds one album row built from a JSON object. valueOf copies six required fields into a new
 * instance through its setters; the rest of the class is plain getters and setters.
 */
package com.galravia.decoratehouse.settings;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAlbumMark {

    private Long delicacyAlbumId;

    private String title;

    private String coverImageUrl;

    private String storeId;

    private String storeName;

    private String storeLogoImageUrl;

    /**
     * Returns null rather than a partly filled object when any key is missing or cannot be
     * converted, so callers must check for null.
     */
    public static MyAlbumMark valueOf(JSONObject response) {
        MyAlbumMark myAlbumMark = null;
        try {
            myAlbumMark = new MyAlbumMark();
            // getLong also converts a number sent as a string, so "12" gives 12. storeId, by
            // contrast, is kept as text.
            myAlbumMark.setDelicacyAlbumId(response.getLong("delicacyAlbumId"));
            myAlbumMark.setTitle(response.getString("title"));
            myAlbumMark.setCoverImageUrl(response.getString("coverImageUrl"));
            myAlbumMark.setStoreId(response.getString("storeId"));
            myAlbumMark.setStoreName(response.getString("storeName"));
            myAlbumMark.setStoreLogoImageUrl(response.getString("storeLogoImageUrl"));
        } catch (JSONException e) {
            e.printStackTrace();
            // Reset to null because the object was already created before the failing get.
            myAlbumMark = null;
        }
        return myAlbumMark;
    }

    public Long getDelicacyAlbumId() {
        return delicacyAlbumId;
    }

    public void setDelicacyAlbumId(Long delicacyAlbumId) {
        this.delicacyAlbumId = delicacyAlbumId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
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

    public String getStoreLogoImageUrl() {
        return storeLogoImageUrl;
    }

    public void setStoreLogoImageUrl(String storeLogoImageUrl) {
        this.storeLogoImageUrl = storeLogoImageUrl;
    }
}
