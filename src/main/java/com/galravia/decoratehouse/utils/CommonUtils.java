package com.galravia.decoratehouse.utils;

import android.util.TypedValue;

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
}
