/*
 * Shows one photo of a product as a pager page in the same way as the product page. The arguments
 * bundle supplies the index and the Product, the index selects a relative path from
 * url_images_stores, and Picasso loads the prefixed path with a "?" suffix into a center-cropped
 * view. A tap starts Painter with the prefixed path in "urlImage".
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

import com.ixrezo.StoresBolivia.DetailProduct;
import com.ixrezo.StoresBolivia.Models.Product;
import com.ixrezo.StoresBolivia.Painter;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyFragmentPurchase extends Fragment {

    public Activity contex;
    public Product product;

    /**
     * The position and the Product go in the arguments bundle, so each page keeps its own Product
     * and gets it back from the bundle on recreation.
     */
    public static Fragment newInstance(DetailProduct context, int pos, Product p) {
        Bundle b = new Bundle();
        b.putInt("pos", pos);
        b.putSerializable("product", p);
        return Fragment.instantiate(context, MyFragmentPurchase.class.getName(), b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final RelativeLayout l;
        // A null container returns no view before any argument or image work.
        if (container == null) {
            return null;
        }

        l = (RelativeLayout)inflater.inflate(R.layout.custom_product, container, false);
        final int position = getArguments().getInt("pos");
        // Cast back from the Serializable stored by newInstance under "product".
        product = (Product) getArguments().getSerializable("product");
        final ImageView imageView = (ImageView)l.findViewById(R.id.image_product_custom);
        // Both the tap handler and the load index this list with pos, so pos has to lie within its
        // size.
        final ArrayList<String> imagesProducts = product.getUrl_images_stores();


        imageView.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             Intent i = new Intent(getActivity(), Painter.class);
                                             // Painter receives the prefixed path without the "?"
                                             // suffix added to the load URL below.
                                             i.putExtra("urlImage", "http://www.shopguide.example/admin" + imagesProducts.get(position));
                                             getActivity().startActivity(i);
                                         }
                                     }

        );

        // Exceptions from the lookup or the load request, including an index past the list end,
        // are swallowed, and the view is returned with an empty image.
        try {

            Picasso.with(getActivity()).load("http://www.shopguide.example/admin" + imagesProducts.get(position) + "?" + Utils.generateNumber()).fit().centerCrop().into(imageView);
        }catch(Exception e){

        }
        return l;

    }


}
