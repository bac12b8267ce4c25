/*
 * Entry point that starts a silent, notification-mode update check.
 */
package com.galravia.decoratehouse.autoupdate;

import android.content.Context;

/**
 * 自动升级更新SDK
 */
public class LibaUpdateAgent {

	public static void update(Context ctx){
		UpdateChecker.checkForNotification(ctx);
	}
	
}
