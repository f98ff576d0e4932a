/*
 * Supplies pages for an ad carousel. getCount reports PAGES*LOOPS positions, so the same ads
 * repeat across a long pager, and getItem folds each position back onto an ad index with position
 * % PAGES before creating a MyFragment. setScrollDurationFactor attaches ScrollerCustomDuration to
 * the pager found in the host DefaultCategoriesActivity's view and scales its slide animation.
 */
package com.ixrezo.StoresBolivia.Widget;

import android.graphics.Interpolator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ixrezo.StoresBolivia.Fragments.DefaultCategoriesActivity;
import com.ixrezo.StoresBolivia.R;

import java.lang.reflect.Field;

public class MyPagerAdapter extends FragmentPagerAdapter
        implements ViewPager.OnPageChangeListener
{

    private FragmentManager fm = null;
    private MyLinearLayout cur = null;
    private MyLinearLayout next = null;
    private ScrollerCustomDuration mScroller = null;
    public DefaultCategoriesActivity context;
    private float scale;

    public MyPagerAdapter(DefaultCategoriesActivity context, FragmentManager fm)
    {
        super(fm);
        this.fm=fm;
        this.context = context;
        postInitViewPager();
    }

    @Override
    public Fragment getItem(int position)
    {


        int i;
        // scale becomes 1 for FIRST_PAGE and 0.7 for every other position.
        if(position==context.FIRST_PAGE){
            scale = 1;
        }else{
            scale = (float) 0.7;
        }

        // Example with PAGES 4: positions 1, 5 and 9 all map to ad 1. PAGES must not be zero, or %
        // throws ArithmeticException.
        i = position % context.PAGES;

        return MyFragment.newInstance(context, i); //Aqui se mandan todos los fragmentos
    }

    private void postInitViewPager() {
        // Looks up ViewPager's private mScroller and sInterpolator fields by reflection and makes
        // them accessible; any reflection exception is caught, so construction carries on.
        try {
            Class<?> viewpager = ViewPager.class;
            Field scroller = viewpager.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            new Interpolator(5);
            Field interpolator = viewpager.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
        } catch (Exception e) {
        }
    }

    /**
     * Set the factor by which the duration of sliding animation will change while swiping.
     *
     * @param f the factor by which the duration will change
     */
    public void setScrollDurationFactor(double f) {
        // The pager is found through context.getView(), so the host's view must already exist, and
        // mScroller is reassigned on every call.
        mScroller = ScrollerCustomDuration.installOn((ViewPager) context.getView().findViewById(R.id.home_adds_pager));
        mScroller.setScrollDurationFactor(f);
    }

    @Override
    public int getCount()
    {
        // With PAGES 4 and LOOPS 100 the pager offers 400 positions.
        return context.PAGES*context.LOOPS;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}


    @Override
    public void onPageScrollStateChanged(int state) {}

    private MyLinearLayout getRootView(int position)
    {
        // Finds a page fragment by the tag built in getFragmentTag and casts its R.id.root view to
        // MyLinearLayout.
        return (MyLinearLayout)fm.findFragmentByTag(getFragmentTag(position))
                .getView().findViewById(R.id.root);
    }

    private String getFragmentTag(int position)
    {
        return "android:switcher:" + position;
    }


    @Override
    public void onPageSelected(int position) {


    }
}
