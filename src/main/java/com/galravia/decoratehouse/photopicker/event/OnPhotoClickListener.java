/*
 * Callback for a tap on a photo item, given its position and camera flag.
 */
package com.galravia.decoratehouse.photopicker.event;

import android.view.View;

public interface OnPhotoClickListener {

    void onClick(View view, int position, boolean showCamera);
}
