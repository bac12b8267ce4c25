/*
 * Builds the settings screen under a custom title bar and wires each entry row to open its screen.
 * The bookings entry alone is started for a result, under MY_BOOKING. The other four entries go
 * through initEntry as plain starts.
 */
package com.galravia.decoratehouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galravia.decoratehouse.settings.FeedbackActivity;
import com.galravia.decoratehouse.settings.MyAlbumMarkActivity;
import com.galravia.decoratehouse.settings.MyBookingOrderActivity;
import com.galravia.decoratehouse.settings.MyCommentActivity;
import com.galravia.decoratehouse.settings.MyMarkActivity;
import com.galravia.decoratehouse.settings.StoreCommentSuccessActivity;

/**
 * 设置：我预约的商家、我的点评、我关注的商家、收藏作品、意见反馈
 */
public class SettingActivity extends BaseActivity {

	/**
	 * onActivityResult matches this request code to recognise the return from the bookings screen.
	 */
	private static int MY_BOOKING = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that the window is built with it.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		// The framework requires a custom title to be requested before setContentView, and
		// setFeatureInt attaches its layout only after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_setting);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.include_head_common);
		initTitle();
		initEntries();
	}

	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("设置");

		Button mBack = (Button) findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initEntries() {
		findViewById(R.id.setting_booking).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, MyBookingOrderActivity.class);
				startActivityForResult(intent, MY_BOOKING);
			}
		});
		initEntry(R.id.setting_comment, MyCommentActivity.class);
		initEntry(R.id.setting_mark, MyMarkActivity.class);
		initEntry(R.id.setting_album_mark, MyAlbumMarkActivity.class);
		initEntry(R.id.setting_feedback, FeedbackActivity.class);
	}

	/**
	 * target is final so the anonymous listener can capture it. Each click builds a fresh explicit
	 * intent.
	 */
	private void initEntry(int id, final Class<?> target) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, target);
				startActivity(intent);
			}
		});
	}

	/**
	 * "我的点评" chosen after a comment comes back through my bookings as TO_MY_COMMENT.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result from the bookings screen, including a plain back press, falls through
		// without opening anything.
		if (requestCode == MY_BOOKING && resultCode == StoreCommentSuccessActivity.TO_MY_COMMENT) {
			Intent intent = new Intent();
			intent.setClass(this, MyCommentActivity.class);
			startActivity(intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
