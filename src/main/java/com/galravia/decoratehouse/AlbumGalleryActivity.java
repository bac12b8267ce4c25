/*
 * Page by page, this screen shows the image URLs from the "images" extra and opens on the one the
 * "current" extra names. The adapter builds one ImageView per page and fetches its URL through the
 * inherited Volley image loader. It therefore relies on BaseActivity.onCreate having set that
 * loader before the adapter is attached.
 */
package com.galravia.decoratehouse;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import java.util.Arrays;

/**
 * 图片浏览：显示"images"中的图片，从"current"那一张开始，左右滑动切换
 */
public class AlbumGalleryActivity extends BaseActivity {

	private String[] images;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_gallery);
		images = getIntent().getStringArrayExtra("images");
		ViewPager mGallery = (ViewPager) findViewById(R.id.gallery);
		mGallery.setAdapter(new GalleryAdapter());
		// A "current" URL that is not in the array gives index -1, and ViewPager clamps that to
		// the first page.
		mGallery.setCurrentItem(Arrays.asList(images).indexOf(getIntent().getStringExtra("current")));
	}

	class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(AlbumGalleryActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The same placeholder drawable shows while the image loads and also stays if the
			// request fails.
			imageLoader.get(images[position], ImageLoader.getImageListener(imageView,
					R.drawable.pd_album_picture, R.drawable.pd_album_picture));
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
