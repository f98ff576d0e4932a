/*
 * Binds Product search results to rows showing picture, store name, product name, price, offer
 * price and shipping price. getView creates and tags a ViewHolder only for a freshly inflated row
 * and reuses it on later binds. The price block picks a plain price, a struck-through price with
 * the offer, or "Consulte el precio". The shipping block then either fills or hides the shipping
 * view that the price block may have shown. Picasso fits and center-crops the picture into the
 * row's ImageView.
 */
package com.ixrezo.StoresBolivia.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrezo.StoresBolivia.Models.Product;
import com.ixrezo.StoresBolivia.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductAdapterFinder extends ArrayAdapter<Product> {
    /**
     * Held as an Activity so color resources and the Picasso context come from it.
     */
    private Activity context;
    private ArrayList<Product> productList;

    public ProductAdapterFinder(Activity context, int resource, ArrayList<Product> objects) {
        super(context, resource, objects);
        this.context = context;
        this.productList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.preview_item_product_finder, null);
            ViewHolder stuff = new ViewHolder();
            stuff.product_image = (ImageView) v.findViewById(R.id.image_product);
            stuff.store_name = (TextView) v.findViewById(R.id.txt_seller);
            stuff.product_description = (TextView) v.findViewById(R.id.lbl_description);
            stuff.product_price = (TextView) v.findViewById(R.id.txt_price_product);
            stuff.product_shipping_price = (TextView) v.findViewById(R.id.txt_shipping_price);
            stuff.product_offer_price = (TextView) v.findViewById(R.id.txt_offer_price_product);
            v.setTag(stuff);
        }
        if (productList != null) {
            Product product = productList.get(position);
            if (product != null) {
                ViewHolder stuff = (ViewHolder) v.getTag();

                ImageView productPicture = stuff.product_image;
                TextView storeName = stuff.store_name;
                TextView productDescription = stuff.product_description;
                TextView productPrice = stuff.product_price;
                TextView productShippingPrice = stuff.product_shipping_price;
                TextView productOfferPrice = stuff.product_offer_price;

                // Store and product names are set before the price try block, so they are filled
                // even if price binding throws.
                storeName.setText(product.getStoreName());
                productDescription.setText(product.getName_product());
                try {
                    // Known prices exclude null, "", the text "null" and "-1.00". For example,
                    // price "45.50" shows as "Bs 45.50".
                    if (product.getPrice_product() != null && !product.getPrice_product().isEmpty()
                            && !product.getPrice_product().equals("null") && !product.getPrice_product().equals("-1.00")) {
                        productPrice.setText("Bs "+product.getPrice_product());
                        // The shipping view is made visible here. The shipping block below hides it
                        // again when there is no shipping price.
                        productShippingPrice.setVisibility(View.VISIBLE);

                        productPrice.setTextColor(context.getResources().getColor(R.color.price_color));
                        // The strike bit is cleared first so a recycled row starts unstruck; the
                        // offer branch sets it again.
                        productPrice.setPaintFlags(productPrice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                        // With an offer such as "39.90", the offer view shows a bare "39.90" with
                        // no "Bs" prefix, while the normal price is struck through and turned
                        // red_two.
                        if(!product.getOffer().equals("null")){
                            productOfferPrice.setText(product.getOffer());
                            // OR-ing STRIKE_THRU_TEXT_FLAG adds the strike without disturbing the
                            // other paint flags.
                            productPrice.setPaintFlags(productPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            productPrice.setTextColor(context.getResources().getColor(R.color.red_two));
                            productOfferPrice.setVisibility(View.VISIBLE);


                        }else{
                            productPrice.setText("Bs "+product.getPrice_product());
                            // With no offer, an offer left by a recycled row is hidden.
                            productOfferPrice.setVisibility(View.INVISIBLE);
                            productPrice.setTextColor(context.getResources().getColor(R.color.price_color));
                            productPrice.setPaintFlags(productPrice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                        }
                    } else {
                        // With no known price, the prompt replaces the price and the offer view is
                        // hidden. The shipping view's visibility still depends on the shipping
                        // block below.
                        productPrice.setText("Consulte el precio");
                        productOfferPrice.setVisibility(View.INVISIBLE);
                        productPrice.setTextColor(context.getResources().getColor(R.color.price_color));
                        productPrice.setPaintFlags(productPrice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    // Uses the same known-value rule as prices. "12.00" shows as "+ 12.00";
                    // anything else sets "0.0" and hides the view.
                    if (product.getShipping_price() != null && !product.getShipping_price().isEmpty()
                            && !product.getShipping_price().equals("null") && !product.getShipping_price().equals("-1.00")) {
                        productShippingPrice.setText("+ "+product.getShipping_price());
                    } else {
                        productShippingPrice.setText("0.0");
                        productShippingPrice.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception ex) {

                }

                // The picture URL joins a fixed host prefix with the product's image path. fit()
                // and centerCrop() scale the image to fill the ImageView's measured size.
                Picasso.with(context).load("http://www.catalog-host.example/admin"+product.getUrl_image_product()).fit().centerCrop().into(productPicture);
            }
        }
        return v;
    }

    static class ViewHolder {
        ImageView product_image;
        TextView store_name;
        TextView product_description;
        TextView product_price;
        TextView product_shipping_price;
        TextView product_offer_price;
    }
}
