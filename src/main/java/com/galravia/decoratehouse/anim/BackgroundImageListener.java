/*
 * Adapts a Volley image request so the fetched bitmap becomes a view's background instead of an
 * image source, and on failure sets an optional fallback resource as the background.
 */
package com.galravia.decoratehouse.anim;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class BackgroundImageListener implements ImageLoader.ImageListener {

    /**
     * Zero means no fallback: the one-argument constructor leaves it at zero, so a failed load
     * keeps the current background.
     */
    int errorImageResId;
    View view;

    public BackgroundImageListener(View view) {
        this.view = view;
    }

    public BackgroundImageListener(View view, int errorImageResId) {
        this.view = view;
        this.errorImageResId = errorImageResId;
    }

    public void setErrorImage(int errorImageResId) {
        this.errorImageResId = errorImageResId;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley may call this immediately with a null bitmap when the image is not cached yet, so
        // the background is only replaced once a bitmap arrives.
        if (response.getBitmap() != null) {
            final BitmapDrawable bd = new BitmapDrawable(response.getBitmap());
            view.setBackground(bd);
        }
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        // A resource id of zero is treated as unset.
        if (errorImageResId != 0) {
            view.setBackgroundResource(errorImageResId);
        }
    }

}
