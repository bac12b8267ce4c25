/*
 * Callback run when a photo's checked state changes; it returns a boolean to its caller.
 */
package com.galravia.decoratehouse.photopicker.event;

import com.galravia.decoratehouse.photopicker.entity.Photo;

public interface OnItemCheckListener {
    boolean OnItemCheck(int position, Photo photo, boolean isChecked, int selectedItemCount);
}
