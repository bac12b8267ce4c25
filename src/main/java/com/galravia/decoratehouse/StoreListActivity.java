/*
 * Shows the stores of one category, taken from the "categoryId" and "categoryName" intent extras,
 * in a ListView. initStoreList first looks in the in-memory JSON cache under a key built from the
 * category id. On a miss it sends a Volley request and caches the response once it parses. Either
 * path turns the "result" array into Store objects and hands them to StoreListAdapter. Tapping a
 * row cancels every request in mQueue and opens StoreHomeActivity with that store's id. A loading
 * overlay covers the list while data is fetched, and the back key dismisses the overlay before it
 * finishes the activity.
 */
package com.galravia.decoratehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.galravia.decoratehouse.cache.CacheKey;
import com.galravia.decoratehouse.cache.DiskJsonCache;
import com.galravia.decoratehouse.cache.MemoryJsonCache;
import com.galravia.decoratehouse.store.StoreHomeActivity;
import com.galravia.decoratehouse.vo.Store;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//商家列表
public class StoreListActivity extends MenuBaseActivity {

    ListView mStores;
    TextView mBottom;

    /**
     * Holds the last list request so a later initStoreList call can cancel it before issuing a new
     * one.
     */
    JsonObjectRequest mRequest;

    /**
     * Stays null until the first list is bound, and is created only once; later loads swap its
     * data instead.
     */
    StoreListAdapter adapter;

    /**
     * In-memory JSON cache shared through the application; entries are keyed by CacheKey.STORELIST
     * plus the category id.
     */
    MemoryJsonCache cache;
    DiskJsonCache menuCache;

    /**
     * Comes from the intent, 0 when the extra is absent, and serves as both the cache-key suffix
     * and the URL path segment; for id 12 the key is STORELIST + "12" and the URL ends in
     * "/resource/decoratehouse/12".
     */
    Long currentCategoryId;
    TextView mTitle;
    String currentCategoryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the window being created.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        // Android requires requestWindowFeature before setContentView and setFeatureInt after it,
        // so these three calls must keep this order.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_store_list);

        getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.include_head_workslist);

        currentCategoryId = getIntent().getLongExtra("categoryId", 0);
        currentCategoryName = getIntent().getStringExtra("categoryName");

        //继续浏览按钮
        mBottom = (TextView) findViewById(R.id.list_bottom);
        mBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        //设置按钮
        Button mSettings = (Button) findViewById(R.id.settings);
        mSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();

                intent.setClass(StoreListActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        cache = DecorateApplication.getMemoryJsonCache();
        menuCache = DecorateApplication.getJsonCache();

        mStores = (ListView) findViewById(R.id.stores);


        mStores.setOnScrollListener(onScrollListener);
        mStores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Cancelling first stops a list fetch that is still running from delivering its
                // callback after the store page has opened.
                clearQueue();

                // Positions map straight into the adapter's list because the ListView has no
                // header rows and getItemId is the position itself.
                Store store = (Store) adapter.getItem(position);
                Intent intent = new Intent();

                intent.putExtra("storeId", store.getStoreId());
                intent.setClass(StoreListActivity.this, StoreHomeActivity.class);

                startActivity(intent);
            }
        });

        // These views must be looked up before initStoreList, which calls showProgress on them
        // straight away.
        mLoadingLayout = findViewById(R.id.layout_loading);
        mLoadingProgress = (ImageView) findViewById(R.id.loading_progress);

        initStoreList();
        initMenu();
        initTitle();
    }

    View mLoadingLayout;
    ImageView mLoadingProgress;

    private void showProgress() {
        mLoadingLayout.setVisibility(View.VISIBLE);

        // The animation is loaded afresh on each call, so every show restarts the spinner from its
        // first frame.
        Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        mLoadingProgress.startAnimation(loadingAnimation);
    }

    private void hideProgress() {
        mLoadingLayout.setVisibility(View.GONE);
        // The animation is cleared along with hiding the overlay, so it does not keep running on a
        // view that is gone.
        mLoadingProgress.clearAnimation();
    }

    private void initTitle() {

        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(currentCategoryName);

        Button mBack = (Button) findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreListActivity.this.finish();
            }
        });

        //设置按钮
        Button mSettings = (Button) findViewById(R.id.settings);
        mSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();

                intent.setClass(StoreListActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        ImageView mOptionMenuButton = (ImageView) findViewById(R.id.option_menu);
        mOptionMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the tapped view.
                showPopupWindow(v);
            }
        });
    }

    private void initMenu() {
    }

    private void clearQueue() {
        // The filter accepts every request, so cancelAll drops all queued and in-flight requests
        // in mQueue, and Volley delivers no response for a cancelled request.
        mQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(final Request<?> request) {

                return true;
            }
        });
    }

    private void initStoreList() {

        // Any earlier request is cancelled before the progress overlay is shown, so two loads
        // never race to fill the list.
        if (mRequest != null) mRequest.cancel();
        showProgress();

        // A cache hit is parsed synchronously here, and nothing is requested from the network.
        JSONObject storeCache = cache.getJson(CacheKey.STORELIST + currentCategoryId);
        if(storeCache != null) {
            List<Store> stores = new ArrayList<Store>();

            try {
                // The body is expected to look like {"result":[...]}. A JSONException on any
                // element abandons the whole list and leaves the adapter unchanged.
                JSONArray jStores = storeCache.getJSONArray("result");

                for (int i = 0; i < jStores.length(); i++) {
                    JSONObject jStore = jStores.getJSONObject(i);
                    Store store = Store.valueOf(jStore);

                    stores.add(store);
                }

                initStoreList(stores);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This sits outside the try, so the overlay is hidden even when parsing the cached
            // body fails.
            hideProgress();
        } else {
            Log.i("store list", "categoryId:" + getIntent().getLongExtra("categoryId", 1));
            // Passing null as the request body makes JsonObjectRequest issue a GET.
            mRequest = new JsonObjectRequest(DecorateApplication.SERVER + "/resource/decoratehouse/" + currentCategoryId,
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    List<Store> stores = new ArrayList<Store>();

                    try {
                        JSONArray jStores = response.getJSONArray("result");

                        for (int i = 0; i < jStores.length(); i++) {
                            JSONObject jStore = jStores.getJSONObject(i);
                            Store store = Store.valueOf(jStore);

                            stores.add(store);
                        }

                        // Only a body that parses is cached, so the next visit to this category
                        // takes the cached branch with exactly this body.
                        cache.putJson(CacheKey.STORELIST + currentCategoryId, response);
                        initStoreList(stores);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that does not parse shows the same toast as a network failure,
                        // and nothing is cached for this category.
                        Toast.makeText(StoreListActivity.this, "暂时无法链接服务器，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    hideProgress();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Volley runs these callbacks on the main thread, which is why they can show
                    // toasts and change views directly.
                    Log.e("TAG", error.getMessage(), error);

                    Toast.makeText(StoreListActivity.this, "暂时无法链接服务器，请稍后再试", Toast.LENGTH_SHORT).show();

                    hideProgress();
                }
            });


            mQueue.add(mRequest);
        }
    }

    /**
     * The first call creates the adapter and attaches it, and later calls replace its list and
     * call notifyDataSetChanged so the rows redraw.
     */
    private void initStoreList(List<Store> stores) {
        if (adapter == null) {
            adapter = new StoreListAdapter(this, stores);
            mStores.setAdapter(adapter);
        } else {
            adapter.setStores(stores);
            adapter.notifyDataSetChanged();
        }
    }
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * A single holder reference is shared at activity level and reassigned in each getView call;
     * it is valid only within that call.
     */
    StoreHolder holder;

    public class StoreListAdapter extends BaseAdapter {
        Context context;
        List<Store> stores;

        LayoutInflater layoutInflater;

        public StoreListAdapter(Context context, List<Store> stores) {
            this.context = context;

            layoutInflater = LayoutInflater.from(context);

            this.stores = stores;
        }

        public void setStores(List<Store> stores) {
            this.stores = stores;
        }

        public int getCount() {
            // The adapter's list must be non-null, since its size is used as the row count.
            return stores.size();
        }

        public Object getItem(int position) {
            return stores.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row carries its StoreHolder as a tag; without a tag the row is inflated
            // fresh with a null parent, and the holder is built and attached.
            if (convertView != null && convertView.getTag() != null) {
                holder = (StoreHolder) convertView.getTag();
            } else {
                convertView = layoutInflater.inflate(R.layout.store_list_item, null);

                holder = new StoreHolder();

                holder.mLogo = (NetworkImageView) convertView.findViewById(R.id.store_logo);
                holder.mName = (TextView) convertView.findViewById(R.id.store_name);
                holder.mRank = (TextView) convertView.findViewById(R.id.store_rank);
                holder.mBookingCount = (TextView) convertView.findViewById(R.id.store_bc);
                holder.mCover = (NetworkImageView) convertView.findViewById(R.id.store_cover);

                // The default image shows while a URL loads, and the error image shows if the load
                // fails.
                holder.mLogo.setDefaultImageResId(R.drawable.list_logo_default);
                holder.mLogo.setErrorImageResId(R.drawable.list_logo_default);

                holder.mCover.setDefaultImageResId(R.drawable.page_default);
                holder.mCover.setErrorImageResId(R.drawable.page_default);

                convertView.setTag(holder);
            }

            Store store = stores.get(position);

            holder.mName.setText(store.getStoreName());
            // Rank and booking count are boxed values turned into text with toString, so each
            // Store must have both set.
            holder.mRank.setText(store.getRankIndex().toString());
            holder.mBookingCount.setText(store.getBookingCount().toString());
            // Only reload images when the URL bound to the recycled view changed
            if(holder.mLogo.getTag() == null
                    || !holder.mLogo.getTag().equals(store.getLogoImageUrl())) {
                // The tag records the URL last bound to this view. A view recycled from a row with
                // logo URL A, now showing a store whose logo is also A, skips the reload; with URL
                // B it reloads and retags. A null URL leaves the tag null, so that view is
                // re-bound on its next use.
                holder.mLogo.setImageUrl(store.getLogoImageUrl(), imageLoader);
                holder.mLogo.setTag(store.getLogoImageUrl());
            }
            if(holder.mCover.getTag() == null
                    || !holder.mCover.getTag().equals(store.getCoverImageUrl())) {
                holder.mCover.setImageUrl(store.getCoverImageUrl(), imageLoader);
                holder.mCover.setTag(store.getCoverImageUrl());
            }

            return convertView;
        }
    }

    /**
     * Caches a row's subviews so that binding a recycled row needs no findViewById calls.
     */
    public static class StoreHolder {
        private NetworkImageView mLogo;
        private TextView mName;
        private NetworkImageView mCover;
        private TextView mRank;
        private TextView mBookingCount;
    }

    private Integer getMenuSize() {

        DisplayMetrics dm = new DisplayMetrics();
        //获取屏幕信息
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        // Integer arithmetic truncates, so a width of 1080 gives 864 and a width of 1081 gives
        // 86480 / 100 = 864.
        return width * 80 / 100;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Pressing back while loading only hides the overlay and leaves the request running;
            // its callback later hides the overlay again and fills the list.
            if(mLoadingLayout.getVisibility() == View.VISIBLE) {
                hideProgress();
            }else {
                finish();
            }
            // Returning true consumes the back key, so the default back handling does not also
            // run.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
