package com.galravia.slideexpandablelistview;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Slides a view in a LinearLayout open or shut by animating its bottom margin between minus its
 * measured height and 0. type 0 expands, type 1 collapses (and leaves the view gone).
 */
public class ExpandCollapseAnimation extends Animation {

    public static final int EXPAND = 0;
    public static final int COLLAPSE = 1;

    private final View mView;
    private final LinearLayout.LayoutParams mParams;
    private final int mHeight;
    private final int mType;

    public ExpandCollapseAnimation(View view, int type) {
        mView = view;
        mParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        mHeight = view.getMeasuredHeight();
        mType = type;
        mParams.bottomMargin = type == EXPAND ? -mHeight : 0;
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        int shown = (int) (mHeight * (mType == EXPAND ? interpolatedTime : 1.0f - interpolatedTime));
        mParams.bottomMargin = shown - mHeight;
        if (mType == COLLAPSE && interpolatedTime >= 1.0f) {
            mView.setVisibility(View.GONE);
        }
        mView.requestLayout();
    }
}
