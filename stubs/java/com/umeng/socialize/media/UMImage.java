// Stand-in for the share SDK's com.umeng.socialize.media.UMImage (no registry serves the SDK):
// a picture to share, given by url.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
