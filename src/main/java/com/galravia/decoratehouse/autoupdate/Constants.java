/*
 * Shared constants for the update package: the log tag, string keys, the update endpoint, and the
 * check-type codes that UpdateChecker passes to CheckUpdateTask.
 */
package com.galravia.decoratehouse.autoupdate;

class Constants {

	/**
	 * Log tag for the autoupdate package.
	 */
	static final String TAG="UpdateChecker";
	static final String APK_VERSION_CODE="app_version";
	static final String APK_UPDATE_CONTENT="version_info";
	static final String APK_DOWNLOAD_URL="apk_url";
	static final String UPDATE_URL="http://www.homeapp.example/interface.php?act=getAndroidVersion&appId=3";
	
	/**
	 * 对话框检查更新
	 */
	static final int TYPE_DIALOG = 1;
	
	/**
	 * 静默检查更新
	 */
	static final int TYPE_NOTIFICATION = 2;
}
