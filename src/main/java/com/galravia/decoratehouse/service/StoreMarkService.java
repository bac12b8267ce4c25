/*
 * Sends a phone number's store favourites to the server as form POSTs. mark and unMark each send
 * one store id, while synchronize sends a whole list serialised to a JSON string. All three go
 * through post, which queues a JsonObjectPostRequest on the caller's queue and only logs the reply
 * or error. Callers therefore get no result back, and each call returns before its request
 * finishes.
 */
package com.galravia.decoratehouse.service;

import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.vo.StoreMark;
import com.galravia.decoratehouse.widget.JsonObjectPostRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺收藏服务：把登录手机号的收藏告诉服务器
 */
public class StoreMarkService {

    /**
     * 收藏
     */
    public static void mark(RequestQueue queue, Long storeId) {
        Map<String, String> params = new HashMap<String, String>();
        // storeId must be non-null, because toString on a null Long throws before anything is
        // queued.
        params.put("storeId", storeId.toString());
        params.put("mobile", DecorateApplication.getMobile());
        post(queue, DecorateApplication.SERVER + "/resource/decoratehouse/store/mark", params);
    }

    /**
     * 取消收藏
     */
    public static void unMark(RequestQueue queue, Long storeId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("storeId", storeId.toString());
        params.put("mobile", DecorateApplication.getMobile());
        post(queue, DecorateApplication.SERVER + "/resource/decoratehouse/store/mark/cancel", params);
    }

    /**
     * 同步本地收藏：marks参数是[{"storeId":1,"createTime":毫秒}]形式的JSON数组
     */
    public static void synchronize(RequestQueue queue, List<StoreMark> marks) {
        // Each mark becomes {"storeId": id, "createTime": millis}, so a mark made 1500 ms after
        // the epoch gives createTime 1500. An empty list sends "[]".
        JSONArray jMarks = new JSONArray();
        try {
            for (StoreMark mark : marks) {
                JSONObject jMark = new JSONObject();
                jMark.put("storeId", mark.getStoreId());
                jMark.put("createTime", mark.getCreateTime().getTime());
                jMarks.put(jMark);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", DecorateApplication.getMobile());
        params.put("marks", jMarks.toString());
        post(queue, DecorateApplication.SERVER + "/resource/decoratehouse/store/mark/synchronize", params);
    }

    /**
     * Both listeners only log, so a failure is never reported back to the caller.
     */
    private static void post(RequestQueue queue, String url, Map<String, String> params) {
        JsonObjectPostRequest request = new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("店铺收藏", response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("店铺收藏", error.getMessage(), error);
            }
        }, params);
        queue.add(request);
    }
}
