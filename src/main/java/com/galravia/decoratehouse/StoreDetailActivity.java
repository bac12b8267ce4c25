/*
 * Shows one store's detail screen. It reads the store id from the launching intent and sends two
 * independent Volley requests, one for the store record and one for its album list. The replies
 * fill the header views, a booking button, a favourite toggle and an album grid. The booking
 * button and the favourite toggle are set up only inside the store reply, because both read the
 * parsed StoreDetail. Favourites live in a local MarkDB and are sent to the server only when the
 * user is logged in, while taps on the logo, promotion area, comment area and album cells open
 * other screens for the same store id.
 */
package com.galravia.decoratehouse;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.galravia.decoratehouse.album.AlbumDetailActivity;
import com.galravia.decoratehouse.anim.AnimImageListener;
import com.galravia.decoratehouse.anim.RippleAnimation;
import com.galravia.decoratehouse.anim.Rotate3dAnimation;
import com.galravia.decoratehouse.db.MarkDB;
import com.galravia.decoratehouse.dialog.ValidateMobileDialog;
import com.galravia.decoratehouse.service.StoreMarkService;
import com.galravia.decoratehouse.store.StoreHomeActivity;
import com.galravia.decoratehouse.utils.CommonUtils;
import com.galravia.decoratehouse.vo.Album;
import com.galravia.decoratehouse.vo.StoreDetail;
import com.galravia.decoratehouse.vo.StoreMark;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetailActivity extends BaseActivity {

    /**
     * Created on the first booking tap and reused after that, so later taps show the same dialog,
     * still bound to the store detail captured on that first tap.
     */
    Dialog dialog;

    JsonObjectRequest albumRequest;
    JsonObjectRequest storeRequest;

    /**
     * Both loaders fetch through mQueue. The logo loader uses the application image cache and the
     * album loader uses the memory-only cache.
     */
    ImageLoader logoLoader;
    ImageLoader albumLoader;

    /**
     * mQueue carries the store, album, image and mark-sync requests, while mBookingQueue is handed
     * only to the booking dialog.
     */
    RequestQueue mQueue;
    RequestQueue mBookingQueue;

    StoreDetail storeDetail;

    View mPromotionLayout;
    View mCommentLayout;

    GridView mAblum;

    TextView mStoreName;
    TextView mStoreRank;
    TextView mStoreBookingCount;
    TextView mStoreMark;
    TextView mStoreYear;

    ImageView mStoreLogo;

    MarkDB markDB;

    ImageView mMark;

    Button mBooking;

    /**
     * Boxed so it can be joined into request URLs and turned into text for the album screen.
     */
    Long storeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail);
        mQueue = Volley.newRequestQueue(this);
        mBookingQueue = Volley.newRequestQueue(this);

        logoLoader = new ImageLoader(mQueue, DecorateApplication.getImageCache());
        albumLoader = new ImageLoader(mQueue, DecorateApplication.getMemoryImageCache());

        Intent storeIntent = getIntent();
        // A missing extra gives 0, which then goes into every request URL unchanged, e.g.
        // ".../store/0".
        storeId = storeIntent.getLongExtra("storeId", 0);
        initTitle();
        // Views must be looked up before the requests are queued, because the response callbacks
        // write straight into these fields.
        initView();

        // Both requests go out together and may answer in either order, which is safe because the
        // album path never reads storeDetail.
        initStore();
        initAlbum();
    }

    private void initTitle() {
        ImageView mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initView() {
        mBooking = (Button) findViewById(R.id.booking);
        mMark = (ImageView) findViewById(R.id.mark);

        mStoreLogo = (ImageView) findViewById(R.id.store_logo);
        mStoreName = (TextView) findViewById(R.id.store_name);
        mStoreRank = (TextView) findViewById(R.id.store_rank);
        mStoreBookingCount = (TextView) findViewById(R.id.store_bc);
        mStoreMark = (TextView) findViewById(R.id.store_mark);
        mStoreYear = (TextView) findViewById(R.id.store_year);

        mAblum = (GridView) findViewById(R.id.store_album);

        mStoreLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(StoreDetailActivity.this, StoreIntroduceActivity.class);
                intent.putExtra("storeId", storeId);
                startActivity(intent);
            }
        });
        mPromotionLayout = findViewById(R.id.layout_promotion);
        mPromotionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(StoreDetailActivity.this, StorePromotionActivity.class);
                intent.putExtra("storeId", storeId);
                startActivity(intent);
            }
        });
        mCommentLayout = findViewById(R.id.layout_comment);
        mCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(StoreDetailActivity.this, StoreHomeActivity.class);
                intent.putExtra("storeId", storeId);
                // Besides the store id, this passes an index of 2 for the target screen to read.
                intent.putExtra("indexId", 2);
                startActivity(intent);
            }
        });
    }

    /**
     * Runs only from the store reply, after storeDetail is set. The button is shown in every case,
     * but a click listener is attached only when the status is exactly "RUNNING". Any other status
     * gets the disabled background and no listener.
     */
    private void initBooking() {
        mBooking.setVisibility(View.VISIBLE);
        if (storeDetail.getStatus().equals("RUNNING")) {
            mBooking.setBackgroundResource(R.drawable.button_booking);
            mBooking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog == null) {
                        // The dialog receives the store id as text, the store name and the
                        // separate booking queue.
                        dialog = new ValidateMobileDialog(storeDetail.getStoreId().toString(), storeDetail.getStoreName(),
                                StoreDetailActivity.this, mBookingQueue);
                        dialog.show();
                    } else {
                        dialog.show();
                    }
                }
            });
        } else {
            mBooking.setBackgroundResource(R.drawable.button_booking_unable);
        }
    }

    private void initStore() {
        String url = DecorateApplication.SERVER + "/resource/decoratehouse/store/" + storeId;

        storeRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // storeDetail is assigned before initBooking and initMark run below, and both of
                // them read it.
                storeDetail = StoreDetail.valueOf(response);

                mStoreName.setText(storeDetail.getStoreName());
                mStoreRank.setText(storeDetail.getRankIndex());
                mStoreBookingCount.setText(storeDetail.getBookingCount());
                mStoreMark.setText(storeDetail.getMarkCount());
                // The join year is embedded inside a fixed display label.
                mStoreYear.setText("已入住示例网" + storeDetail.getJoinYear() + "年");

                // The same default drawable serves as both the loading and the error image. The
                // rotation is built now, so its pivot uses the logo's size at reply time.
                ImageLoader.ImageListener listener = new AnimImageListener(mStoreLogo,
                        R.drawable.store_logo_default, R.drawable.store_logo_default, getLogoAnim());
                logoLoader.get(storeDetail.getLogoImageUrl(), listener);
                initBooking();
                initMark();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failure is only logged. initBooking and initMark never run in that case, so
                // the booking button and the mark icon are never configured.
                Log.e("TAG", volleyError.getMessage(), volleyError);
            }
        });

        mQueue.add(storeRequest);
    }

    private void initAlbum() {
        String url = DecorateApplication.SERVER + "/resource/decoratehouse/store/" + storeId + "/album";

        albumRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                List<Album> albums = new ArrayList<Album>();
                try {
                    // Reads the reply's "result" array. A missing key or a bad element jumps to
                    // the catch block, leaving only the albums parsed so far (e.g. 3 of 5). The
                    // grid is still shown with those.
                    JSONArray jAblums = jsonObject.getJSONArray("result");
                    for (int i = 0; i < jAblums.length(); i++) {
                        Album album = Album.valueOf(jAblums.getJSONObject(i));
                        albums.add(album);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mAblum.setAdapter(new PhotoAdapter(StoreDetailActivity.this, albums));
                // The animation is attached before the grid is made visible, so it plays as the
                // grid appears.
                Animation animation = AnimationUtils.loadAnimation(StoreDetailActivity.this, R.anim.alpha_out);
                mAblum.setAnimation(animation);
                mAblum.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the grid never gets an adapter and its visibility is left unchanged.
                Log.e("TAG", volleyError.getMessage(), volleyError);
            }
        });

        mQueue.add(albumRequest);
    }

    private void initMark() {
        // A new MarkDB is opened on each store reply. The starting icon depends on whether a row
        // exists for storeId.
        markDB = new MarkDB(this);
        if (markDB.find(storeId) == null) {
            mMark.setImageResource(R.drawable.icon_mark);
        } else {
            mMark.setImageResource(R.drawable.icon_mark_on);
        }
        mMark.setVisibility(View.VISIBLE);
        mMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap queries the database again instead of keeping a flag, so the icon
                // always follows what is stored.
                StoreMark mark = markDB.find(storeId);
                //未收藏
                if (mark == null) {
                    markDB.add(storeDetail.getStoreId(), storeDetail.getStoreName(), storeDetail.getLogoImageUrl());
                    mMark.setImageResource(R.drawable.icon_mark_on);
                    // The count is adjusted from the text currently on screen rather than fetched
                    // again, e.g. "12" becomes "13".
                    mStoreMark.setText(String.valueOf(Integer.valueOf(mStoreMark.getText().toString()) + 1));
                    RippleAnimation.startAnimation(mStoreMark);
                    // The local database changes on every tap, but the server is told only when a
                    // user is logged in.
                    if (DecorateApplication.isLogin()) {
                        StoreMarkService.mark(mQueue, storeId);
                    }
                } else {
                    // Deletion mirrors the add branch: the icon is reset, the shown count goes
                    // down by one, and unMark is sent only when logged in.
                    markDB.delete(storeId);
                    mMark.setImageResource(R.drawable.icon_mark);
                    mStoreMark.setText(String.valueOf(Integer.valueOf(mStoreMark.getText().toString()) - 1));
                    RippleAnimation.startAnimation(mStoreMark);
                    if (DecorateApplication.isLogin()) {
                        StoreMarkService.unMark(mQueue, storeId);
                    }
                }
            }
        });
    }

    /**
     * Pivots at the logo's centre, computed from its width and height at call time. It runs for
     * 1500 ms, and setFillAfter keeps the final frame once the animation ends.
     */
    private Rotate3dAnimation getLogoAnim() {
        float cX = mStoreLogo.getWidth() / 2.0f;
        float cY = mStoreLogo.getHeight() / 2.0f;
        Rotate3dAnimation rotation =
                new Rotate3dAnimation(0, -360, cX, cY, 0, true);
        rotation.setDuration(1500);
        rotation.setFillAfter(true);
        return rotation;
    }

    /**
     * Inner class, so each cell can use the activity's albumLoader and storeId.
     */
    public class PhotoAdapter extends BaseAdapter {

        private Context context;
        LayoutInflater layoutInflater;
        private List<Album> albums;

        public PhotoAdapter(Context context, List<Album> albums) {
            this.context = context;
            this.albums = albums;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int i) {
            return albums.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The item id is simply the position.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new item view is inflated on every call, and the recycled view passed in is not
            // used.
            View itemView = layoutInflater.inflate(R.layout.activity_store_detail_photo, null);
            final Album album = albums.get(i);

            TextView mAlbumName = (TextView) itemView.findViewById(R.id.album_name);
            mAlbumName.setText(album.getAlbumName());
            mAlbumName.setVisibility(View.VISIBLE);

            ImageView mAlbumImage = (ImageView) itemView.findViewById(R.id.album_image);
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(mAlbumImage,
                    R.drawable.album_default, R.drawable.album_default);

            // Cover images load through the memory-cached loader, with album_default shown both
            // while loading and on error.
            albumLoader.get(album.getCoverImageId(),listener);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // AlbumDetailActivity receives the album id and the store id as a String.
                    intent.putExtra("albumId", album.getAlbumId());
                    intent.putExtra("albumName", album.getAlbumName());
                    intent.putExtra("storeId", storeId.toString());
                    intent.setClass(StoreDetailActivity.this, AlbumDetailActivity.class);
                    startActivity(intent);
                }
            });
            return itemView;
        }
    }

    @Override
    protected void onDestroy() {
        // Both queues, including the booking dialog's queue, are handed to CommonUtils.stopQueue
        // before the base class teardown.
        CommonUtils.stopQueue(mQueue);
        CommonUtils.stopQueue(mBookingQueue);
        super.onDestroy();
    }
}
