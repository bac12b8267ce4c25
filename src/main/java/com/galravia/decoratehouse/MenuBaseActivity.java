/*
 * Base activity offering a dropdown category menu. showPopupWindow inflates the menu layout, binds
 * each entry to an overridable handler and shows the popup under an anchor view. The handlers open
 * StoreListActivity with a fixed category id and name, or WorksListActivity for the album entry.
 * They then dismiss the popup through the shared popupWindow field, so they rely on
 * showPopupWindow having run first.
 */
package com.galravia.decoratehouse;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galravia.decoratehouse.utils.CommonUtils;

/**
 * 上层基类
 */
public class MenuBaseActivity extends BaseActivity {

    /**
     * A new popup is assigned on every showPopupWindow call, and the handlers dismiss whichever
     * popup was created last.
     */
    PopupWindow popupWindow;

    /**
     * 弹出顶层分类menu
     */
    protected void showPopupWindow(View view) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(R.layout.menu_category_small, null);

        // Each entry calls a protected method rather than acting inline, so a subclass can
        // override what one entry does without rebuilding the popup.
        View mMenuC1 = contentView.findViewById(R.id.title_menu_c1);
        mMenuC1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuC1OnClick();
            }
        });


        View mMenuC2 = contentView.findViewById(R.id.title_menu_c2);
        mMenuC2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuC2OnClick();
            }
        });

        View mMenuC3 = contentView.findViewById(R.id.title_menu_c3);
        mMenuC3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuC3OnClick();
            }
        });

        View mMenuC5 = contentView.findViewById(R.id.title_menu_c5);
        mMenuC5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuC5OnClick();
            }
        });

        View mMenuC148 = contentView.findViewById(R.id.title_menu_c148);
        mMenuC148.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuC148OnClick();
            }
        });

        View mMenuAlbum = contentView.findViewById(R.id.title_menu_album);
        mMenuAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuAlbumOnClick();
            }
        });

        // The last argument makes the popup focusable; together with the background drawable set
        // below, this lets Back and outside touches dismiss it.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setTouchable(true);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });

        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_background));

         // The negative x offset shifts the popup left of the anchor's left edge, and the y offset
         // pushes it further down below the anchor; both amounts pass through CommonUtils.DipToPx.
         popupWindow.showAsDropDown(view,0-CommonUtils.DipToPx(110),CommonUtils.DipToPx(14));

    }

    /**
     * Starts the store list for category 1 with its display name as an extra, then closes the
     * popup; the other category handlers differ only in id and name.
     */
    protected void MenuC1OnClick() {
        Intent intent = new Intent();
        intent.setClass(this, StoreListActivity.class);
        intent.putExtra("categoryId", 1L);
        intent.putExtra("categoryName", "装修设计");
        startActivity(intent);
        popupWindow.dismiss();
    }

    protected void MenuC2OnClick() {
        Intent intent = new Intent();
        intent.setClass(this, StoreListActivity.class);
        intent.putExtra("categoryId", 2L);
        intent.putExtra("categoryName", "二手房精装");
        startActivity(intent);
        popupWindow.dismiss();
    }

    protected void MenuC3OnClick() {
        Intent intent = new Intent();
        intent.setClass(this, StoreListActivity.class);
        intent.putExtra("categoryId", 3L);
        intent.putExtra("categoryName", "装修公司");
        startActivity(intent);
        popupWindow.dismiss();
    }

    protected void MenuC5OnClick() {
        Intent intent = new Intent();
        intent.setClass(this, StoreListActivity.class);
        intent.putExtra("categoryId", 5L);
        intent.putExtra("categoryName", "监理");
        startActivity(intent);
        popupWindow.dismiss();
    }

    protected void MenuC148OnClick() {
        Intent intent = new Intent();
        intent.setClass(this, StoreListActivity.class);
        intent.putExtra("categoryId", 148L);
        intent.putExtra("categoryName", "高端设计");
        startActivity(intent);
        popupWindow.dismiss();
    }

    /**
     * Unlike the category handlers, this opens the works list with no extras before closing the
     * popup.
     */
    protected void MenuAlbumOnClick() {
        Intent intent = new Intent();
        intent.setClass(this, WorksListActivity.class);
        startActivity(intent);
        popupWindow.dismiss();
    }

}
