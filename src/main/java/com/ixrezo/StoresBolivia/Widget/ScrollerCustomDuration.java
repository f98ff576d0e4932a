/*
 * installOn swaps the pager's private scroller for this one through reflection, keeping the
 * pager's easing curve. setScrollDurationFactor can change the factor at any time, and each later
 * startScroll call scales the duration it is given.
 */
package com.ixrezo.StoresBolivia.Widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A Scroller whose scroll durations are multiplied by a factor. Put in a ViewPager's mScroller
 * field, it slows down (factor above 1) or speeds up (below 1) the sliding between pages.
 */
public class ScrollerCustomDuration extends Scroller {

    /**
     * 1 leaves durations unchanged.
     */
    private double mScrollFactor = 1;

    public ScrollerCustomDuration(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * Puts a new ScrollerCustomDuration, with the pager's own interpolator, in the pager's mScroller
     * field, and answers it.
     */
    public static ScrollerCustomDuration installOn(ViewPager pager) {
        try {
            // Private fields looked up by name; if either is missing or cannot be read, the
            // reflective error is rethrown as IllegalStateException.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            ScrollerCustomDuration custom = new ScrollerCustomDuration(pager.getContext(),
                    (Interpolator) interpolator.get(null));
            scroller.set(pager, custom);
            return custom;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("ViewPager has no mScroller to replace", e);
        }
    }

    /**
     * Set the factor by which the duration will change
     */
    public void setScrollDurationFactor(double scrollFactor) {
        mScrollFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // A 600 ms scroll with factor 2 lasts 1200 ms; the cast to int drops any fraction.
        super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
    }

}
