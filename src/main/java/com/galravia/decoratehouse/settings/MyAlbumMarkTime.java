/*
 * Holds one group of album marks that share a mark time, built from a server JSON object by
 * valueOf. The activity turns each element of its response array into one of these, and the nested
 * list adapter shows getMarkList for that group.
 */
package com.galravia.decoratehouse.settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAlbumMarkTime {

    private String markTime;

    private List<MyAlbumMark> markList;

    /**
     * Reads "markTime" and the "delicacyAlbumMarkItemVOList" array, converting each element with
     * MyAlbumMark.valueOf; an empty array yields an empty list, while any JSONException, such as a
     * missing key or a wrong type, makes it return null instead of a half-filled group.
     */
    public static MyAlbumMarkTime valueOf(JSONObject response){
        MyAlbumMarkTime myAlbumMarkTime = null;
        try{
            myAlbumMarkTime = new MyAlbumMarkTime();
            myAlbumMarkTime.setMarkTime(response.getString("markTime"));
            JSONArray jAlbumMarkList = response.getJSONArray("delicacyAlbumMarkItemVOList");
            List<MyAlbumMark> myAlbumMarks = new ArrayList<MyAlbumMark>();
            for(int i=0; i< jAlbumMarkList.length(); i++){
                JSONObject jAlbumMark = jAlbumMarkList.getJSONObject(i);
                MyAlbumMark myAlbumMark = MyAlbumMark.valueOf(jAlbumMark);
                myAlbumMarks.add(myAlbumMark);
            }
            myAlbumMarkTime.setMarkList(myAlbumMarks);
        }catch(JSONException e){
            e.printStackTrace();
            myAlbumMarkTime = null;
        }
        return myAlbumMarkTime;
    }

    public String getMarkTime() {
        return markTime;
    }

    public void setMarkTime(String markTime) {
        this.markTime = markTime;
    }

    public List<MyAlbumMark> getMarkList() {
        return markList;
    }

    public void setMarkList(List<MyAlbumMark> markList) {
        this.markList = markList;
    }
}
