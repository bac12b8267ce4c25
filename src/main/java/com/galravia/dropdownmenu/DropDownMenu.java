/*
 * Builds itself as a vertical stack: a tab bar, a 1px divider, then a body frame that holds the
 * XML content, a dim mask and a frame of menu views, in that drawing order. onFinishInflate must
 * run before the bar shows, since it is what adds these parts to the layout. setMenuAdapter fills
 * the tabs and the hidden menu views in step, so tab index, menu child index and menu position are
 * the same number. mOpenPosition is the one piece of open state; open and close keep it at -1
 * whenever nothing is shown.
 */
package com.galravia.dropdownmenu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravia.dropdownmenu.adapter.MenuAdapter;
import com.galravia.dropdownmenu.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter bar: a row of tabs, one per menu of its MenuAdapter, above a body that holds the
 * children given in XML (the content). Tapping a tab drops that menu's view over the content on a
 * dim mask; tapping the same tab or the mask closes it.
 */
public class DropDownMenu extends LinearLayout {

    private static final int TAB_COLOR = Color.parseColor("#333333");
    private static final int OPEN_TAB_COLOR = Color.parseColor("#f26b1d");

    private final LinearLayout mTabBar;
    private final FrameLayout mBody;
    private final View mMask;
    private final FrameLayout mContainer;
    /**
     * -1 means no menu is open; otherwise it indexes both mTabBar and mContainer.
     */
    private int mOpenPosition = -1;

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        mTabBar = new LinearLayout(context);
        mTabBar.setBackgroundColor(Color.WHITE);

        mBody = new FrameLayout(context);

        mMask = new View(context);
        mMask.setBackgroundColor(Color.parseColor("#88000000"));
        mMask.setVisibility(GONE);
        mMask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        // holds the menu views only, so a menu's position is its child index here
        mContainer = new FrameLayout(context);
        mContainer.setVisibility(GONE);
    }

    /**
     * Moves the XML children into the body under the tab bar, below the mask and the menus.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        List<View> content = new ArrayList<View>();
        // Children are collected first because removing them while walking getChildCount would
        // shift the indices.
        for (int i = 0; i < getChildCount(); i++) {
            content.add(getChildAt(i));
        }
        // Detaching is needed before re-adding, as a view can have only one parent.
        removeAllViews();
        for (View view : content) {
            // Margins carry over through the MarginLayoutParams copy; weight does not, since the
            // body is a FrameLayout.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((MarginLayoutParams) view.getLayoutParams());
            // XML children of this LinearLayout carry LinearLayout.LayoutParams, so the cast holds
            // and their gravity is kept.
            params.gravity = ((LayoutParams) view.getLayoutParams()).gravity;
            mBody.addView(view, params);
        }
        View line = new View(getContext());
        line.setBackgroundColor(Color.parseColor("#dddddd"));
        // Added after the content so the mask draws over it, and before mContainer so the menus
        // draw over the mask.
        mBody.addView(mMask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mBody.addView(mContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // 44dp tall; on an xhdpi screen (density 2.0) that is 88px.
        addView(mTabBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtil.dp(getContext(), 44)));
        addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // Zero height with weight 1 lets the body take all height left under the bar and divider.
        addView(mBody, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    /**
     * Builds a tab per menu title and each menu's view, hidden until its tab is tapped.
     */
    public void setMenuAdapter(MenuAdapter adapter) {
        // Closing first keeps mOpenPosition from pointing at children about to be removed.
        close();
        mTabBar.removeAllViews();
        mContainer.removeAllViews();
        for (int i = 0; i < adapter.getMenuCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setTextColor(TAB_COLOR);
            tab.setSingleLine(true);
            tab.setText(adapter.getMenuTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the open tab closes it; any other tab switches to that menu.
                    if (mOpenPosition == position) {
                        close();
                    } else {
                        open(position);
                    }
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the bar.
            mTabBar.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

            View menu = adapter.getView(i, mContainer);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margin leaves that many px of mask showing below the menu, where a tap closes
            // it.
            params.bottomMargin = adapter.getBottomMargin(i);
            menu.setVisibility(GONE);
            // Inserting at index i keeps each menu's child index equal to its tab's position.
            mContainer.addView(menu, i, params);
        }
    }

    /**
     * position must be an existing tab, since getChildAt returns null past the end.
     */
    public void setPositionIndicatorText(int position, String text) {
        ((TextView) mTabBar.getChildAt(position)).setText(text);
    }

    public void close() {
        if (mOpenPosition != -1) {
            ((TextView) mTabBar.getChildAt(mOpenPosition)).setTextColor(TAB_COLOR);
            mContainer.getChildAt(mOpenPosition).setVisibility(GONE);
            mOpenPosition = -1;
        }
        // The mask and frame are hidden even when nothing was open, so close is safe to call at
        // any time.
        mMask.setVisibility(GONE);
        mContainer.setVisibility(GONE);
    }

    private void open(int position) {
        // Resets the previous tab colour and hides the previous menu before the new one shows.
        close();
        mOpenPosition = position;
        ((TextView) mTabBar.getChildAt(position)).setTextColor(OPEN_TAB_COLOR);
        mContainer.getChildAt(position).setVisibility(VISIBLE);
        mMask.setVisibility(VISIBLE);
        mContainer.setVisibility(VISIBLE);
    }
}
