/*
 * A single Runnable posted on a Handler turns one page forward and then reposts itself, so turns
 * repeat every mInterval until the view is detached. startAutoScroll removes any pending post
 * before posting, so repeated calls keep one loop instead of stacking several. The slower turns
 * work only once setAutoScrollDurationFactor has swapped in FactorScroller. The Runnable applies
 * the factor just around its own setCurrentItem call and then resets it to 1.0.
 */
package com.galravia.decoratehouse.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that turns to the next page every interval, wrapping round to the first. Auto turns
 * scroll slower by the duration factor; swipes keep ViewPager's own speed.
 */
public class AutoScrollViewPager extends ViewPager {

    private long mInterval = 1500;
    private double mAutoScrollFactor = 1.0;
    private FactorScroller mScroller;
    private final Handler mHandler = new Handler();

    private final Runnable mTurnPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With zero or one page there is nothing to turn to, but the Runnable still reposts,
            // so turns resume if pages are added.
            if (adapter != null && adapter.getCount() > 1) {
                if (mScroller != null) {
                    mScroller.factor = mAutoScrollFactor;
                }
                // The modulo wraps the last page round to the first; with 4 pages, item 3 goes to
                // (3+1)%4 = 0.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
                if (mScroller != null) {
                    mScroller.factor = 1.0;
                }
            }
            // A new interval from setInterval takes effect at the next repost, not for the post
            // already pending.
            mHandler.postDelayed(this, mInterval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public void startAutoScroll() {
        mHandler.removeCallbacks(mTurnPage);
        mHandler.postDelayed(mTurnPage, mInterval);
    }

    /**
     * Puts a scroller in ViewPager's private mScroller whose durations auto turns multiply.
     */
    public void setAutoScrollDurationFactor(double factor) {
        mAutoScrollFactor = factor;
        if (mScroller == null) {
            try {
                Field field = ViewPager.class.getDeclaredField("mScroller");
                field.setAccessible(true);
                mScroller = new FactorScroller(getContext());
                field.set(this, mScroller);
            } catch (Exception e) {
                e.printStackTrace();
                mScroller = null;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending post so the loop stops once the view leaves the window.
        // startAutoScroll must be called again to resume.
        mHandler.removeCallbacks(mTurnPage);
        super.onDetachedFromWindow();
    }

    private static class FactorScroller extends Scroller {

        double factor = 1.0;

        FactorScroller(Context context) {
            // the same ease-out curve ViewPager uses
            super(context, new Interpolator() {
                @Override
                public float getInterpolation(float t) {
                    t -= 1.0f;
                    return t * t * t * t * t + 1.0f;
                }
            });
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration is scaled by the current factor, so a 600 ms scroll at factor 2.0 runs
            // 1200 ms.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
