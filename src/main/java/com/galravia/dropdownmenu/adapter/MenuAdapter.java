package com.galravia.dropdownmenu.adapter;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Supplies DropDownMenu with one tab title and one drop-down view per menu position.
 */
public interface MenuAdapter {

    int getMenuCount();

    String getMenuTitle(int position);

    /**
     * Space in px left under the dropped view, where the dim mask shows and a tap closes the menu.
     */
    int getBottomMargin(int position);

    /**
     * The view dropped for this position; parentContainer is the frame it will be added to.
     */
    View getView(int position, FrameLayout parentContainer);
}
