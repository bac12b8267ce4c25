/*
 * Lists the stores the user follows, grouped by the day each follow was made. initList fetches the
 * user's marks from the server, writes every returned StoreMark into the local MarkDB, then reads
 * the whole table back. On a network or JSON error it still reads the table, so stored marks are
 * shown even when the request fails. initMarkList groups those marks by their yyyy-MM-dd date into
 * markMap and sets a MyMarkDateAdapter, whose rows each hold a nested ListView fed by
 * MyMarkStoreAdapter. onResume rebuilds the grouping from the database once a list exists, and
 * onDestroy stops the queue created in onCreate.
 */
package com.galravia.decoratehouse.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.galravia.decoratehouse.db.MarkDB;
import com.galravia.decoratehouse.store.StoreHomeActivity;
import com.galravia.decoratehouse.utils.CommonUtils;
import com.galravia.decoratehouse.vo.StoreMark;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我关注的商家
 */
public class MyMarkActivity extends BaseActivity {

	/**
	 * Local store of marks; the screen always displays its findAll result, never the response
	 * directly.
	 */
	MarkDB markDB;

	ImageView mLoading;

	RequestQueue mQueue;

	ImageLoader imageLoader;

	JsonObjectRequest mRequest;

	View mEmpty;

	/**
	 * Produces the day string used both as the markMap key and as the header text of each date
	 * row.
	 */
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Formats only the time of day shown in each store row, since the date is already on the
	 * header.
	 */
	DateFormat timeDf = new SimpleDateFormat("HH:mm:ss");

	ListView mListView;

	MyMarkDateAdapter adapter;

	View mContent;

