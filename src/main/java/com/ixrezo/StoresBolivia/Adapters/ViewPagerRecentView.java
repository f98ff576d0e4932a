/*
 * Pages groups of recently viewed products, each HandlerThreeObjects holding up to three products
 * shown as a big image and two smaller ones; tapping an image opens DetailProduct for that
 * product. Each page fills the pager width because no page width is set. For every slot a null
 * product hides its image with GONE, otherwise a click listener is attached. The images are then
 * loaded in one try block in the order first, second, third; a null product makes its call throw,
 * the empty catch absorbs it, and any loads after it in the block do not run.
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

import com.ixrezo.StoresBolivia.DetailProduct;
import com.ixrezo.StoresBolivia.Models.HandlerThreeObjects;
import com.ixrezo.StoresBolivia.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ViewPagerRecentView extends PagerAdapter {

    /**
     * Each element is one page; getCount is its size.
     */
    private ArrayList<HandlerThreeObjects> productGroups;

    private Activity activity;

    public ViewPagerRecentView(Activity act, ArrayList<HandlerThreeObjects> recentlyViewed) {

        productGroups = recentlyViewed;

        activity = act;

    }

    @Override
    public int getCount() {

        return productGroups.size();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, final int position) {

        LayoutInflater inflater = (LayoutInflater) collection.getContext()
                .getSystemService(activity.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.preview_recent_views,null);

        // The big image shows the group's first product.
        ImageView firstImage = (ImageView)layout.findViewById(R.id.big_image);


        if(productGroups.get(position).getFirstProduct() !=null){

            // The listener looks the group up again at click time, so it uses whatever element
            // holds this position when tapped.
            firstImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(activity,
                            DetailProduct.class);
                    // DetailProduct reads the store id under "idStore" and the product object
                    // itself under "idProduct".
                    intent.putExtra("idStore", productGroups.get(position).getFirstProduct().getIdStore());
                    intent.putExtra("idProduct",productGroups.get(position).getFirstProduct());
                    activity.startActivity(intent);

                    activity.overridePendingTransition(R.anim.slide_in_right,
                            R.anim.slide_out_left);
                }
            });

        }else{

            // GONE takes the image out of the layout, so the remaining images can use its space.
            firstImage.setVisibility(View.GONE);
        }

        ImageView secondImage = (ImageView)layout.findViewById(R.id.secondImage);

        if(productGroups.get(position).getSecondProduct() !=null){

            secondImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity,
                        DetailProduct.class);
                    intent.putExtra("idStore", productGroups.get(position).getSecondProduct().getIdStore());
                    intent.putExtra("idProduct",productGroups.get(position).getSecondProduct());
                    activity.startActivity(intent);

                    activity.overridePendingTransition(R.anim.slide_in_right,
                            R.anim.slide_out_left);
                }
            });

        }else{

            // Same handling as the first slot for a missing second product.
            secondImage.setVisibility(View.GONE);
        }

        ImageView thirdImage = (ImageView)layout.findViewById(R.id.thirdImage);

        if(productGroups.get(position).getThirdProduct() !=null){

            thirdImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(activity,
                            DetailProduct.class);
                    intent.putExtra("idStore", productGroups.get(position).getThirdProduct().getIdStore());
                    intent.putExtra("idProduct",productGroups.get(position).getThirdProduct());
                    activity.startActivity(intent);

                    activity.overridePendingTransition(R.anim.slide_in_right,
                            R.anim.slide_out_left);
                }
            });

        }else{

            // Same handling for a missing third product.
            thirdImage.setVisibility(View.GONE);
        }

        // Example: a group with first and third products but no second loads the first image, then
        // the second call throws on null, so the third image is never requested even though its
        // product exists.
        try{

            Picasso.with(activity).load("http://www.shopfront.example/admin" +
                    productGroups.get(position).getFirstProduct().getUrl_image_product())
                    .fit()
                    .centerCrop()
                    .into(firstImage);

            Picasso.with(activity).load("http://www.shopfront.example/admin" +
                    productGroups.get(position).getSecondProduct().getUrl_image_product())
                    .fit()
                    .centerCrop()
                    .into(secondImage);

            Picasso.with(activity).load("http://www.shopfront.example/admin" +
                    productGroups.get(position).getThirdProduct().getUrl_image_product())
                    .fit()
                    .centerCrop()
                    .into(thirdImage);

        }catch (Exception e){

        }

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
    public Parcelable saveState() {
        // Returning null means the pager restores no adapter state.
        return null;
    }
}
