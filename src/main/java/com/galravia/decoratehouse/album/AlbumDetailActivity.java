/*
 * Shows one decoration album fetched from the server by the albumId extra, as a scrolling list
 * made of a header, region title rows and region pictures, with a bottom toolbar to mark the
 * album, book the store and share it. onCreate reads the extras, looks up the views and starts the
 * fetch. The success callback parses the album, installs DelicacyAlbumRegionAdapter, picks the
 * mark state, wires booking and sharing and only then shows the toolbar; a failure shows an error
 * view that retries when tapped. The mark state switches between initMarked and initUnMarked, and
 * each of them replaces the click listener on the mark view.
 */
package com.galravia.decoratehouse.album;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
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
import com.galravia.decoratehouse.AlbumGalleryActivity;
import com.galravia.decoratehouse.BaseActivity;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.db.AlbumMarkDB;
import com.galravia.decoratehouse.dialog.ValidateMobileDialog;
import com.galravia.decoratehouse.store.StoreHomeActivity;
import com.galravia.decoratehouse.widget.JsonObjectPostRequest;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the inherited mQueue for every network request and the inherited imageLoader for every
 * picture shown in the list.
 */
public class AlbumDetailActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    /**
     * Null until the detail response parses; the header binding, share text and booking check all
     * read it, which is why they are set up from the success callback.
     */
    private DelicacyAlbumVO delicacyAlbum;
    private JsonObjectRequest mRequest;
    /**
     * Kept as the raw string extra; each jump to the store home parses it with Long.valueOf, which
     * throws NumberFormatException when it is null or not a decimal number.
     */
    private String storeId;
    /**
     * Boxed because it is concatenated into URLs, used as a map parameter and passed to
     * AlbumMarkDB; it is 0 when the launching intent has no albumId extra.
     */
    private Long albumId;
    private AlbumMarkDB albumMarkDB;
    private View mAlbumMark;
    /**
     * Overwritten on every mark or unmark tap, so only the latest request is referenced.
     */
    private JsonObjectPostRequest mMarkRequest;
    private ImageView mAlbumMarkIcon;
    /**
     * Booking dialog, built on the first booking tap and reused on later taps.
     */
    Dialog dialog;
    private Button mBooking;
    private ImageView mLoading;
    /**
     * Bottom bar holding the mark, booking and share controls; made visible only after the album
     * has loaded and its handlers are wired.
     */
    private View mToolbar;
    private View mError;
    private View mStoreHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the window created there.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView; the title layout is
        // then installed with setFeatureInt once the content exists.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_album_detail);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_head_share);
        storeId = getIntent().getStringExtra("storeId");
        albumId = getIntent().getLongExtra("albumId", 0);
        albumMarkDB = new AlbumMarkDB(this);
        // initView must run before initDelicacyAlbum, because the fetch immediately uses mLoading
        // and its callbacks use mRecyclerView, mError and the toolbar views found there.
        initTitle();
        initView();
        initDelicacyAlbum();
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("作品详情");

        // The back button in the custom title only closes this screen.
        Button mBack = (Button) findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    private void initView() {
        mStoreHome = findViewById(R.id.store_home);
        // Opens the store home screen, passing the store id as a long parsed from the string
        // extra.
        mStoreHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(AlbumDetailActivity.this, StoreHomeActivity.class);
                intent.putExtra("storeId", Long.valueOf(storeId));
                startActivity(intent);
            }
        });

        mAlbumMark = findViewById(R.id.album_mark);
        mAlbumMarkIcon = (ImageView) findViewById(R.id.album_mark_icon);
        mRecyclerView = (RecyclerView) findViewById(R.id.album_detail);
        // Vertical list; its adapter is attached only once the album has loaded.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mBooking = (Button) findViewById(R.id.booking);
        mLoading = (ImageView) findViewById(R.id.layout_loading);
        mError = findViewById(R.id.layout_error);
        mToolbar = findViewById(R.id.bottom_toolbar);
    }

    /**
     * Turns the error view into a retry button: a tap hides it and repeats the whole detail fetch.
     * The listener is reassigned on each call, so repeated failures never stack handlers.
     */
    private void showError(){
        mError.setVisibility(View.VISIBLE);
        mError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mError.setVisibility(View.GONE);
                initDelicacyAlbum();
            }
        });
    }

    /**
     * Shows the loading image and runs loading_animation on it; hideProgress both hides the view
     * and clears the animation so it stops running.
     */
    private void showProgress(){
        mLoading.setVisibility(View.VISIBLE);
        Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        mLoading.startAnimation(loadingAnimation);
    }
    private void hideProgress(){
        mLoading.setVisibility(View.GONE);
        mLoading.clearAnimation();
    }

    /**
     * Fetches the album detail with the album id and the current mobile as query parameters; the
     * request body is null, so Volley sends it as a GET.
     */
    private void initDelicacyAlbum() {
        showProgress();
        mRequest = new JsonObjectRequest(DecorateApplication.SERVER + "/resource/decoratehouse/delicacy/detail?delicacyAlbumId=" + albumId + "&mobile=" + DecorateApplication.getMobile(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getJSONObject throws JSONException when the delicacyAlbum key is
                            // missing or not an object, which lands in the catch below and shows
                            // the retry view instead of a half-built screen.
                            delicacyAlbum = DelicacyAlbumVO.valueOf(response.getJSONObject("delicacyAlbum"));
                            mRecyclerView.setAdapter(new DelicacyAlbumRegionAdapter(delicacyAlbum));
                            // Logged-in users take the mark state from the server's flag, while
                            // logged-out users take it from the local AlbumMarkDB, where marks
                            // made without logging in are kept.
                            if (DecorateApplication.isLogin()) {
                                if (delicacyAlbum.isMark()) {
                                    initMarked();
                                } else {
                                    initUnMarked();
                                }
                            } else {
                                Boolean isLocalMark = albumMarkDB.isMarked(albumId);
                                if (isLocalMark) {
                                    initMarked();
                                } else {
                                    initUnMarked();
                                }
                            }
                            // Booking and share both read delicacyAlbum, so they are wired only
                            // after it is parsed; the toolbar is shown last so its buttons never
                            // appear without handlers.
                            initBooking();
                            initShare();
                            mToolbar.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgress();
                            showError();
                        }
                        // Reached after both success and a parse failure, so the loading view is
                        // hidden either way.
                        hideProgress();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failure: stop the loading animation and offer the retry view.
                Log.e("TAG", error.getMessage(), error);
                hideProgress();
                showError();
            }
        });
        // Volley delivers both callbacks on the main thread, so they can update views directly.
        mQueue.add(mRequest);
    }

    private void initShare() {
        Button mShare = (Button) findViewById(R.id.share);
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Limits the share panel to the three listed platforms.
                SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,};
                // The title is the store name and album name joined by a dash, so store A and
                // album B give "A-B"; the text lists style, room type, area and a cost line of
                // method followed by cost, with the album's share URL as the link and its cover
                // image as the thumbnail.
                new ShareAction(AlbumDetailActivity.this).setDisplayList(displaylist)
                        .withTitle(delicacyAlbum.getStoreName() + "-" + delicacyAlbum.getName())
                        .withText("风格：" + delicacyAlbum.getDecorationStyle() +
                                "\n房型：" + delicacyAlbum.getRoomType() +
                                "\n面积：" + delicacyAlbum.getArea() + "平" +
                                "\n工程造价：" + delicacyAlbum.getDecorationMethod() + delicacyAlbum.getDecorationCost() + "万")
                                .withTargetUrl(delicacyAlbum.getShareUrl())
                        .withMedia(new UMImage(AlbumDetailActivity.this, delicacyAlbum.getCoverImageUrl()))
                        .setListenerList(new UMShareListener() {
                            // Each share outcome only reports itself with a toast; nothing else on
                            // the screen changes.
                            @Override
                            public void onResult(SHARE_MEDIA platform) {
                                Toast.makeText(AlbumDetailActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(SHARE_MEDIA platform, Throwable t) {
                                Toast.makeText(AlbumDetailActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA platform) {
                                Toast.makeText(AlbumDetailActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .open();
            }
        });
    }

    /**
     * Booking works only when the store status equals "RUNNING"; equals is called on the status,
     * so a null status throws here. Any other status paints the button a fixed grey and attaches
     * no listener, so taps do nothing.
     */
    private void initBooking() {
        if(delicacyAlbum.getStoreStatus().equals("RUNNING")) {
            mBooking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog gets the store id, store name and the shared request queue on the
                    // first tap, then is kept and shown again on later taps.
                    if (dialog == null) {
                        dialog = new ValidateMobileDialog(storeId, delicacyAlbum.getStoreName(),
                                AlbumDetailActivity.this, mQueue);
                        dialog.show();
                    } else {
                        dialog.show();
                    }
                }
            });
        } else {
            mBooking.setBackgroundColor(Color.parseColor("#C8C8C8"));
        }
    }

    /**
     * Puts the view into the unmarked state: the empty mark icon, and a tap that marks the album.
     */
    private void initUnMarked() {
        mAlbumMarkIcon.setImageResource(R.drawable.icon_album_mark);
        mAlbumMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged in: POST the album id and mobile to the mark endpoint, and only on
                // success add the local record and switch to marked. A failed request only logs,
                // leaving the icon and listener unchanged so the user can tap again.
                if (DecorateApplication.isLogin()) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("delicacyAlbumId", albumId.toString());
                    params.put("mobile", DecorateApplication.getMobile());
                    mMarkRequest = new JsonObjectPostRequest(DecorateApplication.SERVER + "/resource/decoratehouse/delicacyalbum/mark"
                            , new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The isMarked check keeps AlbumMarkDB from getting a second entry
                            // when the album was already stored locally.
                            Boolean isLocalMark = albumMarkDB.isMarked(albumId);
                            if (!isLocalMark) {
                                albumMarkDB.add(albumId);
                            }
                            initMarked();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("TAG", error.getMessage(), error);
                        }
                    }, params);
                    mQueue.add(mMarkRequest);
                } else {
                    Boolean isLocalMark = albumMarkDB.isMarked(albumId);
                    if (!isLocalMark) {
                        albumMarkDB.add(albumId);
                        initMarked();
                    }
                }
            }
        });
    }


    /**
     * Mirror of initUnMarked: the filled icon, and a tap that cancels the mark through the
     * mark/cancel endpoint or, when logged out, by deleting the local record.
     */
    private void initMarked() {
        mAlbumMarkIcon.setImageResource(R.drawable.icon_album_marked);
        mAlbumMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DecorateApplication.isLogin()) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("delicacyAlbumId", albumId.toString());
                    params.put("mobile", DecorateApplication.getMobile());
                    mMarkRequest = new JsonObjectPostRequest(DecorateApplication.SERVER + "/resource/decoratehouse/delicacyalbum/mark/cancel"
                            , new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The local record is deleted only if present, and the view returns to
                            // unmarked whether or not it was.
                            Boolean isLocalMark = albumMarkDB.isMarked(albumId);
                            if (isLocalMark) {
                                albumMarkDB.delete(albumId);
                            }
                            initUnMarked();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("TAG", error.getMessage(), error);
                        }
                    }, params);
                    mQueue.add(mMarkRequest);
                } else {
                    // Logged out: the view switches back only when a local record existed and was
                    // deleted.
                    Boolean isLocalMark = albumMarkDB.isMarked(albumId);
                    if (isLocalMark) {
                        albumMarkDB.delete(albumId);
                        initUnMarked();
                    }
                }
            }
        });
    }

    /**
     * Flattens the album into one list with three row types. It is a non-static inner class so it
     * can use the activity's storeId, imageLoader, resources and startActivity.
     */
    class DelicacyAlbumRegionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        DelicacyAlbumVO delicacyAlbum;
        LayoutInflater layoutInflater;
        /**
         * Maps the adapter position of each region title row to that region's index in
         * getRegions(); getItemViewType checks its keys to recognise title rows.
         */
        Map<Integer, Integer> regionPositionMap = new HashMap<Integer, Integer>();
        Map<Integer, Integer> positionMap = new HashMap<Integer, Integer>();

        /**
         * View type codes returned by getItemViewType and compared in onCreateViewHolder and
         * onBindViewHolder.
         */
        int ALBUM_CONTENT = 0;
        int REGION_CONTENT = 1;
        int REGION_PICTURE = 2;

        public DelicacyAlbumRegionAdapter(DelicacyAlbumVO delicacyAlbum) {
            this.delicacyAlbum = delicacyAlbum;
            layoutInflater = LayoutInflater.from(AlbumDetailActivity.this);
            // Position 0 is the album header; each region is a title row followed by its pictures.
            Integer position = 1;
            // For regions with 2 and 3 pictures, regionPositionMap ends up as {1→0, 4→1}, with
            // pictures at positions 2–3 and 5–7.
            for (int i = 0; i < delicacyAlbum.getRegions().size(); i++) {
                DelicacyAlbumRegionVO region = delicacyAlbum.getRegions().get(i);
                regionPositionMap.put(position, i);
                positionMap.put(position, REGION_CONTENT);
                position++;
                for (DelicacyAlbumRegionPictureVO vo : region.getPictures()) {
                    positionMap.put(position, REGION_PICTURE);
                    position++;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Any view type other than the header or a region title gets a picture holder.
            return (viewType == ALBUM_CONTENT) ? new AlbumContentViewHolder(layoutInflater.inflate(R.layout.sub_album_detail_content, viewGroup, false)) :
                    (viewType == REGION_CONTENT) ? new RegionContentViewHolder(layoutInflater.inflate(R.layout.sub_album_detail_region_content, viewGroup, false)) :
                            new PictureViewHolder(layoutInflater.inflate(R.layout.sub_album_detail_region_picture, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The type is recomputed from the position, the same way RecyclerView chose the
            // holder, so the casts below match.
            if (getItemViewType(position) == ALBUM_CONTENT) {
                AlbumContentViewHolder albumContentViewHolder = (AlbumContentViewHolder) viewHolder;
                // The store name, the store logo and the toolbar's store_home view all open the
                // same store home screen.
                albumContentViewHolder.mStoreName.setText(delicacyAlbum.getStoreName());
                albumContentViewHolder.mStoreName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(AlbumDetailActivity.this, StoreHomeActivity.class);
                        intent.putExtra("storeId", Long.valueOf(storeId));
                        startActivity(intent);
                    }
                });
                albumContentViewHolder.mAlbumName.setText(delicacyAlbum.getName());
                albumContentViewHolder.mViewNumber.setText(delicacyAlbum.getViewNumber() + "人");
                albumContentViewHolder.mMarkNumber.setText(delicacyAlbum.getMarkNumber() + "人");
                albumContentViewHolder.mCreateTime.setText(delicacyAlbum.getCreateTime());
                albumContentViewHolder.mDecorationStyle.setText(delicacyAlbum.getDecorationStyle());
                albumContentViewHolder.mRoomType.setText(delicacyAlbum.getRoomType());
                albumContentViewHolder.mArea.setText(delicacyAlbum.getArea() + "㎡");
                albumContentViewHolder.mDecorationCost.setText(delicacyAlbum.getDecorationMethod() + delicacyAlbum.getDecorationCost() + "万");
                // trim is called directly on the owner situation, owner requirement and design
                // idea, so each must be non-null.
                albumContentViewHolder.mOwnerSituation.setText(delicacyAlbum.getOwnerSituation().trim());
                albumContentViewHolder.mOwnerRequirement.setText(delicacyAlbum.getOwnerRequirement().trim());
                albumContentViewHolder.mDesignIdea.setText(delicacyAlbum.getDesignIdea().trim());
                albumContentViewHolder.mDesignerCost.setText("设计费" + delicacyAlbum.getDesignerCost() + "万");
                // The designer row is hidden for a null or empty designer; the null test comes
                // first so equals is never called on null.
                if (delicacyAlbum.getDesigner() == null || delicacyAlbum.getDesigner().equals("")) {
                    albumContentViewHolder.mDesignerLayout.setVisibility(View.GONE);
                } else {
                    albumContentViewHolder.mDesignerLayout.setVisibility(View.VISIBLE);
                    albumContentViewHolder.mDesigner.setText(delicacyAlbum.getDesigner());
                }
                // The same default drawable serves as placeholder and error image, so a failed
                // logo load looks the same as one still loading.
                ImageLoader.ImageListener storeLogoListener = ImageLoader.getImageListener(albumContentViewHolder.mStoreLogo,
                        R.drawable.home_logo_default, R.drawable.home_logo_default);
                imageLoader.get(delicacyAlbum.getStoreLogo(), storeLogoListener);
                albumContentViewHolder.mStoreLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(AlbumDetailActivity.this, StoreHomeActivity.class);
                        intent.putExtra("storeId", Long.valueOf(storeId));
                        startActivity(intent);
                    }
                });

                ImageLoader.ImageListener listener = ImageLoader.getImageListener(albumContentViewHolder.mAlbumCover,
                        R.drawable.pd_album_picture, R.drawable.pd_album_picture);
                imageLoader.get(delicacyAlbum.getCoverImageUrl(), listener);
                // Opens the gallery with every image of the album and the cover URL as the current
                // one.
                albumContentViewHolder.mAlbumCover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(AlbumDetailActivity.this, AlbumGalleryActivity.class);
                        intent.putExtra("images", getImages());
                        intent.putExtra("current", delicacyAlbum.getCoverImageUrl());
                        startActivity(intent);
                    }
                });
            } else if (getItemViewType(position) == REGION_CONTENT) {
                RegionContentViewHolder regionContentViewHolder = (RegionContentViewHolder) viewHolder;
                // Unboxing is safe here because getItemViewType returns REGION_CONTENT only for
                // positions that are keys of this map.
                int index = regionPositionMap.get(position);
                DelicacyAlbumRegionVO region = delicacyAlbum.getRegions().get(index);
                // Regions are numbered from one with a leading zero: index 0 named Kitchen shows
                // "01_Kitchen", and index 2 shows "03_Kitchen".
                regionContentViewHolder.mRegionTitle.setText("0" + (index + 1) + "_" + region.getName());

                regionContentViewHolder.mRegionDescription.setText(region.getDescription());
            } else {
                PictureViewHolder pictureViewHolder = (PictureViewHolder) viewHolder;
                // Finds the picture for a position by walking the same layout the constructor
                // built, so the two must stay in step. startPosition begins at 1 and is bumped
                // once per region to step over that region's title row. For position 6 with regions of
                // 2 and 3 pictures, region 0 covers 2–3, then startPosition becomes 4, then 5, so
                // region 1 covers 5–7 and the result is its picture at index 1.
                int startPosition = 1;
                DelicacyAlbumRegionPictureVO picture = null;
                for (int j = 0; j < delicacyAlbum.getRegions().size(); j++) {
                    DelicacyAlbumRegionVO region = delicacyAlbum.getRegions().get(j);
                    startPosition++;
                    if (position >= startPosition && position < (startPosition + region.getPictures().size())) {
                        picture = region.getPictures().get(position - startPosition);
                        break;
                    }
                    startPosition += region.getPictures().size();
                }

                ImageLoader.ImageListener listener = ImageLoader.getImageListener(pictureViewHolder.mRegionPicture,
                        R.drawable.pd_album_picture, R.drawable.pd_album_picture);
                imageLoader.get(picture.getUrl(), listener);

                // Copied into a final local because picture is reassigned inside the loop above,
                // and Java lets an anonymous class capture only final locals.
                final DelicacyAlbumRegionPictureVO finalPicture = picture;
                pictureViewHolder.mRegionPicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(AlbumDetailActivity.this, AlbumGalleryActivity.class);
                        intent.putExtra("images", getImages());
                        intent.putExtra("current", finalPicture.getUrl());
                        startActivity(intent);
                    }
                });

                // The description is hidden when it is null or the literal text "null";
                // "null".equals is null-safe, so the order of the two checks does not matter.
                if ("null".equals(picture.getDescription()) || picture.getDescription() == null) {
                    pictureViewHolder.mRegionPictureDescription.setVisibility(View.GONE);
                } else {
                    pictureViewHolder.mRegionPictureDescription.setVisibility(View.VISIBLE);
                    // Two leading spaces: the first character is covered by the icon span, and the
                    // second separates the icon from the text.
                    SpannableString spannableString = new SpannableString("  " + picture.getDescription());
                    Drawable d = getResources().getDrawable(R.drawable.icon_pictrue_description_drawable);
                    // ImageSpan draws the drawable within its bounds, so they are set to its
                    // intrinsic size; a drawable with empty bounds would draw nothing.
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    ImageSpan imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                    // The span covers only index 0, the first space, aligned to the text baseline.
                    spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    pictureViewHolder.mRegionPictureDescription.setText(spannableString);
                }
            }
        }

        /**
         * Collects every image URL in display order: the cover first, then each region's pictures
         * in region order. With regions of 2 and 3 pictures it returns 6 URLs; the tapped URL is
         * passed separately as current.
         */
        private String[] getImages() {
            List<String> images = new ArrayList<String>();
            images.add(delicacyAlbum.getCoverImageUrl());
            for (DelicacyAlbumRegionVO region : delicacyAlbum.getRegions()) {
                for (DelicacyAlbumRegionPictureVO picture : region.getPictures()) {
                    images.add(picture.getUrl());
                }
            }
            return images.toArray(new String[images.size()]);
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header, positions that are keys of regionPositionMap are region
            // titles, and every other position is treated as a picture.
            return (position == 0) ? ALBUM_CONTENT :
                    regionPositionMap.containsKey(position) ? REGION_CONTENT : REGION_PICTURE;
        }

        @Override
        public int getItemCount() {
            // One header row plus one row per region and one per picture; this must equal the
            // number of positions the constructor lays out, so getPictureCount and getRegionCount
            // have to agree with the regions list. Regions of 2 and 3 pictures give 5 + 2 + 1 = 8.
            return delicacyAlbum.getPictureCount() + delicacyAlbum.getRegionCount() + 1;
        }

        /**
         * Holds the title and description views of a region title row.
         */
        class RegionContentViewHolder extends RecyclerView.ViewHolder {
            TextView mRegionTitle;
            TextView mRegionDescription;

            public RegionContentViewHolder(View view) {
                super(view);
                mRegionTitle = (TextView) view.findViewById(R.id.region_name);
                mRegionDescription = (TextView) view.findViewById(R.id.region_description);
            }
        }

        /**
         * Looks up every header view once per holder, so rebinding does not repeat findViewById.
         */
        class AlbumContentViewHolder extends RecyclerView.ViewHolder {
            private TextView mAlbumName, mStoreName, mViewNumber, mMarkNumber, mCreateTime,
                    mDecorationStyle, mRoomType, mArea, mDecorationCost, mDesignerCost,
                    mOwnerSituation, mOwnerRequirement, mDesignIdea, mDesigner;
            private ImageView mAlbumCover, mStoreLogo;
            private View mDesignerLayout;


            public AlbumContentViewHolder(View view) {
                super(view);
                mAlbumName = (TextView) view.findViewById(R.id.album_name);
                mAlbumCover = (ImageView) view.findViewById(R.id.album_cover);
                mStoreLogo = (ImageView) view.findViewById(R.id.store_logo);
                mStoreName = (TextView) view.findViewById(R.id.store_name);
                mViewNumber = (TextView) view.findViewById(R.id.view_number);
                mMarkNumber = (TextView) view.findViewById(R.id.mark_number);
                mCreateTime = (TextView) view.findViewById(R.id.create_time);
                mDecorationStyle = (TextView) view.findViewById(R.id.decoration_style);
                mRoomType = (TextView) view.findViewById(R.id.room_type);
                mArea = (TextView) view.findViewById(R.id.area);
                mDecorationCost = (TextView) view.findViewById(R.id.decoration_cost);
                mDesignerCost = (TextView) view.findViewById(R.id.designer_cost);
                mOwnerSituation = (TextView) view.findViewById(R.id.owner_situation);
                mOwnerRequirement = (TextView) view.findViewById(R.id.owner_requirement);
                mDesignIdea = (TextView) view.findViewById(R.id.design_idea);
                mDesigner = (TextView) view.findViewById(R.id.designer);
                mDesignerLayout = view.findViewById(R.id.designer_layout);
            }
        }

        /**
         * Picture row: the image plus the optional description line with its leading icon.
         */
        class PictureViewHolder extends RecyclerView.ViewHolder {
            ImageView mRegionPicture;
            TextView mRegionPictureDescription;

            public PictureViewHolder(View view) {
                super(view);
                mRegionPicture = (ImageView) view.findViewById(R.id.region_picture);
                mRegionPictureDescription = (TextView) view.findViewById(R.id.region_picture_description);
            }
        }
    }

}
