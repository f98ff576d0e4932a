/*
 * A plain LinearLayout under its own class name, with the constructors for code and for inflation;
 * it adds no behaviour.
 */
package com.ixrezo.StoresBolivia.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The root of an ad page (custom_pager, id root). MyPagerAdapter looks it up by that id.
 */
public class MyLinearLayout extends LinearLayout {

    public MyLinearLayout(Context context) {
        super(context);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
