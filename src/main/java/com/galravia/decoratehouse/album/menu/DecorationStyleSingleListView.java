/*
 * List view for the decoration style panel, given the same look as AlbumMenuSingleListView: each
 * constructor calls init after super to apply a white background, 10dp side padding and a thin
 * light gray divider, and to turn off header and footer dividers and scroll bars.
 */
package com.galravia.decoratehouse.album.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.galravia.decoratehouse.utils.CommonUtils;
import com.galravia.dropdownmenu.typeview.SingleListView;

public class DecorationStyleSingleListView<DATA> extends SingleListView<DATA> {

    public DecorationStyleSingleListView(Context context) {
        super(context);
        init(context);
    }

    public DecorationStyleSingleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DecorationStyleSingleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        setBackgroundColor(Color.parseColor("#ffffff"));
        // DipToPx scales the 10dp to the screen density; top and bottom padding stay 0.
        setPadding(CommonUtils.DipToPx(10),0,CommonUtils.DipToPx(10),0);
        setDivider(new ColorDrawable(Color.parseColor("#dddddd")));
        setDividerHeight(1);

        setFooterDividersEnabled(false);
        setHeaderDividersEnabled(false);

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

}
