/*
 * Binds each ProductOffer in a list to one inflated product-preview row, showing its name, offer
 * price, shipping price and a remote image. getView inflates a row only when the list view
 * supplies no recycled one. It caches the row's four child views in a ViewHolder stored as the
 * row's tag, and on every call reads the holder back to fill it for the current position. Picasso
 * fetches the image from a fixed base URL joined with the offer's relative image path.
 */
package com.ixrezo.StoresBolivia.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrezo.StoresBolivia.Models.ProductOffer;
import com.ixrezo.StoresBolivia.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductOfferAdapter extends ArrayAdapter<ProductOffer> {

    /**
     * Kept as the Activity so that Picasso can be bound to it when loading images.
     */
    private Activity context;
    private ArrayList<ProductOffer> productList;

    public ProductOfferAdapter(Activity context, int resource, ArrayList<ProductOffer> objects) {
        super(context, resource, objects);
        this.context = context;
        this.productList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A non-null convertView is a row that has scrolled off screen; reusing it skips the
        // inflation and the view lookups below.
        View v = convertView;
        ViewHolder stuff;
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.preview_item_product, null);

            stuff = new ViewHolder();
            stuff.product_image = (ImageView) v.findViewById(R.id.image_product_catalog);
            stuff.description_name = (TextView) v.findViewById(R.id.txt_description_product);
            stuff.price_product = (TextView) v.findViewById(R.id.txt_price_product);
            stuff.shipping_price_product = (TextView) v.findViewById(R.id.txt_shipping_price_product);
            v.setTag(stuff);
        }

        if (productList != null) {
            ProductOffer offer = productList.get(position);
            if (offer != null) {
                // Read from the tag rather than from the branch above, because that branch is
                // skipped for a recycled row.
                stuff = (ViewHolder) v.getTag();
                ImageView productPicture = stuff.product_image;
                TextView productName = stuff.description_name;
                TextView offerPrice = stuff.price_product;
                TextView shippingPrice = stuff.shipping_price_product;

                productName.setText(offer.getProductName());
                offerPrice.setText("Precio de oferta Bs " + offer.getOfferPrice());
                shippingPrice.setText("Envio :Bs " + offer.getProductShippingPrice());
                Picasso
                        .with(context)
                        .load("http://www.catalog-host.example/admin" + offer.getUrl_image())
                        .into(productPicture);
            }
        }
        return v;
    }

    static class ViewHolder {
        ImageView product_image;
        TextView description_name;
        TextView price_product;
        TextView shipping_price_product;
    }
}
