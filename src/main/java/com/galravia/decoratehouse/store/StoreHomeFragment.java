/*
 * Fills the store's first tab with its join year, booking and mark counts, introduction text and
 * picture, all from a per-store introduce request. The fragment owns its own Volley queue and
 * image loader, created in onCreateView and stopped in onDestroyView. onActivityCreated runs after
 * onCreateView, reads storeId from the arguments and sends the request, so the views and queue
 * already exist when the reply handler writes to them.
 */
package com.galravia.decoratehouse.store;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.utils.CommonUtils;

import org.json.JSONObject;

public class StoreHomeFragment extends Fragment {
    TextView mJoinYear;
    TextView mBookingCount;
    TextView mMarkCount;
    TextView mStoreIntroduce;
    ImageView mStoreIntroduceImage;
    Long storeId;
    StoreIntroduce storeIntroduce;
    JsonObjectRequest storeRequest;
    RequestQueue mQueue;
    ImageLoader imageLoader;

    /**
     * The bundle becomes the fragment's arguments, where onActivityCreated finds storeId.
     */
    public static StoreHomeFragment newInstance(Context context, Bundle bundle) {
        StoreHomeFragment newFragment = new StoreHomeFragment();
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_tab_home, container, false);
        mJoinYear = (TextView) view.findViewById(R.id.store_join_year);
        mBookingCount = (TextView) view.findViewById(R.id.store_booking_count);
        mMarkCount = (TextView) view.findViewById(R.id.store_mark_count);
        mStoreIntroduce = (TextView) view.findViewById(R.id.store_introduce);
        mStoreIntroduceImage = (ImageView) view.findViewById(R.id.store_introduce_image);
        //init network
        mQueue = Volley.newRequestQueue(getActivity());
        imageLoader = new ImageLoader(mQueue, DecorateApplication.getImageCache());
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getLong returns 0 if the key is absent.
        storeId = getArguments().getLong("storeId");
        initStore();
    }

    private void initStore() {
        // For storeId 42 this requests SERVER + /resource/decoratehouse/store/42/introduce.
        storeRequest = new JsonObjectRequest(DecorateApplication.SERVER + "/resource/decoratehouse/store" + "/" + storeId + "/introduce", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        storeIntroduce = StoreIntroduce.valueOf(response);
                        // A reply that lacks a key gives null, and the tab stays as it is.
                        if (storeIntroduce == null) {
                            return;
                        }
                        // Values are inserted as received; joinYear 3, bookingCount 15 and
                        // markCount 8 read 入驻示例平台3年, 15人预约过 and 8人关注.
                        mJoinYear.setText("入驻示例平台"+storeIntroduce.getJoinYear()+"年");
                        mBookingCount.setText(storeIntroduce.getBookingCount()+"人预约过");
                        mMarkCount.setText(storeIntroduce.getMarkCount()+"人关注");
                        mStoreIntroduce.setText(storeIntroduce.getIntroduce());
                        // org.json's getString turns a JSON null into the text null, so both that
                        // string and a Java null count as no picture; with no picture the view is
                        // hidden but keeps its space.
                        if (!"null".equals(storeIntroduce.getImageUrl()) && storeIntroduce.getImageUrl() != null) {
                            ImageLoader.ImageListener listener = ImageLoader.getImageListener(
                                    mStoreIntroduceImage, R.drawable.home_logo_default, R.drawable.home_logo_default);
                            imageLoader.get(storeIntroduce.getImageUrl(), listener);
                        }else{
                            mStoreIntroduceImage.setVisibility(View.INVISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
            }
        });
        mQueue.add(storeRequest);
    }

    @Override
    public void onDestroyView() {
        // The queue made in onCreateView is handed to CommonUtils.stopQueue before the view goes.
        CommonUtils.stopQueue(mQueue);
        super.onDestroyView();
    }
}
