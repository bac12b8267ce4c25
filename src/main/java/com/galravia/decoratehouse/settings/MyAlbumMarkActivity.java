/*
 * Shows the marked albums of the mobile number from DecorateApplication.getMobile(), grouped under
 * mark-time headers, and loads them page by page. onCreate binds the views, fills the title bar,
 * registers the load-more listener and requests page 1. initData fetches a page, turns each
 * element of the response's array into a group through MyAlbumMarkTime.valueOf, appends the groups
 * to the outer adapter, and uses the total mark count to choose between the empty view, a
 * no-more-data toast and the list, and to decide what to pass to notifyMoreFinish. Scrolling to
 * the end raises pageIndex and fetches the next page; a failed load shows an error view whose tap
 * clears the list and starts again at page 1. Each group row holds a nested RecyclerView whose
 * AlbumMarkAdapter lists that group's albums, and tapping an album opens its detail screen while
 * tapping its store logo or name opens the store.
 */
package com.galravia.decoratehouse.settings;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galravia.decoratehouse.BaseActivity;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.album.AlbumDetailActivity;
import com.galravia.decoratehouse.store.StoreHomeActivity;
import com.galravia.decoratehouse.utils.CommonUtils;
import com.galravia.decoratehouse.widget.LoadMoreRecyclerView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class MyAlbumMarkActivity extends BaseActivity {

    LoadMoreRecyclerView mRecyclerView;

    /**
     * Outer adapter; its markTimes list accumulates the groups of every page loaded since the last
     * reset.
     */
    AlbumMarkTimeAdapter adapter;

    JsonObjectRequest mRequest;

    ImageView mLoading;

    View mEmpty;

    View mError;

    /**
     * Next page to request, starting at 1; onLoadMore raises it and the error view's retry sets it
     * back to 1.
     */
    Integer pageIndex = 1;

    /**
     * Sent as the page size and also compared with the mark count to judge whether another page
     * may follow.
     */
    Integer pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_my_album_mark);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_head_common);
        initView();
        initTitle();
        initLoadMore();
        // The init order matters: initLoadMore and initData use mRecyclerView, the adapter and the
        // status views that initView binds first.
        initData(pageIndex, pageSize);
    }

    private void initView(){
        mRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The footer gets no top gap. Every other item, including the first, gets
                // a 15dp top offset.
                int postion = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
                if(mRecyclerView.getAdapter().getItemViewType(postion) == LoadMoreRecyclerView.TYPE_FOOTER) {
                    outRect.set(0, 0, 0, 0);
                }else if(postion == 0){
                    outRect.set(0, CommonUtils.DipToPx(15), 0, 0);
                }else {
                    outRect.set(0, CommonUtils.DipToPx(15), 0, 0);
                }
            }
        });
        // One outer adapter serves the whole lifetime of the screen; later pages are appended to
        // it rather than replacing it.
        adapter = new AlbumMarkTimeAdapter();
        mRecyclerView.setAdapter(adapter);

        mLoading = (ImageView) findViewById(R.id.layout_loading);
        mEmpty = findViewById(R.id.layout_empty);
        mError = findViewById(R.id.layout_error);
    }

    private void initTitle(){
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("收藏作品");

        Button mBack = (Button) findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAlbumMarkActivity.this.finish();
            }
        });
    }

    private void showError(){
        mError.setVisibility(View.VISIBLE);
        // setOnClickListener replaces any earlier listener, so repeated failures leave exactly one
        // retry handler on the view.
        mError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mError.setVisibility(View.GONE);
                // Retry starts again at page 1, so the spinner and empty-state handling apply
                // again, and the groups already listed are dropped first.
                adapter.markTimes.clear();
                adapter.notifyDataSetChanged();
                pageIndex = 1;
                initData(pageIndex, pageSize);
            }
        });
    }

    private void showProgress(){
        mLoading.setVisibility(View.VISIBLE);
        // The animation is loaded fresh on each call; hideProgress both hides the view and clears
        // the animation.
        Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        mLoading.startAnimation(loadingAnimation);
    }

    private void hideProgress(){
        mLoading.setVisibility(View.GONE);
        mLoading.clearAnimation();
    }

    private void initData(Integer pageIndex, Integer pageSize){
        // Only page 1 shows the full-screen spinner; requests for later pages show no spinner
        // here.
        if(pageIndex == 1){
            showProgress();
        }
        // For example, page 2 with size 20 produces a query ending in "&pageIndex=2&pageSize=20".
        String url = DecorateApplication.SERVER + "/resource/decoratehouse/delicacyalbum/mark/list"
                + "?" + "mobile=" + DecorateApplication.getMobile() + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        // Passing null as the JSON body makes Volley send this JsonObjectRequest as a GET.
        mRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                List<MyAlbumMarkTime> myAlbumMarkTimes = new ArrayList<MyAlbumMarkTime>();
                try{
                    // A missing or non-array "delicacyAlbumMarkList" throws JSONException and goes
                    // to the error branch below.
                    JSONArray jMyAlbumTimes = response.getJSONArray("delicacyAlbumMarkList");
                    for(int i=0; i< jMyAlbumTimes.length(); i++) {
                        myAlbumMarkTimes.add(MyAlbumMarkTime.valueOf(jMyAlbumTimes.getJSONObject(i)));
                    }
                    // Groups are appended before the checks, so the outer list always holds every
                    // group received so far.
                    adapter.addMarkTime(myAlbumMarkTimes);
                    // count is the number of individual marks across all groups, not the number of
                    // groups. For example, groups of 8, 7 and 5 marks give 20.
                    Integer count = 0;
                    for(MyAlbumMarkTime e: myAlbumMarkTimes){
                        for(MyAlbumMark me:e.getMarkList()){
                            count++;
                        }
                    }
                    // Page 1 with no marks swaps the list for the empty view; a later page with
                    // none keeps the list and only toasts; any marks make sure the list is visible
                    // and the empty view hidden.
                    if(count == 0 && pageIndex == 1){
                        mEmpty.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    }else if(count == 0 && pageIndex != 1){
                        Toast.makeText(MyAlbumMarkActivity.this, "没有更多数据了", Toast.LENGTH_LONG).show();
                    }else {
                        mEmpty.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    }
                    // Example: 12 marks with pageSize 20 passes false; 20 or more marks passes
                    // true, since that many marks means at least one group arrived.
                    if(count < pageSize){
                        mRecyclerView.notifyMoreFinish(false);
                    }else {
                        mRecyclerView.notifyMoreFinish(!myAlbumMarkTimes.isEmpty());
                    }
                    // Hidden on every outcome, including later pages where it was never shown.
                    hideProgress();
                }catch(JSONException e){
                    Log.e("TAG", e.getMessage(), e);
                    hideProgress();
                    showError();
                }
            }
        }, new Response.ErrorListener() {
            // Network or server failures take the same path as a parse failure: spinner hidden,
            // error view shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
                hideProgress();
                showError();
            }
        });
        // Volley delivers both listeners on the main thread, which the view changes inside them
        // depend on.
        mQueue.add(mRequest);
    }

    private void initLoadMore(){
        mRecyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The field is raised before the fetch, e.g. from 1 to 2 after the first page; a
                // failed fetch leaves it raised until the error retry resets it to 1.
                pageIndex ++;
                initData(pageIndex, pageSize);
            }
        });
    }

    /**
     * Inner adapter for one group's albums; it keeps and reads the list it receives directly
     * rather than a copy of it.
     */
    class AlbumMarkAdapter extends RecyclerView.Adapter<AlbumMarkAdapter.AlbumMarkViewHolder>{

        List<MyAlbumMark> albumMarks;

        LayoutInflater layoutInflater;

        public AlbumMarkAdapter(List<MyAlbumMark> albumMarks){
            this.albumMarks = albumMarks;
            layoutInflater = LayoutInflater.from(MyAlbumMarkActivity.this);
        }

        @Override
        public AlbumMarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = layoutInflater.inflate(R.layout.sub_my_album_mark, parent, false);
            AlbumMarkViewHolder holder = new AlbumMarkViewHolder(rootView);
            return holder;
        }

        @Override
        public void onBindViewHolder(AlbumMarkViewHolder holder, int position) {
            final MyAlbumMark myAlbumMark = albumMarks.get(position);
            holder.mAlbumTitle.setText(myAlbumMark.getTitle());
            holder.mStoreName.setText(myAlbumMark.getStoreName());

            // The cover and the store logo each use the same drawable as placeholder and as error
            // image, so a failed load leaves the default picture.
            ImageLoader.ImageListener coverListener = ImageLoader.getImageListener(holder.mAlbumCover,
                    R.drawable.pd_album_mark_picture, R.drawable.pd_album_mark_picture);
            imageLoader.get(myAlbumMark.getCoverImageUrl(), coverListener);

            ImageLoader.ImageListener logoListener = ImageLoader.getImageListener(holder.mStoreLogo,
                    R.drawable.home_logo_default, R.drawable.home_logo_default);
            imageLoader.get(myAlbumMark.getStoreLogoImageUrl(), logoListener);

            // Listeners are set again on every bind so that a recycled row opens the mark it
            // currently shows, not the one it showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The album detail screen receives storeId exactly as getStoreId() returns it,
                    // together with the album id.
                    intent.putExtra("storeId", myAlbumMark.getStoreId());
                    intent.putExtra("albumId", myAlbumMark.getDelicacyAlbumId());
                    intent.setClass(MyAlbumMarkActivity.this, AlbumDetailActivity.class);
                    // Start the new activity...
                    startActivity(intent);
                }
            });

            holder.mStoreLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Here storeId is wrapped by Long.valueOf, so StoreHomeActivity receives it as
                    // a Long; the name listener below does the same.
                    intent.putExtra("storeId", Long.valueOf(myAlbumMark.getStoreId()));
                    intent.setClass(MyAlbumMarkActivity.this, StoreHomeActivity.class);
                    // Start the new activity...
                    startActivity(intent);
                }
            });

            holder.mStoreName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("storeId", Long.valueOf(myAlbumMark.getStoreId()));
                    intent.setClass(MyAlbumMarkActivity.this, StoreHomeActivity.class);
                    // Start the new activity...
                    startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            return albumMarks.size();
        }

        class AlbumMarkViewHolder extends RecyclerView.ViewHolder {

            ImageView mAlbumCover;

            TextView mAlbumTitle;

            ImageView mStoreLogo;

            TextView mStoreName;

            public AlbumMarkViewHolder(View view){
                super(view);
                mAlbumCover = (ImageView) view.findViewById(R.id.album_cover);
                mAlbumTitle = (TextView) view.findViewById(R.id.album_title);
                mStoreLogo = (ImageView) view.findViewById(R.id.store_logo);
                mStoreName = (TextView) view.findViewById(R.id.store_name);
            }

        }
    }

    /**
     * Outer adapter with one row per mark-time group, each row showing the time and a nested list
     * of that group's albums.
     */
    class AlbumMarkTimeAdapter extends RecyclerView.Adapter<AlbumMarkTimeAdapter.MarkTimeViewHolder>{

        List<MyAlbumMarkTime> markTimes;

        LayoutInflater layoutInflater;

        /**
         * Overwritten on every bind, so it only refers to the adapter of the row bound most
         * recently.
         */
        AlbumMarkAdapter markAdapter;

        public AlbumMarkTimeAdapter(){
            markTimes = new ArrayList<MyAlbumMarkTime>();
            layoutInflater = LayoutInflater.from(MyAlbumMarkActivity.this);
        }

        @Override
        public MarkTimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = layoutInflater.inflate(R.layout.sub_my_album_mark_time, parent, false);
            MarkTimeViewHolder holder = new MarkTimeViewHolder(rootView);
            return holder;
        }

        @Override
        public void onBindViewHolder(MarkTimeViewHolder holder, int position) {
            MyAlbumMarkTime myAlbumMarkTime = markTimes.get(position);
            holder.mMarkTime.setText(myAlbumMarkTime.getMarkTime());

            // Each bind gives the nested list a new layout manager and a new adapter, because a
            // recycled row may have shown a different group before.
            LinearLayoutManager layoutManager = new LinearLayoutManager(MyAlbumMarkActivity.this);
            holder.mAlbumMarkList.setLayoutManager(layoutManager);
            // A recycled row keeps the divider it got at its first bind.
            if (holder.mAlbumMarkList.getItemDecorationCount() == 0) {
                holder.mAlbumMarkList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(MyAlbumMarkActivity.this)
                        .color(Color.parseColor("#dddddd"))
                        .build());
            }
            markAdapter = new AlbumMarkAdapter(myAlbumMarkTime.getMarkList());
            holder.mAlbumMarkList.setAdapter(markAdapter);

        }

        /**
         * Appends after the groups already held, keeping earlier pages, and sends no change
         * notification of its own.
         */
        public void addMarkTime(List<MyAlbumMarkTime> markTimes){
            this.markTimes.addAll(markTimes);
        }

        @Override
        public int getItemCount() {
            return markTimes.size();
        }

        class MarkTimeViewHolder extends RecyclerView.ViewHolder {

            TextView mMarkTime;

            RecyclerView mAlbumMarkList;

            public MarkTimeViewHolder(View view){
                super(view);
                mMarkTime = (TextView) view.findViewById(R.id.mark_time);
                mAlbumMarkList = (RecyclerView) view.findViewById(R.id.recycler_view);
            }

        }
    }
}
