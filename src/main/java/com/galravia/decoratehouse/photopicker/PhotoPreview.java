/*
 * Packs the photo paths and the starting page into one Intent through a chained Builder; start()
 * then names PhotoPagerActivity as the target and launches it for a result with REQUEST_CODE. The
 * EXTRA_ constants are the keys that the values are stored under.
 */
package com.galravia.decoratehouse.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Starts PhotoPagerActivity with request code REQUEST_CODE; the pictures left after any deletion
 * come back under PhotoPicker.KEY_SELECTED_PHOTOS.
 */
public class PhotoPreview {

    public static final int REQUEST_CODE = 666;
    public static final String EXTRA_PHOTOS = "PHOTOS";
    public static final String EXTRA_CURRENT_ITEM = "CURRENT_ITEM";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        /**
         * Each Builder has one Intent that gathers the extras, so the setters may be called in any
         * order. start only adds the target class and launches the Intent.
         */
        private Intent mIntent = new Intent();

        public Builder setPhotos(ArrayList<String> photos) {
            mIntent.putStringArrayListExtra(EXTRA_PHOTOS, photos);
            return this;
        }

        public Builder setCurrentItem(int currentItem) {
            mIntent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
            return this;
        }

        public void start(Activity activity) {
            mIntent.setClass(activity, PhotoPagerActivity.class);
            activity.startActivityForResult(mIntent, REQUEST_CODE);
        }
    }
}
