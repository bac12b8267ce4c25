/*
 * Shows a store's customer comments in a paged list that loads more as it scrolls. onCreateView
 * makes the request queue and image loader, and onActivityCreated reads the store id, records the
 * screen width and builds the list, which requests the first page. Each response is parsed into
 * Comment objects and appended to the adapter, and the load-more callback asks for the next page.
 * Rows show a masked nick, an avatar, picture thumbnails and, for replied comments, a store reply
 * that expands on tap; openStatus remembers which positions are open.
 */
package com.galravia.decoratehouse.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.galravia.decoratehouse.AlbumGalleryActivity;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.RectifyImageListener;
import com.galravia.decoratehouse.utils.CommonUtils;
import com.galravia.decoratehouse.vo.Comment;
import com.galravia.decoratehouse.widget.LoadMoreRecyclerView;
import com.galravia.decoratehouse.widget.LoadMoreRecyclerView.LoadMoreListener;
import com.galravia.slideexpandablelistview.ExpandCollapseAnimation;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreCommentsFragment extends Fragment{

	/**
	 * Set from the "storeId" argument in onActivityCreated and built into every request URL, so
	 * loadData must not run before that.
	 */
	Long storeId;
	
	/**
	 * Made for each view in onCreateView and stopped in onDestroyView; the image loader below
	 * sends its requests through it.
	 */
	RequestQueue mQueue;
	ImageLoader imageLoader;
	JsonObjectRequest mRequest;
	
	LoadMoreRecyclerView mRecyclerView;
	ImageView mLoading;
	View mEmpty;
	
	/**
	 * 1-based number of the next page to request; initList resets it to 1 before the first load.
	 */
	int pageIndex = 1;
	
	StoreCommentAdapter adapter;
	
	/**
	 * Screen width in pixels from setScreens, used to size the picture thumbnails in each row.
	 */
	int width;
	/**
	 * Adapter positions whose store reply the user has expanded; a missing key means collapsed.
	 * Keys stay valid only because comments are appended and never removed or reordered.
	 */
	Map<Integer,Boolean> openStatus = new HashMap<Integer,Boolean>();
	
	/**
	 * The bundle becomes the fragment's arguments and should hold the store id as a long under
	 * "storeId"; the context is not stored.
	 */
	public static StoreCommentsFragment newInstance(Context context, Bundle bundle) {
		StoreCommentsFragment newFragment = new StoreCommentsFragment();
		newFragment.setArguments(bundle);
		return newFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.store_tab_comments, container, false);
		mQueue = Volley.newRequestQueue(getActivity());
		imageLoader = new ImageLoader(mQueue, DecorateApplication.getMemoryImageCache());
		initView(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Bundle.getLong gives 0 when the key is missing, so the request would then ask for store
		// 0.
		storeId = getArguments().getLong("storeId");
		
		// Runs before initList so width is set before any row is bound.
		setScreens();
		
		initList();
	}
	
	private void initView(View view) {
		mRecyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.store_comments);
		mLoading = (ImageView) view.findViewById(R.id.layout_loading);
		mEmpty = view.findViewById(R.id.layout_empty);
	}
	
	/**
	 * Sets a vertical layout, a light grey divider, an empty adapter and the load-more callback
	 * before the first request, so the first page has an adapter to fill.
	 */
	private void initList() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(layoutManager);
		
		HorizontalDividerItemDecoration itemDecoration = new HorizontalDividerItemDecoration.Builder(getActivity())
			    .color(Color.parseColor("#dddddd"))
			    .build();
		mRecyclerView.addItemDecoration(itemDecoration);
		
		adapter = new StoreCommentAdapter();
		
		mRecyclerView.setAdapter(adapter);
		
		mRecyclerView.setLoadMoreListener(new LoadMoreListener() {
			@Override
			public void onLoadMore() {
				// pageIndex already points to the next page after each successful load
				loadData();
			}
		});
		pageIndex = 1;
		loadData();
	}
	
	/**
	 * Shows the spinner and sends a GET for the page in pageIndex; the number is fixed into the
	 * URL when the request is built, so later changes to pageIndex don't affect a request already
	 * in flight.
	 */
	private void loadData() {
		showProgress();
		mRequest = new JsonObjectRequest(DecorateApplication.SERVER+"/resource/decoratehouse/store/"+storeId+"/comment?pageIndex="+pageIndex, null, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				List<Comment> comments = new ArrayList<Comment>();
				try {
					JSONArray jComments = response.getJSONArray("result");
					for(int i=0;i<jComments.length();i++){
						JSONObject jComment = jComments.getJSONObject(i);
						Comment comment = Comment.valueOf(jComment);
						// An entry that lacks a key gives null and is left out.
						if(comment != null){
							comments.add(comment);
						}
					}
					// Only an empty first page swaps the list for the empty view; an empty later
					// page keeps the loaded comments, shows a toast and ends loading more.
					if(comments.isEmpty()&&pageIndex==1){
						mEmpty.setVisibility(View.VISIBLE);
						mRecyclerView.setVisibility(View.GONE);
					} else if(comments.isEmpty()&&pageIndex!=1){
						Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_LONG).show();
						mRecyclerView.notifyMoreFinish(false);
					} else {
						mEmpty.setVisibility(View.GONE);
						mRecyclerView.setVisibility(View.VISIBLE);
						// A page with fewer than 10 comments is taken as the last one: 7 comments
						// turn loading more off, while 10 leave it on for the next page.
						if(comments.size()<10){
							mRecyclerView.notifyMoreFinish(false);
						} else {
							mRecyclerView.notifyMoreFinish(!comments.isEmpty());
						}
						adapter.addComments(comments);
					}
					// The page counter advances after every parsed response, including an empty
					// one. A network failure leaves it unchanged, so the next load asks for the
					// same page again; a JSON failure ends loading more.
					pageIndex++;
					hideProgress();
				} catch (JSONException e) {
					e.printStackTrace();
					hideProgress();
					mRecyclerView.notifyMoreFinish(false);
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only logs and hides the spinner; load-more state and pageIndex keep their
				// values.
				Log.e("TAG", error.getMessage(), error);
				hideProgress();
			}
		});

		mQueue.add(mRequest);
	}
	
	/**
	 * Makes the loading view visible and starts its animation again on every call.
	 */
	private void showProgress() {
		mLoading.setVisibility(View.VISIBLE);
        Animation loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);
        mLoading.startAnimation(loadingAnimation);
    }
    
    private void hideProgress() {
    	mLoading.setVisibility(View.GONE);
    	mLoading.clearAnimation();
    }
    
    // Keeps only the first and last character of the nick, e.g. "a***z"
    private String hideNick(String nick) {
        Integer headNum = 1;
        Integer tailNum = 1;
        if (nick.length() >= headNum + tailNum) {
            String headStr = nick.substring(0, headNum);
            String tailStr = nick.substring(nick.length() - tailNum, nick.length());
            nick = headStr + "***" + tailStr;
        }
        return nick;
    }
    
    /**
     * Reads the width of the activity's default display in pixels.
     */
    private void setScreens() {
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;
    }
	
    /**
     * Holds the comments in load order; a row's position indexes both this list and openStatus.
     */
    class StoreCommentAdapter extends RecyclerView.Adapter<StoreCommentAdapter.CommentViewHolder>{
		
		List<Comment> comments = new ArrayList<Comment>();
		
		public StoreCommentAdapter() {
			comments = new ArrayList<Comment>();
		}

		public StoreCommentAdapter(List<Comment> comments) {
			this.comments = comments;
		}
		
		@Override
		public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			CommentViewHolder holder = new CommentViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.comment_item, parent, false));
			return holder;
		}

		@Override
		public void onBindViewHolder(CommentViewHolder holder, int position) {
			// Only the first row gets a 15 dp top margin; other rows are set back to zero because
			// a holder that was first may be reused further down.
			if(position == 0){
				LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, CommonUtils.DipToPx(15), 0, 0);
				holder.itemView.setLayoutParams(layoutParams);
			} else {
				LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, 0, 0);
				holder.itemView.setLayoutParams(layoutParams);
			}
			
			final Comment comment = comments.get(position);
			
			holder.mNick.setText(hideNick(comment.getMemberName()));
			holder.mTime.setText(comment.getCreateTime());
			holder.mContent.setText(comment.getContent());
			
			// The default avatar goes in first so a reused holder does not show the previous
			// member's picture while the new one loads.
			holder.mAvatar.setImageResource(R.drawable.comment_avatar_default);
			holder.mAvatar.setTag(comment.getMemberLogo());
			ImageListener listener = new RectifyImageListener(holder.mAvatar,comment.getMemberLogo(),R.drawable.comment_avatar_default , R.drawable.comment_avatar_default);			
			imageLoader.get(comment.getMemberLogo(), listener );
			
			// Recycled holders still carry the previous item's pictures
			holder.mCommentPictures.removeAllViews();
			for (final String picture : comment.getPictures()) {
				ImageView imageView = new ImageView(getActivity());
				// Four thumbnails share the width left after 45 dp: with DipToPx(45) at 135 px, a
				// 1080 px screen gives (1080 - 135) / 4 = 236 px each, 83 dp tall.
				imageView.setLayoutParams(new LayoutParams((width-CommonUtils.DipToPx(45))/4, CommonUtils.DipToPx(83)));
				imageView.setScaleType(ScaleType.CENTER_CROP);
				ImageListener listener_pic = ImageLoader.getImageListener(imageView,R.drawable.pd_comment_picture,R.drawable.pd_comment_picture);
				imageLoader.get(picture, listener_pic);
				// Tapping a thumbnail opens the gallery with every picture of this comment as
				// "images" and the tapped URL as "current".
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
            			Intent intent=new Intent();   
            	        intent.setClass(getActivity(), AlbumGalleryActivity.class);
            	        intent.putExtra("images", comment.getPictures().toArray(new String[comment.getPictures().size()]));
            	        intent.putExtra("current", picture);
            	        startActivity(intent); 
					}
				});
				holder.mCommentPictures.addView(imageView);
			}
			// "UNREPLY" hides both the reply button and the reply; "REPLY" shows one of them. Any
			// other status leaves both as the reused holder had them, and a null status throws.
			if(comment.getStatus().equals("UNREPLY")){
				holder.mStoreReply.setVisibility(View.GONE);
				holder.mReplyLayout.setVisibility(View.GONE);
			} else if (comment.getStatus().equals("REPLY")){
				// Positions never expanded have no entry, so the null check comes before the
				// Boolean is unboxed.
				if(openStatus.get(position) != null && openStatus.get(position)){
					holder.mStoreReply.setVisibility(View.GONE);
					holder.mReplyLayout.setVisibility(View.VISIBLE);
					
					holder.mReplyTime.setText(comment.getReplyTime());
					holder.mReply.setText(comment.getReply());
					
					holder.mStoreName.setText(comment.getStoreName());
					ImageListener storeLogoListener = new RectifyImageListener(holder.mStoreLogo,comment.getMemberLogo(),R.drawable.comment_avatar_default , R.drawable.comment_avatar_default);			
					imageLoader.get(comment.getStoreLogo(), storeLogoListener );
				} else {
					holder.mStoreReply.setVisibility(View.VISIBLE);
					holder.mReplyLayout.setVisibility(View.GONE);
					// The listener carries the position so the expansion is stored in openStatus;
					// the reply text is filled in here so the animation reveals finished content.
					holder.mStoreReply.setOnClickListener(new StoreReplyClickListener(holder.itemView,holder.mStoreReply, holder.mReplyLayout, position));
					
					holder.mStoreName.setText(comment.getStoreName());
					holder.mReplyTime.setText(comment.getReplyTime());
					holder.mReply.setText(comment.getReply());
					
					ImageListener storeLogoListener = new RectifyImageListener(holder.mStoreLogo,comment.getMemberLogo(),R.drawable.comment_avatar_default , R.drawable.comment_avatar_default);			
					imageLoader.get(comment.getStoreLogo(), storeLogoListener );
				}
			}
			
		}
		
		@Override
		public int getItemCount() {
			return comments.size();
		}
		
		/**
		 * Adds a page at the end, so earlier positions and their openStatus entries keep pointing
		 * at the same comments.
		 */
		public void addComments(List<Comment> comments) {
			this.comments.addAll(comments);
		}
		
		/**
		 * Looks up the row's views once when the row is inflated, so binding does not search the
		 * layout again.
		 */
		class CommentViewHolder extends RecyclerView.ViewHolder {
			
			private ImageView mAvatar;
			private TextView mNick;
			private TextView mContent;
			private TextView mTime;
			private View mStoreReply;
			private View mReplyLayout;
			private TextView mStoreName;
			private TextView mReply;
			private TextView mReplyTime;
			private HorizontalScrollView mScrollView;
			private LinearLayout mCommentPictures;
			private ImageView mStoreLogo;

			public CommentViewHolder(View view) {
				super(view);
				mAvatar = (ImageView) view.findViewById(R.id.comment_avatar);
				mNick = (TextView) view.findViewById(R.id.comment_nick);
				mContent = (TextView) view.findViewById(R.id.comment_content);
				mTime = (TextView) view.findViewById(R.id.comment_time);
				mStoreReply = view.findViewById(R.id.comment_store_reply);
				mReplyLayout = view.findViewById(R.id.layout_reply);
				mStoreName = (TextView) view.findViewById(R.id.comment_store_name);
				mReply = (TextView) view.findViewById(R.id.comment_reply);
				mReplyTime = (TextView) view.findViewById(R.id.comment_reply_time);
				mScrollView = (HorizontalScrollView) view.findViewById(R.id.scroll_view);
				mCommentPictures = (LinearLayout) view.findViewById(R.id.comment_pictures);
				mStoreLogo = (ImageView) view.findViewById(R.id.store_logo);
			}
			
		}
	}
	
    /**
     * Opens one row's store reply: hides the button, records the position as open, collapses the
     * reply to a negative margin and then runs a 330 ms expand animation on it.
     */
    private class StoreReplyClickListener implements OnClickListener {
    	
    	private View mView;
    	private View mButton;
    	private View mLayout;
    	private Integer position;
    	
    	public StoreReplyClickListener(View view, View button, View layout, Integer position) {
    		this.mView = view;
    		this.mButton = button;
    		this.mLayout = layout;
    		this.position = position;
		}

		@Override
    	public void onClick(View v) {
        	
        	mButton.setVisibility(View.GONE);
        	// Recorded before animating, so if the row is bound again later it shows the reply
        	// already open.
        	openStatus.put(position, true);
        	updateExpandable();
            Animation anim = new ExpandCollapseAnimation(mLayout, ExpandCollapseAnimation.EXPAND);
            anim.setDuration(330);
            mLayout.startAnimation(anim);
            
    	}
    	
    	// Hides the reply layout behind a negative margin so the expand animation can reveal it
    	private void updateExpandable() {
        	// Measures the reply layout within the row's current width so its height is known
        	// before it is hidden; the negative bottom margin below depends on this value.
        	mLayout.measure(View.MeasureSpec.makeMeasureSpec(mView.getWidth(), View.MeasureSpec.AT_MOST),
        			View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // The cast requires the reply layout to sit in a LinearLayout; any other parent throws
            // ClassCastException here.
            LayoutParams params = (LayoutParams) mLayout.getLayoutParams();
            mLayout.setVisibility(View.GONE);
            // A reply measured at 120 px gets a bottom margin of -120 px, so it takes no space
            // until the animation grows it back.
            params.bottomMargin = 0 - mLayout.getMeasuredHeight();
        }
    }

	@Override
	public void onDestroyView() {
		// Stops this view's queue through CommonUtils before the view is torn down; the next
		// onCreateView makes a new queue.
		CommonUtils.stopQueue(mQueue);
		super.onDestroyView();
	}
}
