/*
 * Shows up to two promotion images for the store whose id arrives in the "storeId" extra. The
 * activity builds its own Volley queue and an ImageLoader backed by the application's memory image
 * cache. One GET request fetches the fields oneImageUrl and twoImageUrl. When both are the string
 * "null" an empty layout is shown; otherwise the promotion layout appears and each image that is
 * present is loaded. The queue is stopped in onDestroy.
 */
package com.galravia.decoratehouse;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;
import com.galravia.decoratehouse.utils.CommonUtils;

public class StorePromotionActivity extends BaseActivity {

    /**
     * This activity owns its queue, which is created in onCreate and stopped in onDestroy.
     */
    RequestQueue mQueue;
    JsonObjectRequest mRequest;

    /**
     * Images go through the application-wide memory image cache rather than one kept per activity.
     */
    ImageLoader imageLoader;

    Long storeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_store_promotion);

        getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.include_head_promotion);

        mQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(mQueue, DecorateApplication.getMemoryImageCache());

        // Defaults to 0 when the extra is missing, which gives a URL ending in
        // "/store/0/promotion/introduce".
        storeId = getIntent().getLongExtra("storeId", 0);

        initTitle();
        initPromotion();

    }

    private void initTitle() {

        Button mBack = (Button) findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StorePromotionActivity.this.finish();
            }
        });
    }

    private void initPromotion() {

        mRequest = new JsonObjectRequest(DecorateApplication.SERVER + "/resource/decoratehouse/store/" + storeId + "/promotion/introduce",
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // getString throws if either key is missing, and the catch then leaves both
                    // layouts exactly as inflated.
                    String promotionImage1 = response.getString("oneImageUrl");
                    String promotionImage2 = response.getString("twoImageUrl");

                    View mPromotionLayout = findViewById(R.id.layout_promotion);
                    View mEmptyLayout = findViewById(R.id.layout_empty);

                    // The server sends the literal string "null" when an image is absent
                    if("null".equals(promotionImage1) && "null".equals(promotionImage2)) {
                        mEmptyLayout.setVisibility(View.VISIBLE);
                        mPromotionLayout.setVisibility(View.GONE);
                    }
                    else {
                        mEmptyLayout.setVisibility(View.GONE);
                        mPromotionLayout.setVisibility(View.VISIBLE);

                        // Each image is bound on its own, so if image1 has a URL and image2 is
                        // "null", the promotion layout shows and only the first view loads an
                        // image.
                        if(!"null".equals(promotionImage1)) {
                            NetworkImageView mPromotionImage1 = (NetworkImageView) findViewById(R.id.store_promotion_image1);

                            // The introduce placeholder shows while the image loads, and no_photo
                            // replaces it if the load fails.
                            mPromotionImage1.setDefaultImageResId(R.drawable.introduce_default);
                            mPromotionImage1.setErrorImageResId(R.drawable.no_photo);
                            mPromotionImage1.setImageUrl(promotionImage1, imageLoader);
                        }

                        if(!"null".equals(promotionImage2)) {
                            NetworkImageView mPromotionImage2 = (NetworkImageView) findViewById(R.id.store_promotion_image2);

                            mPromotionImage2.setDefaultImageResId(R.drawable.introduce_default);
                            mPromotionImage2.setErrorImageResId(R.drawable.no_photo);
                            mPromotionImage2.setImageUrl(promotionImage2, imageLoader);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged, and the screen keeps its inflated layout state.
                Log.e("TAG", error.getMessage(), error);
            }
        });

        mQueue.add(mRequest);
    }

    @Override
    protected void onDestroy() {
        // The queue is stopped before super.onDestroy, while this activity still holds it.
        CommonUtils.stopQueue(mQueue);
        super.onDestroy();
    }
}
