/*
 * Volley image listener that shows a loaded bitmap only if the ImageView still carries this
 * listener's URL as its tag, so a view reused for another URL ignores late results. A null bitmap
 * falls back to the default image and errors show the error image, each only when its resource id
 * is non-zero.
 */
package com.galravia.decoratehouse;

import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class RectifyImageListener implements ImageLoader.ImageListener {

    ImageView view;
    String url;
    int defaultImageResId;
    int errorImageResId;

    public RectifyImageListener(ImageView view, String url, int defaultImageResId, int errorImageResId) {
        this.view = view;
        this.url = url;
        this.defaultImageResId = defaultImageResId;
        this.errorImageResId = errorImageResId;
        // A newer listener built for the same view overwrites this tag, which silences this one.
        view.setTag(url);
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        Object tag = view.getTag();
        if (tag.equals(url)) {
            if (response.getBitmap() != null) {
                view.setImageBitmap(response.getBitmap());
            } else if (defaultImageResId != 0) {
                view.setImageResource(defaultImageResId);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Object tag = view.getTag();
        if (tag.equals(url) && errorImageResId != 0) {
            view.setImageResource(errorImageResId);
        }
    }
}
