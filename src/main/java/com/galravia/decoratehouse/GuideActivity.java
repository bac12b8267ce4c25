/*
 * Shows the guide layout. Its start button only finishes the activity and sets no result, so
 * control goes back to whatever started it.
 */
package com.galravia.decoratehouse;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * 引导页，离开后回到HelloActivity，由它打开首页
 */
public class GuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initStart();
	}

	private void initStart() {
		Button mStart = (Button) findViewById(R.id.guide_start);
		mStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
