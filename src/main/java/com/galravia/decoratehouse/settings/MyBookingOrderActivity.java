/*
 * Shows the signed-in user's bookings, fetched as JSON through a Volley queue that is created in
 * onCreate and stopped in onDestroy. initList shows a spinning loading image, then reveals the
 * empty, content or error view; tapping the error view runs initList again. BookingOrderAdapter
 * draws each row and opens either the store page or the comment screen. onActivityResult marks the
 * commented booking, opens the success screen, and then either redraws the rows or closes with a
 * result. The adapter field is set only after a non-empty response, and each getView call
 * overwrites the shared holder field.
 */
package com.galravia.decoratehouse.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.galravia.decoratehouse.BaseActivity;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.store.StoreHomeActivity;
import com.galravia.decoratehouse.utils.CommonUtils;
import com.galravia.decoratehouse.vo.BookingOrder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the current user's bookings. Each row can open the store page or start a comment, and
 * result code StoreCommentSuccessActivity.TO_MY_COMMENT is relayed back to this screen's own caller.
 */
public class MyBookingOrderActivity extends BaseActivity {
	RequestQueue mQueue;
	JsonObjectRequest mRequest;
	ViewHolder holder;
	ListView mListView;
	ImageLoader imageLoader;
	ImageView mLoading;
	View mContent;
	View mEmpty;
	View mError;
	BookingOrderAdapter adapter;
	/**
	 * Request codes that onActivityResult uses to tell a return from the comment screen apart from
	 * a return from the success screen.
	 */
	public static Integer STORE_COMMENT = 1001;
	public static Integer STORE_COMMENT_SUCCESS = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate. The custom title is requested before
		// setContentView, because Android requires window features to be requested before content
		// is added; setFeatureInt then installs the title layout.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_my_booking_order);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.include_head_common);
		mQueue = Volley.newRequestQueue(this);
		// The loader shares this screen's queue and the app-wide image cache; each row's
		// NetworkImageView loads its store logo through it.
		imageLoader = new ImageLoader(mQueue, DecorateApplication.getImageCache());
		// initView must run before initList, because initList and its callbacks use the loading,
		// empty, content and error views it looks up.
		initView();
		initTitle();
		initList();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.orders);
		mContent = findViewById(R.id.layout_content);
		mLoading = (ImageView) findViewById(R.id.layout_loading);
		mEmpty = findViewById(R.id.layout_empty);
		mError = findViewById(R.id.layout_error);
	}

	private void initTitle() {
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("我预约的商家");
		Button mBack = (Button) findViewById(R.id.back);
		mBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == STORE_COMMENT) {
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// The returned bookingId is compared with each order in the adapter, and only
					// the first match is flagged as commented. For example, a returned "B2"
					// against orders B1, B2 and B3 flags only B2, whose row shows to_comment on
					// its next redraw.
					String bookingId = bundle.getString("bookingId");
					for (BookingOrder order : adapter.orders) {
						if (order.getBookingId().equals(bookingId)) {
							order.setIsComment(true);
							break;
						}
					}
				}
				// After a successful comment the success screen is opened for a result under
				// STORE_COMMENT_SUCCESS, so its return lands in the second branch below.
				Intent intent = new Intent();
				intent.setClass(MyBookingOrderActivity.this,
						StoreCommentSuccessActivity.class);
				startActivityForResult(intent, STORE_COMMENT_SUCCESS);
			}
		} else if (requestCode == STORE_COMMENT_SUCCESS) {
			// TO_MY_COMMENT is passed on unchanged to this screen's caller and this screen closes. The
			// to_comment button does the same.
			if (resultCode == StoreCommentSuccessActivity.TO_MY_COMMENT) {
				Intent intent = new Intent();
				setResult(StoreCommentSuccessActivity.TO_MY_COMMENT, intent);
				finish();
			} else {
				// Any other result from the success screen only redraws the list, so the row
				// flagged above swaps its comment button for to_comment.
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showError() {
		mError.setVisibility(View.VISIBLE);
		// The listener is set again on every error. A tap hides the error view and reloads the
		// list from scratch.
		mError.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mError.setVisibility(View.GONE);
				initList();
			}
		});

	}

	private void initList() {
		mLoading.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.loading_animation);
		mLoading.startAnimation(anim);
		StringBuilder str = new StringBuilder();
		// The user's mobile number is sent as a query parameter of the booking request.
		str.append(DecorateApplication.SERVER).append("/resource/decoratehouse/mybooking").append("?mobile=").append(DecorateApplication.getMobile());
		// Passing a null body makes Volley send this JsonObjectRequest as a GET.
		mRequest = new JsonObjectRequest(str.toString(), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						mLoading.clearAnimation();
						mLoading.setVisibility(View.GONE);
						try {
							// The response must hold a "result" array. If the key is missing or an
							// entry fails to read, a JSONException goes to the same error path as
							// a network failure.
							JSONArray jOrders = response.getJSONArray("result");
							// With an empty array only the empty view is shown. The content view
							// stays hidden and no adapter is created.
							if (jOrders.length() == 0) {
								mEmpty.setVisibility(View.VISIBLE);
							} else {
								List<BookingOrder> orders = new ArrayList<BookingOrder>();
								for (int i = 0; i < jOrders.length(); i++) {
									orders.add(BookingOrder.valueOf(jOrders
											.getJSONObject(i)));
								}
								// Each successful load builds a new adapter over a new list and
								// replaces any earlier one on the ListView.
								adapter = new BookingOrderAdapter(
										MyBookingOrderActivity.this, orders);
								mListView.setAdapter(adapter);
								mListView
										.setOnItemClickListener(new OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												// The click reads from the same list the adapter
												// holds. The store screen receives the order's
												// string store id as a Long extra.
												BookingOrder order = orders
														.get(position);
												Intent intent = new Intent();
												intent.setClass(
														MyBookingOrderActivity.this,
														StoreHomeActivity.class);
												intent.putExtra("storeId",
														Long.valueOf(order.getStoreId()));
												startActivity(intent);
											}
										});
								mContent.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							Log.e("我预约的订单", e.getMessage(), e);
							showError();
							Toast.makeText(MyBookingOrderActivity.this, "暂时无法链接服务器，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("我预约的订单", error.getMessage(), error);
						// Both callbacks stop the animation and hide the loading image before
						// showing the next view.
						mLoading.clearAnimation();
						mLoading.setVisibility(View.GONE);
						showError();
						Toast.makeText(MyBookingOrderActivity.this, "暂时无法链接服务器，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				});
		mQueue.add(mRequest);
	}

	/**
	 * Holds the child views of one row, so that a reused row need not look them up again.
	 */
	public static class ViewHolder {
		NetworkImageView mStoreLogo;
		TextView mStoreName;
		TextView mMobile;
		TextView mCreateTime;
		Button mCommentButton;
		Button mToCommentButton;
	}

	public class BookingOrderAdapter extends BaseAdapter {
		Context context;
		LayoutInflater layoutInflater;
		List<BookingOrder> orders;

		public BookingOrderAdapter(Context context, List<BookingOrder> orders) {
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
			this.orders = orders;
		}

		public int getCount() {
			return orders.size();
		}

		public Object getItem(int position) {
			return orders.get(position);
		}

		public long getItemId(int position) {
			// A row's id is its position in the list.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final BookingOrder order = orders.get(position);
			// A row is reused only when it carries a tag. Otherwise a new row is inflated and its
			// child views are looked up into a new holder.
			if (convertView == null || convertView.getTag() == null) {
				convertView = layoutInflater.inflate(R.layout.booking_order_item, null);
				holder = new ViewHolder();
				holder.mStoreLogo = (NetworkImageView) convertView.findViewById(R.id.store_logo);
				holder.mStoreName = (TextView) convertView.findViewById(R.id.store_name);
				holder.mMobile = (TextView) convertView.findViewById(R.id.mobile);
				holder.mCreateTime = (TextView) convertView.findViewById(R.id.time);
				holder.mCommentButton = (Button) convertView.findViewById(R.id.comment_button);
				holder.mToCommentButton = (Button) convertView.findViewById(R.id.to_comment);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mStoreName.setText(order.getStoreName());
			// Listeners are bound again on every call, so a reused row always opens the store of
			// the order it currently shows.
			holder.mStoreName.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("storeId", Long.valueOf(order.getStoreId()));
					intent.setClass(MyBookingOrderActivity.this,
							StoreHomeActivity.class);
					startActivity(intent);
				}
			});
			// The default image shows while the logo loads, and the error image shows if the load
			// fails.
			holder.mStoreLogo.setDefaultImageResId(R.drawable.home_logo_default);
			holder.mStoreLogo.setErrorImageResId(R.drawable.list_logo_default);
			holder.mStoreLogo.setImageUrl(order.getLogoImageUrl(),
					imageLoader);
			holder.mStoreLogo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("storeId", Long.valueOf(order.getStoreId()));
					intent.setClass(MyBookingOrderActivity.this,
							StoreHomeActivity.class);
					startActivity(intent);
				}
			});
			holder.mMobile.setText(order.getMobile());
			holder.mCreateTime.setText(order.getCreateTime());
			// A commented order shows to_comment, which returns TO_MY_COMMENT to the caller and finishes.
			// Otherwise the comment button opens the comment screen.
			if (order.isComment()) {
				holder.mCommentButton.setVisibility(View.GONE);
				holder.mToCommentButton.setVisibility(View.VISIBLE);
				holder.mToCommentButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						setResult(StoreCommentSuccessActivity.TO_MY_COMMENT, intent);
						finish();
					}
				});
			} else {
				holder.mCommentButton.setVisibility(View.VISIBLE);
				holder.mToCommentButton.setVisibility(View.GONE);
				// A new listener is made on every bind, and it captures the order's values at bind
				// time.
				CommentOnClickLisenter commentOnClickLisenter = new CommentOnClickLisenter(order);
				holder.mCommentButton.setOnClickListener(commentOnClickLisenter);
			}
			return convertView;
		}

		/**
		 * Copies the store name, logo URL, store id and booking id from one order, and passes them
		 * as string extras to the comment screen.
		 */
		public class CommentOnClickLisenter implements OnClickListener {
			String storeId;
			String storeLogo;
			String storeName;
			String bookingId;
			public CommentOnClickLisenter(BookingOrder bookingOrder) {
				this.storeName = bookingOrder.getStoreName();
				this.storeLogo = bookingOrder.getLogoImageUrl();
				this.storeId = bookingOrder.getStoreId();
				this.bookingId = bookingOrder.getBookingId();
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyBookingOrderActivity.this,
						StoreCommentActivity.class);
				intent.putExtra("storeId", this.storeId);
				intent.putExtra("bookingId", this.bookingId);
				intent.putExtra("storeName", this.storeName);
				intent.putExtra("storeLogo", this.storeLogo);
				// The screen is started from the activity with STORE_COMMENT, so its result
				// arrives in onActivityResult together with the bookingId it returns.
				MyBookingOrderActivity.this.startActivityForResult(intent,
						STORE_COMMENT);

			}

		}
	}

	@Override
	protected void onDestroy() {
		// The queue created in onCreate is stopped before the activity is destroyed.
		CommonUtils.stopQueue(mQueue);
		super.onDestroy();
	}
}
