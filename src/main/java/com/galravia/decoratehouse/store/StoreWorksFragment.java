/*
 * Shows one store's albums in a two-column grid that loads from the server one page at a time.
 * onCreateView inflates the layout and builds a Volley queue and image loader. onActivityCreated
 * reads the store id and calls initList, which sets up the grid, its spacing and the adapter, then
 * fetches page 1. Each parsed response is appended to the adapter and advances pageIndex, and
 * reaching the footer calls loadData again for the next page. onDestroyView cancels and stops the
 * queue so no reply arrives after the views are gone.
 */
package com.galravia.decoratehouse.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.album.AlbumDetailActivity;
import com.galravia.decoratehouse.album.StoreHomeAlbum;
import com.galravia.decoratehouse.utils.CommonUtils;
import com.galravia.decoratehouse.widget.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreWorksFragment extends Fragment {

	LoadMoreRecyclerView mRecyclerView;

	View mEmpty;

	ImageView mLoading;

	StoreWorksAdapter adapter;

	JsonObjectRequest albumRequest;

	/**
	 * One queue per view lifetime: built in onCreateView and stopped in onDestroyView.
	 */
	RequestQueue mQueue;

	ImageLoader imageLoader;

	/**
	 * 1-based page sent in the next request URL; initList sets it to 1 and each parsed response
	 * raises it by one.
	 */
	Integer pageIndex = 1;

	/**
	 * Taken from the "storeId" argument; Bundle.getLong gives 0 when the key is absent, and that
	 * value goes into the URL unchanged.
	 */
	Long storeId;

	/**
	 * args must hold a "storeId" long, which onActivityCreated reads; with no arguments set,
	 * getArguments() there returns null.
	 */
	public static StoreWorksFragment newInstance(Context context, Bundle args) {
		StoreWorksFragment fragment = new StoreWorksFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.store_tab_works, container, false);
		mQueue = Volley.newRequestQueue(getActivity());
		imageLoader = new ImageLoader(mQueue, DecorateApplication.getImageCache());
		initView(view);
		return view;
	}

	/**
	 * Called after onCreateView, so initList finds the views from initView and loadData finds
	 * mQueue and storeId already set.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		storeId = getArguments().getLong("storeId");
		initList();
	}

	private void initView(View view) {
		mRecyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.store_album);
		mLoading = (ImageView) view.findViewById(R.id.layout_loading);
		mEmpty = view.findViewById(R.id.layout_empty);
	}

	private void initList() {
		final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				if (position == 20) {
					Log.i("position:", "" + position);
				}
				// the footer spans the whole row
				return mRecyclerView.getAdapter().getItemViewType(position) == LoadMoreRecyclerView.TYPE_FOOTER
						? layoutManager.getSpanCount() : 1;
			}
		});
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				// Offsets are in dp as left, top, right, and bottom is 0 in every case. Position 0
				// gets 10, 15, 10 and position 1 gets 0, 15, 10. Later even positions get 10, 10,
				// 10 and odd ones get 0, 10, 10. With two columns of one-span items, even
				// positions sit on the left. So both outer edges get 10 dp, the gap between the
				// columns is 10 dp and the first row has 15 dp above it. The full-width footer
				// gets no offset.
				int postion = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
				if (mRecyclerView.getAdapter().getItemViewType(postion) == LoadMoreRecyclerView.TYPE_FOOTER) {
					outRect.set(0, 0, 0, 0);
				} else {
					if (postion == 0) {
						outRect.set(CommonUtils.DipToPx(10), CommonUtils.DipToPx(15),
								CommonUtils.DipToPx(10), 0);
					} else if (postion == 1) {
						outRect.set(0, CommonUtils.DipToPx(15),
								CommonUtils.DipToPx(10), 0);
					} else {
						if (postion % 2 == 0) {
							outRect.set(CommonUtils.DipToPx(10), CommonUtils.DipToPx(10),
									CommonUtils.DipToPx(10), 0);
						} else {
							outRect.set(0, CommonUtils.DipToPx(10),
									CommonUtils.DipToPx(10), 0);
						}
					}
				}
			}
		});

		adapter = new StoreWorksAdapter();
		mRecyclerView.setAdapter(adapter);
		mRecyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				// pageIndex already points to the next page after each response
				loadData();
			}
		});
		// Paging starts from the first page, matching the new, empty adapter built above.
		pageIndex = 1;
		loadData();
	}

	/**
	 * Shows the spinner and queues a GET for the current pageIndex. For example, storeId 42 and
	 * page 3 give SERVER + "/resource/decoratehouse/store/42/delicacyalbum?pageIndex=3". A missing
	 * "storeDelicacyAlbumList" array or a non-object element raises JSONException, which the catch
	 * below handles.
	 */
	private void loadData() {
		showProgress();
		albumRequest =
				new JsonObjectRequest(DecorateApplication.SERVER + "/resource/decoratehouse/store/" + storeId + "/delicacyalbum?pageIndex=" + pageIndex,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							List<StoreHomeAlbum> albums = new ArrayList<>();
							JSONArray jAblums = response.getJSONArray("storeDelicacyAlbumList");
							for (int i=0; i<jAblums.length(); i++) {
								StoreHomeAlbum album = StoreHomeAlbum.valueOf(jAblums.getJSONObject(i));
								albums.add(album);
							}
							// An empty first page swaps the list for the empty layout. An empty
							// later page shows a toast, keeps what is already listed and ends
							// loading more.
							if (albums.isEmpty() && pageIndex == 1) {
								mEmpty.setVisibility(View.VISIBLE);
								mRecyclerView.setVisibility(View.GONE);
							} else if (albums.isEmpty() && pageIndex != 1) {
								Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_LONG).show();
								mRecyclerView.notifyMoreFinish(false);
							} else {
								// Example: page 1 with 10 albums keeps loading more on, and a page
								// 2 with 4 albums is appended and ends it.
								mEmpty.setVisibility(View.GONE);
								mRecyclerView.setVisibility(View.VISIBLE);
								if (albums.size() < 10) { // 当不是10条数据时，表明已经加载最后一页
									mRecyclerView.notifyMoreFinish(false);
								} else {
									// albums is never empty in this branch, so this passes true.
									mRecyclerView.notifyMoreFinish(!albums.isEmpty());
								}
								adapter.addAlbums(albums);
							}
							// Advances after every parsed response, including an empty one. A
							// network error skips this, so the next load asks for the same page
							// again; a JSON error ends loading more.
							pageIndex ++;
							hideProgress();
						} catch (JSONException e) {
							e.printStackTrace();
							hideProgress();
							mRecyclerView.notifyMoreFinish(false);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						hideProgress();
					}
				});
		mQueue.add(albumRequest);
	}

	/**
	 * Loads and starts a new animation on each call; every response path calls hideProgress, which
	 * clears it.
	 */
	private void showProgress() {
		mLoading.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);
		mLoading.startAnimation(animation);
	}

	private void hideProgress() {
		mLoading.setVisibility(View.GONE);
		mLoading.clearAnimation();
	}

	/**
	 * Holds the albums shown in the grid, in load order, across all pages fetched so far.
	 */
	class StoreWorksAdapter extends RecyclerView.Adapter<StoreWorksAdapter.WorksViewHolder> {

		List<StoreHomeAlbum> albums;

		public StoreWorksAdapter() {
			albums = new ArrayList<>();
		}

		/**
		 * Keeps the given list itself, so later addAlbums calls append to the caller's list.
		 */
		public StoreWorksAdapter(List<StoreHomeAlbum> albums) {
			this.albums = albums;
		}

		@Override
		public WorksViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			WorksViewHolder holder = new WorksViewHolder(LayoutInflater.from(getActivity())
					.inflate(R.layout.works_list_item, parent, false));
			return holder;
		}

		@Override
		public void onBindViewHolder(WorksViewHolder holder, int position) {
			final StoreHomeAlbum album = albums.get(position);
			holder.mDecorationStyle.setText(album.getDecorationStyle());
			holder.mRoomType.setText(album.getRoomType());
			// The decoration method and the cost are joined with no separator.
			holder.mDecorationCost.setText(album.getDecorationMethod() + album.getDecorationCost());
			// The same drawable serves as the placeholder while loading and as the image on
			// failure. The loader serves images from the application-wide cache when they are
			// there.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.mCover,
					R.drawable.pd_album_store_picture, R.drawable.pd_album_store_picture);
			imageLoader.get(album.getCoverImageUrl(), listener);
			// A new listener on each bind captures this row's album, so a recycled view opens the
			// album it shows now.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("storeId", album.getStoreId());
					intent.putExtra("albumId", album.getDelicacyAlbumId());
					intent.setClass(getActivity(), AlbumDetailActivity.class);
					startActivity(intent);
				}
			});
		}

		@Override
		public int getItemCount() {
			return albums.size();
		}

		/**
		 * Appends after the existing items, so pages keep the order in which they arrived.
		 */
		public void addAlbums(List<StoreHomeAlbum> albums) {
			this.albums.addAll(albums);
		}

		/**
		 * Looks up the four views once per inflated row, so binding does no view searches.
		 */
		class WorksViewHolder extends RecyclerView.ViewHolder {

			ImageView mCover;

			TextView mDecorationStyle;

			TextView mRoomType;

			TextView mDecorationCost;

			public WorksViewHolder(View view) {
				super(view);
				mCover = (ImageView) view.findViewById(R.id.album_cover);
				mDecorationStyle = (TextView) view.findViewById(R.id.album_decoration_style);
				mRoomType = (TextView) view.findViewById(R.id.album_room_type);
				mDecorationCost = (TextView) view.findViewById(R.id.album_decoration_cost);
			}
		}
	}

	/**
	 * Cancels every pending page and image request on this fragment's queue; a recreated view
	 * builds a new queue in onCreateView.
	 */
	@Override
	public void onDestroyView() {
		CommonUtils.stopQueue(mQueue);
		super.onDestroyView();
	}
}
