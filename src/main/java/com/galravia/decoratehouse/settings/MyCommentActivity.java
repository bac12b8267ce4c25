/*
 * Shows the signed-in user's own reviews in a vertical RecyclerView. onCreate reads the screen
 * width, builds the title bar and views, then calls initData. initData sends one Volley JSON
 * request keyed by the stored mobile number. Its callback turns myCommentList into MyComment
 * objects, appends them to the adapter and switches between the list and the empty view. A network
 * or parsing failure hides the spinner and shows an error view; tapping that view hides it and
 * runs initData again. The adapter binds each comment's store, text, time and a row of picture
 * thumbnails sized from the saved width.
 */
package com.galravia.decoratehouse.settings;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galravia.decoratehouse.AlbumGalleryActivity;
import com.galravia.decoratehouse.BaseActivity;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.store.StoreHomeActivity;
import com.galravia.decoratehouse.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的点评
 */
public class MyCommentActivity extends BaseActivity {

	RecyclerView mRecyclerView;

	MyCommentAdapter adapter;

	View mEmpty;

	View mError;

	ImageView mLoading;

	JsonObjectRequest mRequest;

	/**
	 * Screen width in pixels, set by setScreens; onBindViewHolder splits it among three
	 * thumbnails, so it must be set before the first row binds.
	 */
	int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme comes before super.onCreate, and requestWindowFeature before setContentView,
		// because window features must be requested before content is added; setFeatureInt then
		// installs the shared title layout whose title and back views initTitle looks up.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_my_comment);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_head_common);
		// Runs before initView and initData so width is ready by the time any row is bound.
		setScreens();
		initTitle();
		initView();
		initData();
	}

	private void initView() {
		mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				// Adapter position of the child being laid out; either branch gives the item 15 dp
				// on all four sides.
				int postion = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
				if (postion == 0) {
					outRect.set(CommonUtils.DipToPx(15), CommonUtils.DipToPx(15), CommonUtils.DipToPx(15),
							CommonUtils.DipToPx(15));
				} else {
					outRect.set(CommonUtils.DipToPx(15), CommonUtils.DipToPx(15), CommonUtils.DipToPx(15),
							CommonUtils.DipToPx(15));
				}
			}
		});
		adapter = new MyCommentAdapter();
		mRecyclerView.setAdapter(adapter);
		mLoading = (ImageView) findViewById(R.id.layout_loading);
		mEmpty = findViewById(R.id.layout_empty);
		mError = findViewById(R.id.layout_error);
	}

	private void initTitle() {
		((TextView) findViewById(R.id.title)).setText("我的点评");
		Button mBack = (Button) findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyCommentActivity.this.finish();
			}
		});
	}

	/**
	 * The click listener is replaced on each call rather than added again, so one tap triggers
	 * exactly one reload.
	 */
	private void showError() {
		mError.setVisibility(View.VISIBLE);
		mError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mError.setVisibility(View.GONE);
				initData();
			}
		});
	}

	private void showProgress() {
		mLoading.setVisibility(View.VISIBLE);
		Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
		mLoading.startAnimation(loadingAnimation);
	}

	private void hideProgress() {
		mLoading.setVisibility(View.GONE);
		mLoading.clearAnimation();
	}

	/**
	 * The spinner started here stays up until one of the two callbacks hides it.
	 */
	private void initData() {
		showProgress();
		mRequest = new JsonObjectRequest(DecorateApplication.SERVER + "/resource/decoratehouse/my/comment?mobile="
				+ DecorateApplication.getMobile(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Comments are collected in a local list and only handed over after the whole
				// array parses, so a JSONException partway through leaves the adapter untouched.
				List<MyComment> comments = new ArrayList<MyComment>();
				try {
					JSONArray jComments = response.getJSONArray("myCommentList");
					for (int i = 0; i < jComments.length(); i++) {
						// An entry that lacks a key gives null and is left out.
						MyComment comment = MyComment.valueOf(jComments.getJSONObject(i));
						if (comment != null) {
							comments.add(comment);
						}
					}
					// An empty result, including one where every entry was skipped, shows the
					// empty view and hides the list.
					if (comments.isEmpty()) {

						mEmpty.setVisibility(View.VISIBLE);
						mRecyclerView.setVisibility(View.GONE);
					} else {

						mEmpty.setVisibility(View.GONE);
						mRecyclerView.setVisibility(View.VISIBLE);
						// addComments appends instead of replacing, so each successful load adds
						// its rows after any already shown.
						adapter.addComments(comments);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					hideProgress();
					showError();
				}
				hideProgress();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", error.getMessage(), error);
				hideProgress();
				showError();
			}
		});
		// mQueue is not declared in this class and comes from BaseActivity; the request runs
		// asynchronously and the callbacks run later.
		mQueue.add(mRequest);
	}

	private void setScreens() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
	}

	/**
	 * Owns the comment list, which grows only through addComments; getItemCount reads its size.
	 */
	class MyCommentAdapter extends RecyclerView.Adapter<MyCommentAdapter.CommentViewHolder> {

		LayoutInflater layoutInflater;
		List<MyComment> comments = new ArrayList<MyComment>();

		public MyCommentAdapter() {
			layoutInflater = LayoutInflater.from(MyCommentActivity.this);
		}

		@Override
		public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View rootView = layoutInflater.inflate(R.layout.sub_my_comment, parent, false);
			CommentViewHolder holder = new CommentViewHolder(rootView);
			return holder;
		}

		@Override
		public void onBindViewHolder(CommentViewHolder holder, int position) {
			// Final so the click listeners created below capture this bind's comment, not one
			// bound later to the same holder.
			final MyComment comment = comments.get(position);
			holder.mStoreName.setText(comment.getStoreName());
			// Both the store name and the logo open StoreHomeActivity with the comment's store id
			// passed as a Long under "storeId".
			holder.mStoreName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("storeId", Long.valueOf(comment.getStoreId()));
					intent.setClass(MyCommentActivity.this, StoreHomeActivity.class);
					startActivity(intent);
				}
			});
			holder.mCommentContent.setText(comment.getCommentContent());
			holder.mCommentTitleName.setText(comment.getCommentTitleName());
			holder.mCommentTime.setText("您于" + comment.getCommentTime() + "做出了以上评价...");
			// The same default drawable is shown while loading and if loading fails; imageLoader
			// is inherited from BaseActivity.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.mStoreLogo,
					R.drawable.store_logo_default, R.drawable.store_logo_default);
			imageLoader.get(comment.getStoreLogoImageUrl(), listener);
			holder.mStoreLogo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("storeId", Long.valueOf(comment.getStoreId()));
					intent.setClass(MyCommentActivity.this, StoreHomeActivity.class);
					startActivity(intent);
				}
			});
			// recycled holders still carry the previous item's pictures
			holder.mCommentPictures.removeAllViews();
			for (final String picture : comment.getCommentPictureList()) {
				ImageView imageView = new ImageView(MyCommentActivity.this);
				// Width is (width - DipToPx(98)) / 3 with integer division; for example, width
				// 1080 with DipToPx(98) returning 294 gives 262 px per picture, and the height is
				// fixed at DipToPx(92).
				imageView
						.setLayoutParams(new ViewGroup.LayoutParams((width - CommonUtils.DipToPx(98)) / 3, CommonUtils
								.DipToPx(92)));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.ImageListener listener_pic = ImageLoader.getImageListener(imageView,
						R.drawable.pd_comment_picture, R.drawable.pd_comment_picture);
				imageLoader.get(picture, listener_pic);
				holder.mCommentPictures.addView(imageView);
				// A tap opens AlbumGalleryActivity with every picture URL of this comment as an
				// array plus the tapped URL as "current".
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MyCommentActivity.this, AlbumGalleryActivity.class);
						intent.putExtra("images", comment.getCommentPictureList().toArray(
								new String[comment.getCommentPictureList().size()]));
						intent.putExtra("current", picture);
						startActivity(intent);
					}
				});
			}
		}

		/**
		 * Appends; nothing clears the list, so the caller must call notifyDataSetChanged
		 * afterwards, as initData does.
		 */
		public void addComments(List<MyComment> comments) {
			this.comments.addAll(comments);
		}

		@Override
		public int getItemCount() {
			return comments.size();
		}

		/**
		 * Looks up each child view once per inflated row so rebinding does not repeat
		 * findViewById.
		 */
		class CommentViewHolder extends RecyclerView.ViewHolder {
			ImageView mStoreLogo;
			TextView mStoreName;
			TextView mCommentTitleName;
			TextView mCommentContent;
			LinearLayout mCommentPictures;
			TextView mCommentTime;

			public CommentViewHolder(View view) {
				super(view);
				mStoreLogo = (ImageView) view.findViewById(R.id.store_logo);
				mStoreName = (TextView) view.findViewById(R.id.store_name);
				mCommentTitleName = (TextView) view.findViewById(R.id.comment_title_name);
				mCommentContent = (TextView) view.findViewById(R.id.comment_content);
				mCommentPictures = (LinearLayout) view.findViewById(R.id.comment_pictures);
				mCommentTime = (TextView) view.findViewById(R.id.comment_time);
			}
		}
	}
}
