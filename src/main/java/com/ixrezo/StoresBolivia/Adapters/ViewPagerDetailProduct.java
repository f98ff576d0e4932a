/*
 * Feeds a ViewPager with MyFragmentProduct pages. The constructor counts the product's pictures
 * and installs a custom-duration scroller on the activity's image_slider_product pager. getCount
 * multiplies that count by DetailProduct.LOOPS, and getItem folds each virtual position back to a
 * picture index.
 */
package com.ixrezo.StoresBolivia.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ixrezo.StoresBolivia.DetailProduct;
import com.ixrezo.StoresBolivia.Models.Product;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Widget.MyFragmentProduct;
import com.ixrezo.StoresBolivia.Widget.ScrollerCustomDuration;

import java.util.ArrayList;

/**
 * Image slider of DetailProduct. It repeats the pictures of the product LOOPS times so the
 * Swaper timer of DetailProduct can keep moving the pager forward.
 */
public class ViewPagerDetailProduct extends FragmentPagerAdapter {

    private DetailProduct context;
    private Product product;
    /**
     * The product's own picture count, what DetailProduct puts in PAGES. DetailProduct.PAGES
     * itself is not read: it keeps the last product's count when the store lookup fails first.
     */
    private int pages;
    private ScrollerCustomDuration mScroller = null;

    public ViewPagerDetailProduct(DetailProduct context, FragmentManager fm, Product product)
    {
        super(fm);
        this.context = context;
        this.product = product;
        ArrayList<String> pictures = product.getUrl_images_stores();
        // A product with no picture list gets 0 pages, which makes getCount 0, so getItem and its
        // modulo by pages are never reached.
        pages = (pictures == null) ? 0 : pictures.size();
        // The pager is looked up through the activity, so the activity's layout must already be
        // set when this adapter is built.
        mScroller = ScrollerCustomDuration.installOn((ViewPager) context.findViewById(R.id.image_slider_product));
    }

    @Override
    public Fragment getItem(int position)
    {
        // Virtual page to picture index: with 3 pictures, pages 1, 4 and 7 show the same picture.
        return MyFragmentProduct.newInstance(context, position % pages, product);
    }

    @Override
    public int getCount()
    {
        // For example 3 pictures with a LOOPS of 100 give 300 virtual pages.
        return pages * DetailProduct.LOOPS;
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
