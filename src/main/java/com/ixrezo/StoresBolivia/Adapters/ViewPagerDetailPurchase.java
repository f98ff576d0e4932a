/*
 * Supplies MyPurchaseFragment pages for one PurchaseOrder. Both the page count and the picture
 * index come from the static DetailPurchaseOrder.PAGES and LOOPS, read at each call, so they
 * follow whatever the activity last stored there. The constructor installs a custom-duration
 * scroller on the activity's image_slider pager.
 */
package com.ixrezo.StoresBolivia.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ixrezo.StoresBolivia.DetailPurchaseOrder;
import com.ixrezo.StoresBolivia.Models.PurchaseOrder;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Widget.MyPurchaseFragment;
import com.ixrezo.StoresBolivia.Widget.ScrollerCustomDuration;

/**
 * Picture pager of one cart line (DetailPurchaseOrder). It repeats the PAGES pictures of the
 * PurchaseOrder LOOPS times, so the slideshow can keep moving forward.
 */
public class ViewPagerDetailPurchase extends FragmentPagerAdapter {

    private ScrollerCustomDuration mScroller = null;
    public DetailPurchaseOrder context;
    private PurchaseOrder purchaseOrder;

    public ViewPagerDetailPurchase(DetailPurchaseOrder context, FragmentManager fm, PurchaseOrder purchaseOrder)
    {
        super(fm);
        this.context = context;
        this.purchaseOrder = purchaseOrder;
        // The pager is found through the activity, so its content view must already be set when
        // this adapter is created.
        mScroller = ScrollerCustomDuration.installOn((ViewPager) context.findViewById(R.id.image_slider));
    }

    @Override
    public Fragment getItem(int position)
    {
        // The virtual page is mapped to a picture: with PAGES 3, pages 1, 4 and 7 show picture 1.
        return MyPurchaseFragment.newInstance(context, position % DetailPurchaseOrder.PAGES, purchaseOrder);
    }

    /**
     * Set the factor by which the duration of sliding animation will change while swiping.
     *
     * @param f the factor by which the duration will change
     */
    public void setScrollDurationFactor(double f) {
        // Delegates to the scroller installed on image_slider in the constructor, so the factor
        // changes the animation of that pager.
        mScroller.setScrollDurationFactor(f);
    }

    @Override
    public int getCount()
    {
        // With no pictures PAGES is 0, so the pager has no page and getItem is never reached.
        return DetailPurchaseOrder.PAGES * DetailPurchaseOrder.LOOPS;
    }
}
