/*
 * Starts an asynchronous update check by running CheckUpdateTask. It uses either dialog mode or
 * notification mode, each with its own boolean flag. A null context only logs an error.
 */
package com.galravia.decoratehouse.autoupdate;

import android.content.Context;
import android.util.Log;

public class UpdateChecker {

	public static void checkForDialog(Context context){
		if (context != null) {
			new CheckUpdateTask(context, Constants.TYPE_DIALOG, true).execute();
		} else {
			Log.e(Constants.TAG,"The arg context is null");
		}
	}
	
	
	public static void checkForNotification(Context context){
		if (context != null) {
			new CheckUpdateTask(context, Constants.TYPE_NOTIFICATION, false).execute();
		} else {
			Log.e(Constants.TAG,"The arg context is null");
		}
	}
	
	
}
