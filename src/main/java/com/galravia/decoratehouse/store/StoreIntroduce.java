/*
 * Holds the introduce reply for one store and builds it from JSON in one step.
 */
package com.galravia.decoratehouse.store;

import org.json.JSONException;
import org.json.JSONObject;

//StoreIntroduce：包括店铺的简介，简介图片，入驻年份，预约人数和关注人数
public class StoreIntroduce {
    private Long storeId;

    private String introduce;

    private String imageUrl; //简介图片地址

    private String joinYear;

    /**
     * Counts are kept as strings and shown exactly as received.
     */
    private String bookingCount;

    /**
     * This default of 0 only matters for objects built without valueOf, which replaces it on
     * success.
     */
    private String markCount="0";

    /**
     * All six keys must be present: getString and getLong throw JSONException on a missing key,
     * and the method then returns null instead of a partly filled object. A JSON null comes back
     * from getString as the text null, not as a Java null, and getLong also accepts a numeric
     * string.
     */
    public static StoreIntroduce valueOf(JSONObject response) {
        StoreIntroduce storeIntroduce=null;
        try {
            storeIntroduce = new StoreIntroduce();
            storeIntroduce.setStoreId(response.getLong("storeId"));
            storeIntroduce.setIntroduce(response.getString("introduce"));
            storeIntroduce.setImageUrl(response.getString("imageUrl"));
            storeIntroduce.setJoinYear(response.getString("joinYear"));
            storeIntroduce.setBookingCount(response.getString("bookingCount"));
            storeIntroduce.setMarkCount(response.getString("markCount"));
        } catch (JSONException e) {
            e.printStackTrace();
            storeIntroduce = null;
        }
        return storeIntroduce;
    }

    public Long getStoreId() {
        return storeId;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getJoinYear() {
        return joinYear;
    }

    public void setJoinYear(String joinYear) {
        this.joinYear = joinYear;
    }

    public String getBookingCount() {
        return bookingCount;
    }

    public void setBookingCount(String bookingCount) {
        this.bookingCount = bookingCount;
    }

    public String getMarkCount() {
        return markCount;
    }

    public void setMarkCount(String markCount) {
        this.markCount = markCount;
    }
}
