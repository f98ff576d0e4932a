/*
 * Serves MyFragmentStore pages for one Store. The constructor fixes the picture count and installs
 * a custom-duration scroller on the activity's image_slider_store pager. getCount stretches that
 * count by DetailStore.LOOPS, and getItem maps each virtual position back to a picture.
 */
package com.ixrezo.StoresBolivia.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ixrezo.StoresBolivia.DetailStore;
import com.ixrezo.StoresBolivia.Models.Store;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Widget.MyFragmentStore;
import com.ixrezo.StoresBolivia.Widget.ScrollerCustomDuration;

/**
 * Image slider of DetailStore. It repeats the pictures of the store LOOPS times so the Swaper
 * timer of DetailStore can keep moving the pager forward.
 */
public class ViewPagerDetailStore extends FragmentPagerAdapter {

    private DetailStore context;
    private Store store;
    /**
     * The store's own picture count, what DetailStore puts in PAGES. DetailStore.PAGES itself is
     * not read: the next store shown changes it while this pager lives on.
     */
    private int pages;
    private ScrollerCustomDuration mScroller = null;

    public ViewPagerDetailStore(DetailStore context, FragmentManager fm, Store store)
    {
        super(fm);
        this.context = context;
        this.store = store;
        // Counted once here, so pictures added to the store later do not change the page count; an
        // empty list yields 0 pages, and getItem is then never called.
        pages = store.getUrl_images_stores().size();
        // The activity's layout must already hold image_slider_store when this adapter is
        // constructed.
        mScroller = ScrollerCustomDuration.installOn((ViewPager) context.findViewById(R.id.image_slider_store));
    }

    @Override
    public Fragment getItem(int position)
    {
        // Virtual page to picture index: with 3 pictures, pages 1, 4 and 7 show the same picture.
        return MyFragmentStore.newInstance(context, position % pages, store);
    }

    @Override
    public int getCount()
    {
        // With 4 pictures and a LOOPS of 100 this gives 400 pages.
        return pages * DetailStore.LOOPS;
    }

    /**
     * Set the factor by which the duration of sliding animation will change while swiping.
     *
     * @param f the factor by which the duration will change
     */
    public void setScrollDurationFactor(double f) {
        mScroller.setScrollDurationFactor(f);
    }
}
