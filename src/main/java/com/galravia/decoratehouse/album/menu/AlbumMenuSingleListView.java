/*
 * List view used for the room type and room region panels, styled in init after the parent
 * constructor runs: white background, 10dp side padding, a one-pixel light gray divider, no header
 * or footer dividers and no scroll bars.
 */
package com.galravia.decoratehouse.album.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.galravia.decoratehouse.utils.CommonUtils;
import com.galravia.dropdownmenu.typeview.SingleListView;

public class AlbumMenuSingleListView<DATA> extends SingleListView<DATA> {

    public AlbumMenuSingleListView(Context context) {
        super(context);
        init(context);
    }

    public AlbumMenuSingleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AlbumMenuSingleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        setBackgroundColor(Color.parseColor("#ffffff"));
        setPadding(CommonUtils.DipToPx(10),0,CommonUtils.DipToPx(10),0);
        setDivider(new ColorDrawable(Color.parseColor("#dddddd")));
        // Set after setDivider, which resets the height from the drawable; the value is in pixels,
        // so it stays one pixel on any density.
        setDividerHeight(1);

        setFooterDividersEnabled(false);
        setHeaderDividersEnabled(false);

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

}
