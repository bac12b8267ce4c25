/*
 * A loading dialog in the ValidateMobileDialog style that plays R.anim.loading_animation on an
 * image.
 */
package com.galravia.decoratehouse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galravia.decoratehouse.R;

/**
 * 加载中对话框
 */
public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context) {
		super(context, R.style.ValidateMobileDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress);
		// Back presses and outside taps cannot close it, so whoever shows it must call dismiss.
		setCancelable(false);
		ImageView mLoading = (ImageView) findViewById(R.id.loading_progress);
		mLoading.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation));
	}
}
