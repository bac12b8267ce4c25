/*
 * Shows a filterable, paged list of decoration albums fetched as JSON from the server. On creation
 * the activity wires the header and views, requests the filter menu counts (which build the
 * drop-down menu adapter when they arrive) and loads page 1 of the album list. Each filter choice
 * comes back through onFilterDone, which updates one of three shared filter fields and reloads
 * from page 1. The list's load-more callback fetches the next page and appends it. The page
 * counter and filter fields feed generateUrl, so they must hold the wanted values before each
 * request is built, and tapping an album opens its detail screen.
 */
package com.galravia.decoratehouse;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galravia.decoratehouse.album.AlbumDetailActivity;
import com.galravia.decoratehouse.album.ListPageAlbum;
import com.galravia.decoratehouse.album.menu.AlbumDropMenuAdapter;
import com.galravia.decoratehouse.cache.DiskJsonCache;
import com.galravia.decoratehouse.widget.LoadMoreRecyclerView;
import com.galravia.dropdownmenu.DropDownMenu;
import com.galravia.dropdownmenu.interfaces.OnFilterDoneListener;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnFilterDoneListener because the drop-down menu adapter is given this activity as its
 * listener and reports filter choices back through it.
 */
public class WorksListActivity extends MenuBaseActivity implements OnFilterDoneListener {
    JsonObjectRequest menuRequest;
    JsonObjectRequest albumRequest;
    AlbumDropMenuAdapter albumDropMenuAdapter;
    DropDownMenu mDropDownMenu;
    LoadMoreRecyclerView mRecyclerView;
    AlbumListAdapter adapter;

    View mLoadingLayout;
    ImageView mLoadingProgress;
    View mEmptyLayout;
    FloatingActionButton mFloatButton;

    DiskJsonCache jsonCache;

    /**
     * One header per drop-down column; their order matches positions 0, 1 and 2 in onFilterDone,
     * which set decorationStyle, roomType and region in that order.
     */
    String[] headers = {"风格", "房型", "区域"};
    /**
     * Each filter stays in force across pages and reloads until another choice for the same column
     * replaces it.
     */
    Integer decorationStyle = -1;
    Integer roomType = -1;
    Integer region = -1;

    /**
     * Shared by loadAlbumList, which moves it, and generateUrl, which reads it, so it must equal
     * the page being requested when the URL is built.
     */
    Integer page = 1;//query page number

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the window and its views are
        // created.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        // The custom title feature must be requested before setContentView, and its layout can
        // only be set with setFeatureInt afterwards; initHeader then looks up the views inside
        // that title layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_works_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_head_workslist);

        jsonCache = DecorateApplication.getJsonCache();

        // initView must run before initList, which uses the mRecyclerView found there; the menu
        // request and the first page request are queued independently.
        initHeader();
        initView();
        initWorksMenu();
        initList();

