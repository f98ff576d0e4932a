/*
 * Shows one store photo as a pager page. The Store and the page index come from the arguments
 * bundle, and the index picks a relative path from the store's url_images_stores list. Picasso
 * loads that path with the server prefix and a "?" suffix, center-cropped to fill the view. A tap
 * opens Painter with the prefixed path in the "urlImage" extra.
 */
package com.ixrezo.StoresBolivia.Widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixrezo.StoresBolivia.DetailStore;
import com.ixrezo.StoresBolivia.Models.Store;
import com.ixrezo.StoresBolivia.Painter;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyFragmentStore extends Fragment {

    public Activity contex;
    private Store store;

    /**
     * The position and the Store go in the arguments bundle, so each page keeps its own Store and
     * gets it back from the bundle on recreation.
     */
    public static Fragment newInstance(DetailStore context, int pos, Store s) {
        Bundle b = new Bundle();
        b.putInt("pos", pos);
        b.putSerializable("store", s);
        return Fragment.instantiate(context, MyFragmentStore.class.getName(), b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final RelativeLayout l;
        // No container means no view is built and nothing is read from the arguments.
        if (container == null) {
            return null;
        }

        l = (RelativeLayout)inflater.inflate(R.layout.custom_product, container, false);
        // Restored from the Serializable put under "store" by newInstance.
        store = (Store) getArguments().getSerializable("store");
        final ArrayList<String> imagesStore = store.getUrl_images_stores();
        // The index has to be below the list size for both the tap handler and the load.
        final int position = getArguments().getInt("pos");

        ImageView imageView = (ImageView)l.findViewById(R.id.image_product_custom);
        imageView.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             Intent i = new Intent(getActivity(), Painter.class);
                                             // The URL handed to Painter lacks the "?" suffix used
                                             // when loading the page image.
                                             i.putExtra("urlImage", "http://www.shopguide.example/admin" + imagesStore.get(position));
                                             getActivity().startActivity(i);
                                         }
                                     }

        );
        // An exception in the lookup or the load setup, for example an out-of-range index, is
        // caught and ignored, and the page is returned without an image.
        try {

            Picasso.with(getActivity()).load("http://www.shopguide.example/admin" + imagesStore.get(position) + "?" + Utils.generateNumber()).fit().centerCrop().into(imageView);
        }
        catch(Exception e){

        }
        return l;

    }


}
