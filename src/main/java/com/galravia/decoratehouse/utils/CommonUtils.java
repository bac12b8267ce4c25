package com.galravia.decoratehouse.utils;

import android.util.TypedValue;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.galravia.decoratehouse.DecorateApplication;

public class CommonUtils {

	/**
	 * The result is truncated, not rounded. For example, 15dp at density 1.5 gives 22px, from
	 * 22.5.
	 */
	public static int DipToPx(float dip) {
		return Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				DecorateApplication.getInstance().getResources().getDisplayMetrics())).intValue();
	}

	/**
	 * For a screen that closes: cancels every request of its queue, so no reply reaches the closed
	 * screen, and stops the queue's threads.
	 */
	public static void stopQueue(RequestQueue queue) {
		queue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		queue.stop();
	}
}
