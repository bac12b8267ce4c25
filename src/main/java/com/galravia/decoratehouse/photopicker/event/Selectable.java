/*
 * Selection contract over photos: count, membership test, toggle and clear-all, for classes that
 * track which photos are selected.
 */
package com.galravia.decoratehouse.photopicker.event;

import com.galravia.decoratehouse.photopicker.entity.Photo;

public interface Selectable {
    int getSelectedItemCount();

    boolean isSelected(Photo photo);

    void toggleSelection(Photo photo);

    void clearSelection();

}
