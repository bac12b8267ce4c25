/*
 * Home screen with a top bar, fixed category shortcuts, an auto-scrolling advertisement pager, a
 * hot-store grid and a recommended-album list. Each data section first reads the shared disk JSON
 * cache filled by the splash screen. On a miss it fetches the endpoint with Volley, writes the
 * response back to the cache, and builds the same view the cached path would. The request queue,
 * image loader and JSON cache are inherited fields, and initHotStores assigns jsonCache before
 * initAdvertisement reads it, so the call order in onCreate matters. Back is handled as a
 * double-press exit.
 */
package com.galravia.decoratehouse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galravia.decoratehouse.album.AlbumDetailActivity;
import com.galravia.decoratehouse.album.RecommendAlbum;
import com.galravia.decoratehouse.autoupdate.UpdateChecker;
import com.galravia.decoratehouse.cache.CacheKey;
import com.galravia.decoratehouse.store.StoreHomeActivity;
import com.galravia.decoratehouse.vo.Advertisement;
import com.galravia.decoratehouse.vo.Store;
import com.galravia.decoratehouse.widget.AutoScrollViewPager;
import com.viewpagerindicator.LinePageIndicator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends SideMenuBaseActivity {

	/**
	 * Request code used when opening album details; onActivityResult hands every result to the
	 * base class unchanged.
	 */
	public static int TO_ALBUM_DETAIL = 1001;

	private AutoScrollViewPager autoScrollViewPager;
	private LinePageIndicator mIndicator;
	
	JsonObjectRequest pageRequest;
	JsonObjectRequest albumRequest;

	/**
	 * Time in milliseconds of the last Back press that showed the exit hint; it starts at 0, so
	 * the first press always shows the hint.
	 */
	private long mkeyTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setViewContent(R.layout.activity_home);
		setTitleContent(R.layout.include_head_home);
		super.onCreate(savedInstanceState);
		UpdateChecker.checkForDialog(this);
		initHeader();
		initCategoryNav();
		initHotStores();
		initAdvertisement();
		initAlbum();
	}

	@Override
	protected void MenuHomeOnClick() {
		if (getSideMenu().isMenuVisible()) {
			getSideMenu().closeMenu();
		}
	}

	private void initHeader() {

		Button mSettings = (Button) findViewById(R.id.settings);
		mSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		});

		Button mMenu = (Button) findViewById(R.id.menu);
		mMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSideMenu().toggleMenu();
			}
		});
	}

	/**
	 * Each shortcut opens StoreListActivity with a hard-coded long category id and its display
	 * name; the album shortcut instead opens WorksListActivity with no extras.
	 */
	private void initCategoryNav() {

		View mNavC1 = findViewById(R.id.home_nav_c1);
		View mNavC2 = findViewById(R.id.home_nav_c2);
		View mNavC3 = findViewById(R.id.home_nav_c3);
		View mNavC5 = findViewById(R.id.home_nav_c5);
		View mNavC148 = findViewById(R.id.home_nav_c148);
		View mNavAlbum = findViewById(R.id.home_nav_album);

		mNavC1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, StoreListActivity.class);
				intent.putExtra("categoryId", 1l);
				intent.putExtra("categoryName", "装修设计");
				startActivity(intent);
			}
		});
		mNavC2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, StoreListActivity.class);
				intent.putExtra("categoryId", 2l);
				intent.putExtra("categoryName", "二手房精装");
				startActivity(intent);
			}
		});
		mNavC3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, StoreListActivity.class);
				intent.putExtra("categoryId", 3l);
				intent.putExtra("categoryName", "装修公司");
				startActivity(intent);
			}
		});
		mNavC5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, StoreListActivity.class);
				intent.putExtra("categoryId", 5l);
				intent.putExtra("categoryName", "监理");
				startActivity(intent);
			}
		});
		mNavC148.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, StoreListActivity.class);
				intent.putExtra("categoryId", 148l);
				intent.putExtra("categoryName", "高端设计");
				startActivity(intent);
			}
		});
		mNavAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, WorksListActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds the hot-store grid from the cached HOMESTORE JSON. On a miss it requests the page
	 * endpoint and caches that response under HOMESTORE before building the grid.
	 */
	private void initHotStores() {
		jsonCache = DecorateApplication.getJsonCache();
		JSONObject jHomeStore = jsonCache.getJson(CacheKey.HOMESTORE);
		if (jHomeStore != null) {
			final List<Store> hotStores = new ArrayList<Store>();
			try {
				// A missing hotStoreList key or a malformed entry stops parsing at that point. The
				// stores read so far are still shown, so a bad first entry yields an empty grid.
				JSONArray jStores = jHomeStore.getJSONArray("hotStoreList");
				for (int i = 0; i < jStores.length(); i++) {
					JSONObject jStore = jStores.getJSONObject(i);
					Store store = Store.valueOf(jStore);
					hotStores.add(store);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			initHomeStore(hotStores);
		} else {
			pageRequest = new JsonObjectRequest(DecorateApplication.SERVER + "/resource/decoratehouse/home/page", null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// The raw response is cached before parsing, so a later visit reads it
							// from the cache even if parsing here stops partway.
							jsonCache.putJson(CacheKey.HOMESTORE, response);
							final List<Store> hotStores = new ArrayList<Store>();
							try {
								JSONArray jStores = response.getJSONArray("hotStoreList");
								for (int i = 0; i < jStores.length(); i++) {
									JSONObject jStore = jStores.getJSONObject(i);
									Store store = Store.valueOf(jStore);
									hotStores.add(store);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							initHomeStore(hotStores);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On failure the section stays empty and only a toast is shown;
							// nothing is cached, so the next visit retries the request.
							Log.e("TAG", error.getMessage(), error);
							Toast.makeText(HomeActivity.this, "您的网络异常，请稍后再试!", Toast.LENGTH_SHORT).show();
						}
					});
			mQueue.add(pageRequest);
		}

	}
	
	/**
	 * Item clicks index the same list the adapter displays, so a grid position maps directly to a
	 * store, whose id is passed to StoreHomeActivity.
	 */
	private void initHomeStore(final List<Store> hotStores) {
		HotStoreListAdapter hotStoreListAdapter = new HotStoreListAdapter(this, hotStores);
		GridView mStoreList = (GridView) findViewById(R.id.grid_hot_store);
		mStoreList.setFocusable(false);
		mStoreList.setAdapter(hotStoreListAdapter);
		mStoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Store store = hotStores.get(position);
				Intent intent = new Intent();
				intent.putExtra("storeId", store.getStoreId());
				intent.setClass(HomeActivity.this, StoreHomeActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initAdvertisement() {
		// Reads jsonCache without assigning it, relying on initHotStores having set it earlier in
		// onCreate. The pageRequest field is reassigned here, so it only refers to the most
		// recently queued page request.
		JSONObject jAdvertisements = jsonCache.getJson(CacheKey.ADVERTISEMENT);
		if (jAdvertisements != null) {
			List<Advertisement> advertisements = Advertisement.parseResult(jAdvertisements);
			initAdvertisement(advertisements);
		} else {
			pageRequest = new JsonObjectRequest(DecorateApplication.SERVER + "/resource/decoratehouse/home/page", null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							jsonCache.putJson(CacheKey.ADVERTISEMENT, response);
							List<Advertisement> advertisements = Advertisement.parseResult(response);
							initAdvertisement(advertisements);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("TAG", error.getMessage(), error);
							Toast.makeText(HomeActivity.this, "您的网络异常，请稍后再试!", Toast.LENGTH_SHORT).show();
						}
					});
			mQueue.add(pageRequest);
		}
	}

	/**
	 * Creates one ImageView per advertisement, each opening StoreListActivity for that
	 * advertisement's category, then gives the whole list to the pager. page_default is shown
	 * while the image loads and on error; an empty list gives a pager with no pages.
	 */
	private void initAdvertisement(List<Advertisement> advertisements) {
		List<View> views = new ArrayList<View>();
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		for (final Advertisement advertisement : advertisements) {
			ImageView imageView = (ImageView) layoutInflater.inflate(R.layout.page_item, null);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("categoryId", advertisement.getCategoryId());
					intent.putExtra("categoryName", advertisement.getCategoryName());
					intent.setClass(HomeActivity.this, StoreListActivity.class);
					startActivity(intent);
				}
			});
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.page_default,
					R.drawable.page_default);
			imageLoader.get(advertisement.getImageUrl(), listener);
			views.add(imageView);
		}
		// 设置适配器
		ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(views);
		autoScrollViewPager = (AutoScrollViewPager) findViewById(R.id.home_pages);
		autoScrollViewPager.setAdapter(viewPagerAdapter);
		autoScrollViewPager.setAutoScrollDurationFactor(5.0);
		// Pages advance every 3000 ms, and the line indicator attached below follows the pager's
		// current page.
		autoScrollViewPager.setInterval(3000);
		autoScrollViewPager.startAutoScroll();
		mIndicator = (LinePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(autoScrollViewPager);
		viewPagerAdapter.notifyDataSetChanged();
	}

	/**
	 * 根据字节长度来按照中英文来截取，ps：如果汉字在前则要实际字数在此基础上除2和加上英文个数
	 */
	private String subStr(String str, int maxLength) {
		// Whole characters are kept while the running GB2312 byte count stays within maxLength.
		// ASCII letters count one byte and common Chinese characters count two. For example "ab装修"
		// with maxLength 4 counts 1, 2, 4, then 6, so the loop stops before the last character and
		// returns "ab装". Null input returns null, and empty input returns an empty string.
		if (str != null) {
			StringBuilder stringBuilder = new StringBuilder();
			int sumLength = 0;
			char[] chars = str.toCharArray();
			for (char c : chars) {
				try {
					// If the encoding is unavailable, the character adds no bytes but is still
					// appended.
					sumLength += String.valueOf(c).getBytes("GB2312").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (sumLength > maxLength) {
					break;
				}
				stringBuilder.append(c);
			}
			return stringBuilder.toString();
		} else {
			return null;
		}
	}

	/**
	 * Same cache-or-fetch flow as initHotStores, reading recommendDelicacyAlbumList from
	 * HOME_ALBUM or from the delicacyalbum endpoint, with the same partial-list behaviour on parse
	 * errors.
	 */
	private void initAlbum() {

		jsonCache = DecorateApplication.getJsonCache();
		JSONObject jHomeAlbum = jsonCache.getJson(CacheKey.HOME_ALBUM);
		if (jHomeAlbum != null) {
			final List<RecommendAlbum> albums = new ArrayList<RecommendAlbum>();
			try {
				JSONArray jAlbumList = jHomeAlbum.getJSONArray("recommendDelicacyAlbumList");
				for (int i = 0; i < jAlbumList.length(); i++) {
					JSONObject jAlbum = jAlbumList.getJSONObject(i);
					RecommendAlbum album = RecommendAlbum.valueOf(jAlbum);
					albums.add(album);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			initHomeAlbum(albums);
		} else {
			albumRequest = new JsonObjectRequest(DecorateApplication.SERVER + "/resource/decoratehouse/home/delicacyalbum", null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							jsonCache.putJson(CacheKey.HOME_ALBUM, response);
							final List<RecommendAlbum> albums = new ArrayList<RecommendAlbum>();
							try {
								JSONArray jAlbumList = response.getJSONArray("recommendDelicacyAlbumList");
								for (int i = 0; i < jAlbumList.length(); i++) {
									JSONObject jAlbum = jAlbumList.getJSONObject(i);
									RecommendAlbum album = RecommendAlbum.valueOf(jAlbum);
									albums.add(album);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							initHomeAlbum(albums);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("TAG", error.getMessage(), error);
							Toast.makeText(HomeActivity.this, "您的网络异常，请稍后再试!", Toast.LENGTH_SHORT).show();
						}
					});
			mQueue.add(albumRequest);
		}
	}

	/**
	 * Clicking a row opens AlbumDetailActivity for a result, passing that album's store id and
	 * album id.
	 */
	public void initHomeAlbum(final List<RecommendAlbum> albums) {
		RecommendAlbumAdapter recommendAlbumAdapter = new RecommendAlbumAdapter(this, albums);
		ListView mAlbum = (ListView) findViewById(R.id.home_album_recommend);
		mAlbum.setAdapter(recommendAlbumAdapter);
		mAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final RecommendAlbum recommendAlbum = albums.get(position);
				Intent intent = new Intent();
				intent.putExtra("storeId", recommendAlbum.getStoreId());
				intent.putExtra("albumId", recommendAlbum.getDelicacyAlbumId());
				intent.setClass(HomeActivity.this, AlbumDetailActivity.class);
				HomeActivity.this.startActivityForResult(intent, TO_ALBUM_DETAIL);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the side menu visible, Back goes to the base class. Otherwise a press more than
		// 2000 ms after the last hint shows the hint again, and a second press within 2000 ms
		// finishes the activity. For example, a hint at 10000 ms and a press at 11500 ms give
		// 1500, which is not over 2000, so the screen exits. Back is consumed in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getSideMenu().isMenuVisible()) {
				return super.onKeyDown(keyCode, event);
			}
			if (System.currentTimeMillis() - mkeyTime > 2000) {
				mkeyTime = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pager adapter over prebuilt views. Each page's view is its own key, so isViewFromObject
	 * compares identity, and instantiate and destroy only add or remove the stored view from the
	 * container.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		private List<View> data;

		public ViewPagerAdapter(List<View> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(data.get(position));
			return data.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(data.get(position));
		}
	}

	public class RecommendAlbumAdapter extends BaseAdapter {

		Context context;
		LayoutInflater layoutInflater;
		List<RecommendAlbum> albums;

		// 构造函数
		public RecommendAlbumAdapter(Context context, List<RecommendAlbum> albums) {
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
			this.albums = albums;
		}

		public int getCount() {
			return albums.size();
		}

		public Object getItem(int position) {
			return albums.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a fresh row on every call without reusing convertView, then loads the cover
		 * with pd_album_cover_home as both placeholder and error image. The decoration method and
		 * cost are joined with no separator.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = layoutInflater.inflate(R.layout.home_album_item, null);

			final RecommendAlbum recommendAlbum = albums.get(position);

			TextView mAlbumDecorationStyle = (TextView) view.findViewById(R.id.album_decoration_style);
			TextView mAlbumRoomType = (TextView) view.findViewById(R.id.album_room_type);
			TextView mAlbumDecorationMethod = (TextView) view.findViewById(R.id.album_decoration_method);
			mAlbumDecorationStyle.setText(recommendAlbum.getDecorationStyle());
			mAlbumRoomType.setText(recommendAlbum.getRoomType());
			mAlbumDecorationMethod.setText(recommendAlbum.getDecorationMethod() + recommendAlbum.getDecorationCost());

			ImageView mCover = (ImageView) view.findViewById(R.id.album_cover);
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(mCover, R.drawable.pd_album_cover_home,
					R.drawable.pd_album_cover_home);
			imageLoader.get(recommendAlbum.getCoverImageUrl(), listener);
			return view;
		}
	}

	public class HotStoreListAdapter extends BaseAdapter {

		Context context;
		LayoutInflater layoutInflater;
		List<Store> stores;

		public HotStoreListAdapter(Context context, List<Store> stores) {
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
			this.stores = stores;
		}

		/**
		 * Replaces the backing list only; the grid shows the new list after notifyDataSetChanged
		 * is called.
		 */
		public void setStores(List<Store> stores) {
			this.stores = stores;
		}

		public int getCount() {
			return stores.size();
		}

		public Object getItem(int position) {
			return stores.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view = layoutInflater.inflate(R.layout.home_hotstore_item, null);
			// Only positions 0, 2 and 4 get the darker #F3F3F3 background. Every other position,
			// including 6 and beyond, gets #FAFAFA.
			if (position == 0 || position == 2 || position == 4) {
				view.setBackgroundColor(Color.parseColor("#F3F3F3"));
			} else {
				view.setBackgroundColor(Color.parseColor("#FAFAFA"));
			}
			Store store = stores.get(position);
			TextView mStoreName = (TextView) view.findViewById(R.id.hot_store_name);
			ImageView mLogo = (ImageView) view.findViewById(R.id.hot_store_logo);
			TextView mRank = (TextView) view.findViewById(R.id.hot_store_rank);

			mStoreName.setText(store.getStoreName());
			// getBookingCount returns an object here, so it must be non-null for the row to
			// render.
			mRank.setText(store.getBookingCount().toString());

			ImageLoader.ImageListener listener = ImageLoader.getImageListener(mLogo, R.drawable.store_logo_default,
					R.drawable.store_logo_default);
			imageLoader.get(store.getRoundLogoImageUrl(), listener);
			return view;
		}
	}

}
