/*
 * Shows Store images as narrow pages in a ViewPager, about three per screen width, and opens
 * DetailStore when an image is tapped. instantiateItem inflates each page, sets the click handler,
 * loads the image with a random query suffix through Picasso and adds the page to the pager; the
 * page view is its own key for isViewFromObject and destroyItem.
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
import android.widget.ImageView;

import com.ixrezo.StoresBolivia.DetailStore;
import com.ixrezo.StoresBolivia.Models.Store;
import com.ixrezo.StoresBolivia.R;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;

public class ViewPagerAdapterHighLightedStore extends PagerAdapter {

    private ArrayList<Store> stores;

    private Activity activity;

    public ViewPagerAdapterHighLightedStore(Activity act, ArrayList<Store> stores) {

        this.stores = stores;

        activity = act;

    }

    @Override
    public int getCount() {

        return stores.size();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, final int position) {

        LayoutInflater inflater = (LayoutInflater) collection.getContext()
                .getSystemService(activity.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.preview_highlightedstores,null);

        ImageView dsc = (ImageView) layout.findViewById(R.id.image_highlightedstore);

        dsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity,
                        DetailStore.class);
                // Both extras use the key "idStore"; Intent extras form a map, so the second put
                // replaces the id and DetailStore receives the Store object under that key.
                intent.putExtra("idStore", stores.get(position).getId_store());
                // The cast selects the Serializable putExtra overload, so Store must implement
                // Serializable or this throws ClassCastException on tap.
                intent.putExtra("idStore", (Serializable) stores.get(position));
                activity.startActivity(intent);

                activity.overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);

            }
        });

        // random query parameter so the cached image is refreshed
        Picasso.with(activity).load("http://www.shopfront.example/admin" + stores.get(position).getUrl_image() +
                "?" + generateNumber())
                .fit()
                .centerCrop()
                .into(dsc);

        ((ViewPager) collection).addView(layout, 0);

        return layout;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }


    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public float getPageWidth(int position) {
        // 0.3 of the pager width per page, so roughly three images are visible together.
        return 0.3f;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Math.random() is in [0,1); times 10 and truncated gives 0–9, plus 1 gives 1–10, so the
     * suffix takes one of ten values.
     */
    private int generateNumber(){

       return (int)(Math.random() * 10) +1;
    }
}