	/**
	 * Day string to the marks made that day; written by initMarkList and read by
	 * MyMarkDateAdapter.getView.
	 */
	Map<String, List<StoreMark>> markMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_my_mark);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_head_common);
		// This activity creates its own queue and image loader before initList and before any
		// adapter uses imageLoader.
		mQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(mQueue, DecorateApplication.getImageCache());
		markDB = new MarkDB(this);
		// Created before onResume, which runs right after onCreate and reads it.
		markMap = new HashMap<String, List<StoreMark>>();
		initView();
		initTitle();
		initList();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.marks);
		mContent = findViewById(R.id.layout_content);
		mLoading = (ImageView) findViewById(R.id.layout_loading);
		mEmpty = findViewById(R.id.layout_empty);
	}

	private void initTitle() {
		((TextView) findViewById(R.id.title)).setText("我关注的商家");
		Button mBack = (Button) findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyMarkActivity.this.finish();
			}
		});
	}

	private void initList() {
		mLoading.setVisibility(View.VISIBLE);
		Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
		mLoading.startAnimation(loadingAnimation);
		mRequest = new JsonObjectRequest(DecorateApplication.SERVER
				+ "/resource/decoratehouse/my/store/mark?mobile=" + DecorateApplication.getMobile(),
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						mLoading.clearAnimation();
						mLoading.setVisibility(View.GONE);
						try {
							// Each top-level key holds an array of marks; only its array is used,
							// because grouping later comes from each mark's createTime.
							Iterator<String> markTimes = response.keys();
							while (markTimes.hasNext()) {
								String markTime = markTimes.next();
								JSONArray jMarks = response.getJSONArray(markTime);
								for (int i = 0; i < jMarks.length(); i++) {
									StoreMark mark = StoreMark.valueOf(jMarks.getJSONObject(i));
									// Each parsed mark is passed to markDB.edit; the list shown is
									// read back from the table, so it also contains marks stored
									// earlier.
									markDB.edit(mark);
								}
							}
							List<StoreMark> marks = markDB.findAll();
							if (marks.size() == 0) {
								mEmpty.setVisibility(View.VISIBLE);
							} else {
								initMarkList(marks);
							}
						} catch (JSONException e) {
							Log.e("我关注的商家", e.getMessage(), e);
							List<StoreMark> marks = markDB.findAll();
							if (marks.size() == 0) {
								mEmpty.setVisibility(View.VISIBLE);
							} else {
								initMarkList(marks);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("我关注的商家", error.getMessage(), error);
						mLoading.clearAnimation();
						mLoading.setVisibility(View.GONE);
						List<StoreMark> marks = markDB.findAll();
						if (marks.size() == 0) {
							mEmpty.setVisibility(View.VISIBLE);
						} else {
							initMarkList(marks);
						}
					}
				});
		mQueue.add(mRequest);
	}

	@Override
	public void onResume() {
		super.onResume();
		// markMap is filled only by initMarkList, so the first onResume, which comes before the
		// server reply, skips this; later resumes, such as returning from a store page, rebuild
		// from the database.
		if (!markMap.isEmpty()) {
			List<StoreMark> marks = markDB.findAll();
			if (marks.size() == 0) {
				mEmpty.setVisibility(View.VISIBLE);
				mContent.setVisibility(View.GONE);
			} else {
				initMarkList(marks);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Groups marks by day in the order findAll returns them; for example, three marks where two
	 * share a day give two date rows, the first of which lists two stores.
	 */
	private void initMarkList(List<StoreMark> marks) {
		markMap.clear();
		List<String> dates = new ArrayList<String>();
		for (StoreMark mark : marks) {
			String markTime = df.format(mark.getCreateTime());
			if (!dates.contains(markTime)) {
				dates.add(markTime);
			}
			if (markMap.containsKey(markTime)) {
				List<StoreMark> markList = markMap.get(markTime);
				markList.add(mark);
			} else {
				List<StoreMark> markList = new ArrayList<StoreMark>();
				markList.add(mark);
				markMap.put(markTime, markList);
			}
		}
		// A new adapter is built on every call, so the list always reflects the markMap just
		// rebuilt.
		adapter = new MyMarkDateAdapter(this, dates);
		mListView.setAdapter(adapter);
		mContent.setVisibility(View.VISIBLE);
	}

	public class MyMarkDateAdapter extends BaseAdapter {

		List<String> markDates;
		Context context;
		LayoutInflater layoutInflater;

		public MyMarkDateAdapter(Context context, List<String> markDates) {
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
			this.markDates = markDates;
		}

		@Override
		public int getCount() {
			return markDates.size();
		}

		@Override
		public Object getItem(int position) {
			return markDates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String date = markDates.get(position);
			final List<StoreMark> marks = markMap.get(date);
			// Inflates a fresh row on every call without reusing convertView, and nests a ListView
			// whose adapter receives this date's list from markMap.
			View dateView = layoutInflater.inflate(R.layout.mark_date, null);
			TextView mDate = (TextView) dateView.findViewById(R.id.mark_date);
			mDate.setText(date);
			ListView mMarkStore = (ListView) dateView.findViewById(R.id.mark_store);
			MyMarkStoreAdapter storeAdapter = new MyMarkStoreAdapter(MyMarkActivity.this, marks);
			mMarkStore.setAdapter(storeAdapter);
			mMarkStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position in the nested list indexes the same list the store adapter
					// shows, so the tapped row maps to its own mark.
					StoreMark mark = marks.get(position);
					Intent intent = new Intent();
					intent.setClass(MyMarkActivity.this, StoreHomeActivity.class);
					intent.putExtra("storeId", mark.getStoreId());
					startActivity(intent);
				}
			});
			return dateView;
		}

	}

	public class MyMarkStoreAdapter extends BaseAdapter {

		List<StoreMark> markStores;
		Context context;
		LayoutInflater layoutInflater;

		public MyMarkStoreAdapter(Context context, List<StoreMark> markStores) {
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
			this.markStores = markStores;
		}

		@Override
		public int getCount() {
			return markStores.size();
		}

		@Override
		public Object getItem(int position) {
			return markStores.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StoreMark mark = markStores.get(position);
			View view = layoutInflater.inflate(R.layout.mark_store, null);
			NetworkImageView mStoreLogo = (NetworkImageView) view.findViewById(R.id.store_logo);
			TextView mStoreName = (TextView) view.findViewById(R.id.store_name);
			TextView mCreateTime = (TextView) view.findViewById(R.id.time);
			// The default drawable shows while the logo loads, and a different one shows if
			// loading fails.
			mStoreLogo.setDefaultImageResId(R.drawable.home_logo_default);
			mStoreLogo.setErrorImageResId(R.drawable.list_logo_default);
			mStoreLogo.setImageUrl(mark.getStoreLogo(), imageLoader);
			mStoreName.setText(mark.getStoreName());
			mCreateTime.setText(timeDf.format(mark.getCreateTime()));
			return view;
		}

	}

	@Override
	protected void onDestroy() {
		// Stops the queue this activity created so requests still pending do not deliver into a
		// destroyed screen.
		CommonUtils.stopQueue(mQueue);
		super.onDestroy();
	}
}
