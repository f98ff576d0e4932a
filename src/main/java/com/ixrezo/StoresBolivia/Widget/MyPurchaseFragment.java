/*
 * Shows one image of a purchase order as a pager page. The page index and the PurchaseOrder come
 * from the arguments bundle, and the index selects a relative path from the order's
 * url_images_stores list. Picasso loads that path with the server prefix, center-cropped. A tap
 * starts Painter with the same prefixed URL in "urlImage", after logging the tap.
 */
package com.ixrezo.StoresBolivia.Widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixrezo.StoresBolivia.DetailPurchaseOrder;
import com.ixrezo.StoresBolivia.Models.PurchaseOrder;
import com.ixrezo.StoresBolivia.Painter;
import com.ixrezo.StoresBolivia.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyPurchaseFragment extends Fragment {

    public Activity contex;
    private PurchaseOrder purchaseOrder;

    /**
     * The position and the PurchaseOrder go in the arguments bundle, so each page shows its own
     * order's image, also when it is recreated from the bundle.
     */
    public static Fragment newInstance(DetailPurchaseOrder context, int pos, PurchaseOrder purchase) {
        Bundle b = new Bundle();
        b.putInt("pos", pos);
        b.putSerializable("purchaseOrder", purchase);
        return Fragment.instantiate(context, MyPurchaseFragment.class.getName(), b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final RelativeLayout l;
        // With no container the method returns null before touching the arguments.
        if (container == null) {
            return null;
        }

        l = (RelativeLayout)inflater.inflate(R.layout.custom_product, container, false);
        final int position = getArguments().getInt("pos");
        // Restored from the Serializable put under "purchaseOrder" by newInstance.
        purchaseOrder = (PurchaseOrder) getArguments().getSerializable("purchaseOrder");
        // pos indexes this list in both the tap handler and the load, so it must be below the list
        // size.
        final ArrayList<String> imageList =  purchaseOrder.getUrl_images_stores();

        final ImageView imageView = (ImageView)l.findViewById(R.id.image_product_custom);

        imageView.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             Log.w("esta llamando al evento","----");

                                             Intent i = new Intent(getActivity(), Painter.class);
                                             i.putExtra("urlImage", "http://www.shopguide.example/admin" + imageList.get(position));
                                             getActivity().startActivity(i);
                                         }
                                     }

        );

        // Any exception from the lookup or the load setup, such as an index past the list end, is
        // caught and ignored, and the page is returned without an image.
        try {

            // Unlike the product and store pages, this load URL has no "?" suffix, so it is the
            // same URL that Painter receives.
            Picasso.with(getActivity()).load("http://www.shopguide.example/admin" + imageList.get(position)).fit().centerCrop().into(imageView);
        }catch(Exception e){

        }
        return l;

    }

}
