/*
 * Shows a store's current promotion on the last tab, or an empty layout when there is none.
 * onCreateView builds the fragment's own queue and image loader and finds both layouts;
 * onActivityCreated then reads storeId and sends the promotion request. The reply decides which of
 * the two layouts is visible: an introduce of JSON null or any missing key gives the empty layout,
 * while otherwise the promotion text, time and up to two pictures are filled. The queue is stopped
 * when the view is destroyed.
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
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StorePromotionsFragment extends Fragment {
    Long storeId;
    JsonObjectRequest mRequest;
    RequestQueue mQueue;
    ImageLoader imageLoader;
    View mEmptyLayout;
    View mPromotionLayout;
    TextView mPromotionTime;
    TextView mPromotionIntroduce;
    NetworkImageView mPromotionImage1;
    NetworkImageView mPromotionImage2;

    public static StorePromotionsFragment newInstance(Context context, Bundle bundle) {
        StorePromotionsFragment newFragment = new StorePromotionsFragment();
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The queue and loader are made here so they exist before onActivityCreated sends the
        // request.
        mQueue = Volley.newRequestQueue(getActivity());
        imageLoader = new ImageLoader(mQueue, DecorateApplication.getImageCache());
        View view = inflater.inflate(R.layout.store_tab_promotions, container, false);
        mEmptyLayout = view.findViewById(R.id.layout_empty);
        mPromotionLayout = view.findViewById(R.id.layout_promotion);

        mPromotionTime = (TextView) view.findViewById(R.id.promotion_time);
        mPromotionIntroduce = (TextView) view.findViewById(R.id.promotion_content);
        mPromotionImage1 = (NetworkImageView) view.findViewById(R.id.promotion_image1);
        mPromotionImage2 = (NetworkImageView) view.findViewById(R.id.promotion_image2);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getLong gives 0 when the key is absent.
        storeId = getArguments().getLong("storeId");
        initPromotion();
    }

    private void initPromotion() {
        // For storeId 42 the URL is SERVER + /resource/decoratehouse/store/42/promotion/introduce.
        mRequest = new JsonObjectRequest(DecorateApplication.SERVER + "/resource/decoratehouse/store" + "/" + storeId + "/promotion/introduce", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String introduce = null;
                try {
                    // A missing introduce key throws straight into the catch below, which shows
                    // the empty layout.
                    introduce = response.getString("introduce");
                    // A JSON null arrives from getString as the text null, which here means no
                    // promotion.
                    if ("null".equals(introduce)) {
                        mEmptyLayout.setVisibility(View.VISIBLE);
                        mPromotionLayout.setVisibility(View.GONE);
                    } else {
                        // Both visibilities are set on every parsed reply, so one of the two
                        // layouts shows and the other is gone.
                        mEmptyLayout.setVisibility(View.GONE);
                        mPromotionLayout.setVisibility(View.VISIBLE);
                        // Once introduce is present these three keys are required. A missing one
                        // throws, and the empty layout is shown again.
                        String oneImageUrl = response.getString("oneImageUrl");
                        String twoImageUrl = response.getString("twoImageUrl");
                        String time = response.getString("time");

                        mPromotionTime.setText(time);
                        mPromotionIntroduce.setText(introduce);
                        // Each picture loads only when its URL is not the text null; otherwise
                        // that view is left as the layout made it. The default image shows while
                        // loading, and no_photo shows on failure.
                        if (!"null".equals(oneImageUrl)) {
                            mPromotionImage1.setDefaultImageResId(R.drawable.introduce_default);
                            mPromotionImage1.setErrorImageResId(R.drawable.no_photo);
                            mPromotionImage1.setImageUrl(oneImageUrl, imageLoader);
                        }
                        if (!"null".equals(twoImageUrl)) {
                            mPromotionImage2.setDefaultImageResId(R.drawable.introduce_default);
                            mPromotionImage2.setErrorImageResId(R.drawable.no_photo);
                            mPromotionImage2.setImageUrl(twoImageUrl, imageLoader);
                        }
                    }
                } catch (JSONException e) {
                    // Any parse failure falls back to the empty layout, even if the promotion
                    // layout was just made visible.
                    e.printStackTrace();
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mPromotionLayout.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged, and neither layout's visibility is changed.
                Log.e("TAG", error.getMessage(), error);
            }
        });
        mQueue.add(mRequest);
    }

    @Override
    public void onDestroyView() {
        // The queue made in onCreateView is passed to CommonUtils.stopQueue as the view goes.
        CommonUtils.stopQueue(mQueue);
        super.onDestroyView();
    }
}
