/*
 * Shows a store's introduction text and image. It reads the store id from the intent, requests the
 * store's introduce endpoint, and on reply shows either the introduction layout or an empty
 * layout. The choice depends on whether the reply's image URL is JSON null. The window is set up
 * with a custom title bar, which holds the back button.
 */
package com.galravia.decoratehouse;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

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

public class StoreIntroduceActivity extends BaseActivity {

    Long storeId;

    RequestQueue mQueue;
    JsonObjectRequest mRequest;

    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the window is created.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // The feature must be requested before setContentView. setFeatureInt then installs the
        // custom title layout, and it must come after the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_store_introduce);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_head_introduce);
        mQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(mQueue, DecorateApplication.getMemoryImageCache());

        Intent intent = getIntent();
        // A missing extra gives 0, which then goes into the URL as ".../store/0".
        storeId = intent.getLongExtra("storeId", 0);

        initTitle();
        initIntroduce();
    }

    private void initTitle() {
        Button mBack = (Button) findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initIntroduce() {
        String url = DecorateApplication.SERVER + "/resource/decoratehouse/store/" + storeId + "/introduce";
        mRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // getString throws JSONException when either key is missing. The catch block
                    // then leaves both layouts as they were inflated.
                    String introduce = jsonObject.getString("introduce");
                    String introduceImage = jsonObject.getString("imageUrl");


                    View mIntroduceLayout = findViewById(R.id.layout_introduce);
                    View mEmptyLayout = findViewById(R.id.layout_empty);

                    // org.json returns the literal text "null" for a JSON null, so a null image
                    // switches to the empty layout. The introduce text is not checked this way.
                    if ("null".equals(introduceImage)) {
                        mEmptyLayout.setVisibility(View.VISIBLE);
                        mIntroduceLayout.setVisibility(View.GONE);
                    } else {
                        mEmptyLayout.setVisibility(View.GONE);
                        mIntroduceLayout.setVisibility(View.VISIBLE);
                        NetworkImageView mIntroduceImage = (NetworkImageView) findViewById(R.id.store_introduce_image);
                        TextView mIntroduce=(TextView) findViewById(R.id.store_introduce);
                        mIntroduceImage.setDefaultImageResId(R.drawable.introduce_default);
                        mIntroduceImage.setErrorImageResId(R.drawable.no_photo);
                        // The default image shows while loading, and no_photo is shown if the load
                        // fails.
                        mIntroduceImage.setImageUrl(introduceImage, imageLoader);
                        mIntroduce.setText(introduce);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("TAG", volleyError.getMessage(), volleyError);
            }
        });

        mQueue.add(mRequest);
    }

    @Override
    protected void onDestroy() {
        // The queue is handed to CommonUtils.stopQueue before the base class teardown.
        CommonUtils.stopQueue(mQueue);
        super.onDestroy();
    }
}
