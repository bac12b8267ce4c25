package com.galravia.decoratehouse;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 引导页服务
 */
public class GuideService {

	/**
	 * True only the first time it is asked on this installation, so the guide shows once.
	 */
	public boolean isFirstRun() {
		SharedPreferences preferences = DecorateApplication.getInstance().getSharedPreferences("guide", Context.MODE_PRIVATE);
		boolean firstRun = preferences.getBoolean("firstRun", true);
		if (firstRun) {
			preferences.edit().putBoolean("firstRun", false).commit();
		}
		return firstRun;
	}
}