        // loadAlbumList(false) also resets page to 1 and shows the loading layout.
        page = 1;
        loadAlbumList(false);
    }

    private void initHeader() {

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("精选作品");

        Button mBack = (Button) findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Button mSettings = (Button) findViewById(R.id.settings);
        mSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(WorksListActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        ImageView mOptionMenuButton = (ImageView) findViewById(R.id.option_menu);
        mOptionMenuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupWindow(v);
            }
        });
    }

    private void initView() {
        mLoadingLayout = findViewById(R.id.layout_loading);
        mLoadingProgress = (ImageView) findViewById(R.id.loading_progress);
        mEmptyLayout = findViewById(R.id.layout_empty);
        mRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.album_list);
        mFloatButton = (FloatingActionButton) findViewById(R.id.float_button);

        mFloatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });
    }

    private void initWorksMenu() {
        // The menu response is a flat JSON object whose keys are style names and whose values are
        // integer counts; for example {"A": 12} becomes the map entry A → 12.
        menuRequest = new JsonObjectRequest(DecorateApplication.SERVER + "/resource/decoratehouse/delicacyalbum/menu", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jResp) {
                        Map<String,Integer> menuCount = new HashMap<String, Integer>();
                        try {
                            Iterator<String> iter = jResp.keys();
                            while (iter.hasNext()) {
                                String styleName = iter.next();
                                menuCount.put(styleName, jResp.getInt(styleName));
                            }

                            // The drop-down gets its adapter only after this response arrives; if
                            // the request fails or a value is not an integer, the menu is left
                            // without an adapter.
                            mDropDownMenu = (DropDownMenu) findViewById(R.id.filterDropDownView);
                            albumDropMenuAdapter = new AlbumDropMenuAdapter(WorksListActivity.this, headers, WorksListActivity.this);

                            albumDropMenuAdapter.setStyleCount(menuCount);
                            mDropDownMenu.setMenuAdapter(albumDropMenuAdapter);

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

        // Volley delivers both callbacks on the main thread, so they can touch views directly.
        mQueue.add(menuRequest);
    }

    /**
     * Every filter starts at -1 and is sent as-is. For example, after choosing "3" in the second
     * menu, loading page 2 builds "...list?style=-1&type=3&region=-1&indexPage=2".
     */
    private String generateUrl() {

        // The path is relative; loadAlbumList prefixes it with DecorateApplication.SERVER.
        String url = "/resource/decoratehouse/delicacyalbum/list?";
        url = url + "style=" + decorationStyle;
        url = url + "&type=" + roomType;
        url = url + "&region=" + region;
        url = url + "&indexPage=" + page;
        return url;
    }

    private void initList() {
        //initialize layout manager and so on
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(Color.parseColor("#dddddd"))
                .build());

        // The list starts with an empty adapter; the first non-empty fresh load replaces it with a
        // new adapter over that page's albums.
        adapter = new AlbumListAdapter();
        mRecyclerView.setAdapter(adapter);

        //LoadMoreRecyclerView
        mRecyclerView.setAutoLoadMoreEnable(false);
        mRecyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // loadAlbumList advances the page itself
                loadAlbumList(true);
            }
        });
    }

    /**
     * show loading layout
     */
    private void showProgress() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        // The rotation animation is reloaded on each call and stopped again by hideProgress.
        Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        mLoadingProgress.startAnimation(loadingAnimation);
    }

    private void hideProgress() {
        mLoadingLayout.setVisibility(View.GONE);
        mLoadingProgress.clearAnimation();
    }

    /**
     * load data to show
     */
    private void loadAlbumList(Boolean isLoadMore) {
        // For a later page the counter moves before generateUrl runs, so the request asks for the
        // new page; a fresh load shows the loading layout and restarts at page 1.
        if (isLoadMore) {
            page++;
        } else {
            showProgress();
            page = 1;
        }

        albumRequest = new JsonObjectRequest(DecorateApplication.SERVER + generateUrl(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jResp) {
                        List<ListPageAlbum> albums = new ArrayList<>();
                        try {
                            // A missing delicacyAlbumList array or a bad entry throws
                            // JSONException, and then the whole page is dropped.
                            JSONArray jAblums = jResp.getJSONArray("delicacyAlbumList");
                            for (int i = 0; i < jAblums.length(); i++) {
                                ListPageAlbum album = ListPageAlbum.valueOf(jAblums.getJSONObject(i));
                                albums.add(album);
                            }

                            // A later page is appended to the current adapter. A fresh load either
                            // replaces the adapter, which discards results of earlier filters, or
                            // shows the empty layout when nothing came back.
                            if (isLoadMore) {
                                adapter.addAlbums(albums);
                            } else {
                                if (albums.isEmpty()) {
                                    mEmptyLayout.setVisibility(View.VISIBLE);
                                    mRecyclerView.setVisibility(View.GONE);
                                } else {
                                    mEmptyLayout.setVisibility(View.GONE);
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                    adapter = new AlbumListAdapter(albums);
                                    mRecyclerView.setAdapter(adapter);
                                }
                            }

                            // A page with fewer than 10 albums ends load-more (false); 10 or more
                            // keeps it on, since such a list is never empty. For example, 7 albums
                            // give false and 10 give true.
                            if (albums.size() < 10) {
                                mRecyclerView.notifyMoreFinish(false);
                            } else {
                                mRecyclerView.notifyMoreFinish(!albums.isEmpty());
                            }

                            // Called on later pages too, where the loading layout was never shown;
                            // hiding it again changes nothing visible.
                            hideProgress();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgress();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("TAG", volleyError.getMessage(), volleyError);
                hideProgress();
                // A failed later page is asked for again at the next tap on "加载更多".
                if (isLoadMore) {
                    // Undoing the increment returns page to the last page that loaded; for
                    // example, a failed request for page 3 leaves page at 2. Passing true keeps
                    // load-more available.
                    page--;
                    mRecyclerView.notifyMoreFinish(true);
                }
            }
        });
        mQueue.add(albumRequest);
    }

    /**
     * implement OnFilterDoneListener interface to handle filter change
     */
    @Override
    public void onFilterDone(int position, String positionTitle, String titleIndex) {
        Log.i("选中了", "position:" + position + ";title:" + positionTitle + ";index:" + titleIndex);
        // Shows the chosen title on the tapped column and closes the drop-down before the reload.
        mDropDownMenu.setPositionIndicatorText(position, positionTitle);
        mDropDownMenu.close();

        // titleIndex must be a decimal integer string, or Integer.valueOf throws
        // NumberFormatException; a position other than 0 to 2 changes no filter but still reloads.
        if (position == 0) {
            decorationStyle = Integer.valueOf(titleIndex);
        } else if (position == 1) {
            roomType = Integer.valueOf(titleIndex);
        } else if (position == 2) {
            region = Integer.valueOf(titleIndex);
        }

        // The reload uses all three current filters and restarts at page 1.
        loadAlbumList(false);
    }

    /**
     * Album List adapter
     */
    class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.AlbumViewHolder> {

        /**
         * Backing list; the one-argument constructor keeps the caller's list itself rather than a
         * copy, so addAlbums also grows that list.
         */
        List<ListPageAlbum> albums;

        public AlbumListAdapter(List<ListPageAlbum> albums) {
            this.albums = albums;
        }

        public AlbumListAdapter() {
            this.albums = new ArrayList<>();
        }

        class AlbumViewHolder extends RecyclerView.ViewHolder {
            ImageView mAlbumCover;
            TextView mImageCount;
            TextView mDecorationStyle;
            TextView mRoomType;
            TextView mDecorationCost;

            public AlbumViewHolder(View view) {
                super(view);

                mAlbumCover = (ImageView) view.findViewById(R.id.album_cover);
                mImageCount = (TextView) view.findViewById(R.id.album_image_count);
                mDecorationStyle = (TextView) view.findViewById(R.id.album_decoration_style);
                mRoomType = (TextView) view.findViewById(R.id.album_room_type);
                mDecorationCost = (TextView) view.findViewById(R.id.album_decoration_cost);
            }
        }

        @Override
        public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but attachToRoot false gives the item proper layout params
            // while leaving attachment to RecyclerView.
            AlbumViewHolder holder = new AlbumViewHolder(LayoutInflater.from(WorksListActivity.this).
                    inflate(R.layout.album_list_item, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(AlbumViewHolder holder, int position) {
            final ListPageAlbum album = albums.get(position);
            holder.mImageCount.setText(album.getImageCount());
            holder.mDecorationStyle.setText(album.getDeocrationStyle());
            holder.mRoomType.setText(album.getRoomType());
            // Method and cost are joined with no separator.
            holder.mDecorationCost.setText(album.getDecorationMethod() + album.getDecoraitonCost());

            // The same placeholder drawable is shown while the cover loads and if loading fails.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.mAlbumCover,
                    R.drawable.pd_album_list_picture, R.drawable.pd_album_list_picture);
            imageLoader.get(album.getCoverImageUrl(), listener);

            // The listener captures this position's album, so a recycled holder gets a fresh
            // listener for its new album each time it is bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // storeId is passed as its string form, so getStoreId must not return null or
                    // toString throws.
                    intent.putExtra("storeId", album.getStoreId().toString());
                    intent.putExtra("albumId", album.getDelicacyAlbumId());
                    intent.setClass(WorksListActivity.this, AlbumDetailActivity.class);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return albums.size();
        }

        /**
         * Appends to the backing list; loadAlbumList calls notifyMoreFinish right after this.
         */
        public void addAlbums(List<ListPageAlbum> albums) {
            this.albums.addAll(albums);
        }

        /**
         * Empties the backing list in place, which with the one-argument constructor is the list
         * that was passed in.
         */
        public void clearAll() {
            albums.clear();
        }

    }
}
