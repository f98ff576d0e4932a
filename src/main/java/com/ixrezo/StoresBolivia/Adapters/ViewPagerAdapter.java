/*
 * Shows each ItemStore as a button page in a ViewPager, with a label from getNameStore; pressing
 * one opens ListStores for that store. instantiateItem inflates a new page, adds it to the pager
 * and returns the page view as its key, which isViewFromObject matches by identity and destroyItem
 * removes.
 */
package com.ixrezo.StoresBolivia.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixrezo.StoresBolivia.ListStores;
import com.ixrezo.StoresBolivia.Models.ItemStore;
import com.ixrezo.StoresBolivia.R;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

    private ArrayList<ItemStore> categories;

    private Activity activity;

    public ViewPagerAdapter(Activity act, ArrayList<ItemStore> categories) {

        this.categories = categories;

        activity = act;

    }

    @Override
    public int getCount() {

        return categories.size();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, final int position) {

        // LAYOUT_INFLATER_SERVICE is the static Context constant, reached here through the
        // activity instance.
        LayoutInflater inflater = (LayoutInflater) collection.getContext()
                .getSystemService(activity.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.preview_slider_category,null);

        Button dsc = (Button) layout.findViewById(R.id.text_to_show);
        dsc.setText(categories.get(position).getNameStore());
        dsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity,
                        ListStores.class);
                // ListStores must read the extras under the keys "idStore" and "nameStore".
                intent.putExtra("idStore", categories.get(position).getIdStore());
                intent.putExtra("nameStore", categories.get(position).getNameStore());
                activity.startActivity(intent);

                // The enter and exit animations replace the default transition and must be called
                // right after startActivity.
                activity.overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);

            }
        });

        ((ViewPager) collection).addView(layout, 0);

        return layout;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Pages are keyed by their own view, so identity comparison is enough.
        return arg0 == arg1;
    }


    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes 30% of the pager width, so about three pages (0.9 of the width) show at
        // once.
        return 0.3f;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager restores no adapter state.
        return null;
    }
}
