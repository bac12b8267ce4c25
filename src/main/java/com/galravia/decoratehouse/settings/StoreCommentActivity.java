/*
 * Lets the user rate a store booking as good, medium or poor, write a comment and attach up to 10
 * photos, then posts everything as one multipart request. onCreate reads the booking and store
 * extras, and each init step then wires one part of the screen. The rating listeners, the text
 * box, the photo adapter and onActivityResult all feed shared fields (comment_title, pictures),
 * which the commit button reads when it sends. The photo grid is driven by the pictures list: the
 * picker appends to it, the preview replaces it, and the adapter shows it plus one trailing add
 * button. A successful post returns RESULT_OK with the bookingId to the caller.
 */
package com.galravia.decoratehouse.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.galravia.decoratehouse.BaseActivity;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.photopicker.PhotoPicker;
import com.galravia.decoratehouse.photopicker.PhotoPickerActivity;
import com.galravia.decoratehouse.photopicker.PhotoPreview;
import com.galravia.decoratehouse.upload.MultipartRequest;
import com.galravia.decoratehouse.utils.BitmapUtils;
import com.galravia.decoratehouse.utils.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.content.AbstractContentBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreCommentActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private AddPictureAdapter adapter;
    private View mCommentPoor;
    private View mCommentPoorImage;
    private TextView mCommentPoorText;
    private View mCommentMedium;
    private View mCommentMediumImage;
    private TextView mCommentMediumText;
    private View mCommentGood;
    private View mCommentGoodImage;
    private TextView mCommentGoodText;
    private EditText mCommentContent;
    private TextView mCommentContentLimit;
    TextView mStoreName;
    NetworkImageView mStoreLogo;
    Button mCommentCommit;
    ImageLoader imageLoader;
    String bookingId;
    String storeId;
    String storeName;
    String storeLogo;
    /**
     * Rating sent as titleId: 1 is good, 2 is medium and 3 is poor. It starts at 1 in
     * initCommentRadio to match the preselected good option.
     */
    int comment_title;
    /**
     * Local paths of the chosen photos, in display and upload order. The adapter derives its item
     * count and view types from this list, so every change must be followed by
     * notifyDataSetChanged.
     */
    ArrayList<String> pictures = new ArrayList<>();
    MultipartRequest mRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to every view inflated
        // afterwards.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        //将自定义布局文件设置给Activity
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // requestWindowFeature must run before setContentView, and the custom title layout can
        // only be installed after the content is set.
        setContentView(R.layout.activity_store_comment);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_head_common);

        // The image loader shares the activity's request queue and the application image cache;
        // initStore needs it before it loads the logo.
        imageLoader = new ImageLoader(mQueue, DecorateApplication.getImageCache());

        //获取传参
        bookingId = getIntent().getStringExtra("bookingId");
        storeId = getIntent().getStringExtra("storeId");
        storeName = getIntent().getStringExtra("storeName");
        storeLogo = getIntent().getStringExtra("storeLogo");

        // Keeps the soft keyboard hidden when the screen opens, even though the comment box can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        //初始化相关内容
        initTitle();
        // initView must run first because every later init step uses the views it looks up.
        initView();
        initStore();
        initCommentTitle();
        initCommentRadio();
        initEditText();
        initAddPicture();
        initCommit();
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("店铺评价");

        Button mBack = (Button) findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        mCommentPoor = findViewById(R.id.comment_poor);
        mCommentPoorImage = findViewById(R.id.comment_poor_image);
        mCommentPoorText = (TextView) findViewById(R.id.comment_poor_text);

        mCommentMedium = findViewById(R.id.comment_medium);
        mCommentMediumImage = findViewById(R.id.comment_medium_image);
        mCommentMediumText = (TextView) findViewById(R.id.comment_medium_text);

        mCommentGood = findViewById(R.id.comment_good);
        mCommentGoodImage = findViewById(R.id.comment_good_image);
        mCommentGoodText = (TextView) findViewById(R.id.comment_good_text);

        mCommentContent = (EditText) findViewById(R.id.comment_content);
        mCommentContentLimit = (TextView) findViewById(R.id.comment_content_limit);

        mStoreName = (TextView) findViewById(R.id.store_name);
        mStoreLogo = (NetworkImageView) findViewById(R.id.store_logo);

        mCommentCommit = (Button) findViewById(R.id.comment_commit);
    }

    private void initStore() {
        mStoreName.setText(storeName);
        mStoreLogo.setDefaultImageResId(R.drawable.store_logo_default);
        // The default drawable stays visible until the logo URL loads, and also stays if the load
        // fails.
        mStoreLogo.setImageUrl(storeLogo, imageLoader);
    }

    /**
     * 初始化评价选项标题
     */
    private void initCommentTitle() {
        // Passing null as the body makes this a GET. The response must be a JSON object with the
        // keys "1", "2" and "3".
        JsonObjectRequest request = new JsonObjectRequest(DecorateApplication.SERVER + "/resource/decoratehouse/comment/title", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // All three keys are read before any label is set, so one missing key throws,
                    // is logged, and leaves all three labels at their layout text.
                    String title1 = response.getString("1");
                    String title2 = response.getString("2");
                    String title3 = response.getString("3");
                    mCommentGoodText.setText(title1);
                    mCommentMediumText.setText(title2);
                    mCommentPoorText.setText(title3);
                } catch (JSONException e) {
                    Log.e("TAG", e.getMessage(), e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
            }
        });

        mQueue.add(request);
    }

    /**
     * 初始化评价选项
     */
    private void initCommentRadio() {
        // The good option is selected on entry, so a user who never taps a rating submits titleId
        // 1.
        mCommentGoodImage.setSelected(true);
        mCommentGoodText.setSelected(true);
        comment_title = 1;
        // Each listener selects its own image and text and clears the other two options, so
        // exactly one option stays selected.
        mCommentGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("选中", "选中");
                mCommentGoodImage.setSelected(true);
                mCommentGoodText.setSelected(true);
                mCommentMediumImage.setSelected(false);
                mCommentMediumText.setSelected(false);
                mCommentPoorImage.setSelected(false);
                mCommentPoorText.setSelected(false);
                comment_title = 1;
            }
        });

        mCommentMedium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("选中", "选中");
                mCommentGoodImage.setSelected(false);
                mCommentGoodText.setSelected(false);
                mCommentMediumImage.setSelected(true);
                mCommentMediumText.setSelected(true);
                mCommentPoorImage.setSelected(false);
                mCommentPoorText.setSelected(false);
                comment_title = 2;
            }
        });

        mCommentPoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("选中", "选中");
                mCommentGoodImage.setSelected(false);
                mCommentGoodText.setSelected(false);
                mCommentMediumImage.setSelected(false);
                mCommentMediumText.setSelected(false);
                mCommentPoorImage.setSelected(true);
                mCommentPoorText.setSelected(true);
                comment_title = 3;
            }
        });
    }

    /**
     * 初始化输入框
     */
    private void initEditText() {
        mCommentContent.addTextChangedListener(new TextWatcher() {
            // Holds the sequence passed to beforeTextChanged. afterTextChanged shows 200 minus its
            // length as the remaining count, so a length of 150 shows 50.
            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mCommentContentLimit.setText(String.valueOf(200 - temp.length()));
                Log.i("字数限制:", "" + temp.length());
            }
        });
    }

    /**
     * 初始化添加图片组件
     */
    private void initAddPicture() {
        // A grid of 4 columns, so positions 0 to 3 form the first row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new AddPictureAdapter();
        mRecyclerView.setAdapter(adapter);

        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
                int top = 0;
                int left = 0;
                int right = 0;
                int bottom = 0;
                // Positions 0 to 3 (the first row) get no top gap, and later rows are pushed down
                // by 15 dp. For example, position 5 is in the second row and gets a 15 dp top
                // offset. The left, right and bottom offsets stay 0.
                if (position + 1 >= 1 && position + 1 <= 4) {
                    top = CommonUtils.DipToPx(0);
                } else {
                    top = CommonUtils.DipToPx(15);
                }
                outRect.set(left, top, right, bottom);
            }
        });
    }

    /**
     * 初始化提交按钮
     */
    private void initCommit() {
        mCommentCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parameters are built before the empty check but are used only on the send
                // path. titleId comes from the current radio choice.
                Map<String, String> params = new HashMap<String, String>();
                params.put("bookingId", bookingId);
                params.put("mobile", DecorateApplication.getMobile());
                params.put("titleId", String.valueOf(comment_title));
                params.put("content", mCommentContent.getText().toString());
                // Only an exactly empty box is refused. Text made only of spaces is still sent.
                if (mCommentContent.getText().toString().equals("")) {
                    Toast.makeText(StoreCommentActivity.this, "请填写评价内容", Toast.LENGTH_LONG).show();
                } else {
                    List<AbstractContentBody> files = new ArrayList<>();
                    for (int i = 0; i < pictures.size(); i++) {
                        String picture = pictures.get(i);
                        // Each photo is decoded at reduced size, compressed in memory and wrapped
                        // as a stream part, so the original file is never uploaded as it is.
                        Bitmap image = BitmapUtils.getSmallBitmap(picture);
                        Log.i("图片大小", "height:" + image.getHeight());
                        Log.i("图片大小", "width:" + image.getWidth());
                        ByteArrayOutputStream byteArrayOutputStream = BitmapUtils.compressImage(image);
                        Log.i("图片大小", "size:" + (byteArrayOutputStream.size() / 1024));
                        InputStream inputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
                        // The part's MIME type and file name are both derived from the local path.
                        files.add(new InputStreamBody(inputStream, BitmapUtils.getMimeType(picture), BitmapUtils.getFileName(picture)));
                    }
                    // The loading dialog is dismissed in the error listener. On success the
                    // activity finishes instead.
                    showLoadingDialog();
                    // Every photo is sent under the same part name "images", next to the text
                    // parameters.
                    mRequest = new MultipartRequest(DecorateApplication.SERVER + "/resource/decoratehouse/comment", new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(StoreCommentActivity.this, "评论失败！", Toast.LENGTH_LONG).show();
                            dismissLoadingDialog();
                        }
                    }, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String string) {
                            // The result carries the bookingId back so the caller can tell which
                            // booking was rated.
                            Intent intent = new Intent();
                            intent.putExtra("bookingId", bookingId);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }, "images", files, params);
                    // 20000 ms timeout, one retry, backoff multiplier 1.0. The retry waits 40 s, so a
                    // send can take about 60 s before the error listener runs.
                    mRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    mQueue.add(mRequest);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 233 is the request code that the add button uses to start the photo picker.
        if (resultCode == RESULT_OK && requestCode == 233) {
            if (data != null) {
                ArrayList<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                // New picks are appended to the earlier ones. The picker's limit of 10 minus the
                // current count keeps the total at 10 or less.
                pictures.addAll(photos);
                adapter.notifyDataSetChanged();
            }
        }

        // When the picker reports RESULT_PERMISSION, it is started again with the same request
        // code, for the pictures still free of the 10.
        if (resultCode == PhotoPickerActivity.RESULT_PERMISSION && requestCode == 233) {
            PhotoPicker.builder().setPhotoCount(10 - pictures.size()).setShowCamera(true).setShowGif(true).setPreviewEnabled(false).start(this, 233);
        }

        // Results from PhotoPreview replace the whole list instead of appending to it.
        if (resultCode == RESULT_OK && requestCode == PhotoPreview.REQUEST_CODE) {
            if (data != null) {
                ArrayList<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                pictures.clear();
                pictures.addAll(photos);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows one cell per picture plus a final add button. The button sits at position
     * pictures.size(), so it always stays last.
     */
    protected class AddPictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View type constants. getItemViewType returns ADD_PICTURE_BUTTON only for the last
         * position.
         */
        private int PICTURE = 0;
        private int ADD_PICTURE_BUTTON = 1;

        protected class PictureViewHolder extends RecyclerView.ViewHolder {

            public PictureViewHolder(View itemView) {
                super(itemView);
            }
        }

        LayoutInflater layoutInflater = LayoutInflater.from(StoreCommentActivity.this);

        public AddPictureAdapter() {

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // Both branches build the same 66 dp grey centre-cropped ImageView. Only the binding
            // step tells the two apart.
            if (viewType == ADD_PICTURE_BUTTON) {
                ImageView mAddPicture = new ImageView(StoreCommentActivity.this);
                mAddPicture.setBackgroundColor(Color.parseColor("#cccccc"));
                mAddPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mAddPicture.setLayoutParams(new ViewGroup.LayoutParams(CommonUtils.DipToPx(66), CommonUtils.DipToPx(66)));
                holder = new PictureViewHolder(mAddPicture);
            } else {
                ImageView mPicture = new ImageView(StoreCommentActivity.this);
                mPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mPicture.setBackgroundColor(Color.parseColor("#cccccc"));
                mPicture.setLayoutParams(new ViewGroup.LayoutParams(CommonUtils.DipToPx(66), CommonUtils.DipToPx(66)));
                holder = new PictureViewHolder(mPicture);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (getItemViewType(position) == ADD_PICTURE_BUTTON) {
                ((ImageView) holder.itemView).setImageResource(R.drawable.icon_add_picture);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Once 10 pictures are chosen, a tap does nothing. With 7 pictures, the
                        // picker allows 3 more.
                        if (pictures.size() < 10) {
                            PhotoPicker.builder().setPhotoCount(10 - pictures.size()).setShowCamera(true).setShowGif(true).setPreviewEnabled(false).start(StoreCommentActivity.this, 233);
                        }
                    }
                });
            } else {
                String uri = pictures.get(position);
                ImageView mPicture = (ImageView) holder.itemView;
                // The image is decoded from its path within 198 by 198 bounds on every bind. No
                // decoded bitmap is cached here.
                Bitmap bitmap = BitmapUtils.getImage(uri, 198.0f, 198.0f, true);
                mPicture.setImageBitmap(bitmap);
                mPicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the preview at the tapped index. Its result replaces the whole
                        // list in onActivityResult.
                        PhotoPreview.builder().setPhotos(pictures).setCurrentItem(position).start(StoreCommentActivity.this);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // There is one extra item for the add button. For example, 3 pictures give 4 items,
            // and position 3 is the button.
            return pictures.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == pictures.size() ? ADD_PICTURE_BUTTON : PICTURE;
        }
    }
}
