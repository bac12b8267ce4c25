/*
 * Stores JSON objects as UTF-8 text, one file per key, in an ACache folder under the app's cache
 * directory, and reads a whole file back to rebuild the object. Each get call makes a fresh
 * instance over the same folder, so instances share data only through the files.
 */
package com.galravia.decoratehouse.cache;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 磁盘缓存：每个key一个文件，存放在应用的缓存目录下
 */
public class ACache {

	private File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		cacheDir.mkdirs();
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	public void put(String key, JSONObject value) {
		FileOutputStream out = null;
		try {
			// The key is used as the file name just as given, so it must be a legal file name. A
			// FileOutputStream opened this way truncates the file, so each put replaces the
			// earlier value.
			out = new FileOutputStream(new File(cacheDir, key));
			out.write(value.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			Log.e("ACache", "put " + key, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {}
			}
		}
	}

	/**
	 * Null when the key was never put or its file no longer parses.
	 */
	public JSONObject getAsJSONObject(String key) {
		File file = new File(cacheDir, key);
		if (!file.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] bytes = new byte[(int) file.length()];
			int read = 0;
			// read may return fewer bytes than asked for, so the loop continues from the running
			// offset until the buffer is full.
			while (read < bytes.length) {
				read += in.read(bytes, read, bytes.length - read);
			}
			return new JSONObject(new String(bytes, "UTF-8"));
		} catch (IOException e) {
			Log.e("ACache", "get " + key, e);
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {}
			}
		}
		return null;
	}
}
