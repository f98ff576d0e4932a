/*
 * Binds Product items to catalog rows with picture, name, price, offer price and shipping price.
 * getView inflates the row and caches its five views in a ViewHolder only the first time. On each
 * bind it shows one of three price forms: a plain price, a struck-through price with an offer
 * beside it, or a "Consulte el precio" prompt. It then fills shipping and name and loads the
 * picture with Picasso. Because rows are recycled, every price branch resets the text color,
 * strike-through flag and offer visibility it relies on.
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

public class ProductAdapter extends ArrayAdapter<Product> {
    /**
     * The Activity is kept so colors can be read from its resources and Picasso can be bound to
     * it.
     */
    private Activity context;
    private ArrayList<Product> productList;

    public ProductAdapter(Activity context, int resource, ArrayList<Product> objects) {
        super(context, resource, objects);
        this.context = context;
        this.productList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.preview_item_product, null);
            ViewHolder stuff = new ViewHolder();
            stuff.product_image = (ImageView) v.findViewById(R.id.image_product_catalog);
            stuff.description_name = (TextView) v.findViewById(R.id.txt_description_product);
            stuff.price_product = (TextView) v.findViewById(R.id.txt_price_product);
            stuff.shipping_price_product = (TextView) v.findViewById(R.id.txt_shipping_price_product);
            stuff.price_offer_product = (TextView) v.findViewById(R.id.txt_offer_price_product);
            v.setTag(stuff);
        }
        if (productList != null) {
            Product product = productList.get(position);
            if (product != null) {
                ViewHolder stuff = (ViewHolder) v.getTag();

                ImageView productPicture = stuff.product_image;
                TextView productName= stuff.description_name;
                TextView productPrice = stuff.price_product;
                TextView shippingPrice = stuff.shipping_price_product;
                TextView productOfferPrice = stuff.price_offer_product;

                try {
                    // A price counts as known only when it is non-null, non-empty, and neither the
                    // text "null" nor "-1.00". For example, "-1.00" falls to the else branch and
                    // shows "Consulte el precio".
                    if (product.getPrice_product() != null && !product.getPrice_product().isEmpty()
                            && !product.getPrice_product().equals("null") && !product.getPrice_product().equals("-1.00")) {
                        productPrice.setText("Bs " + product.getPrice_product());
                        productPrice.setTextColor(context.getResources().getColor(R.color.price_color));
                        // Clearing the strike-through bit with AND NOT undoes a strike left on
                        // this recycled TextView by an earlier row with an offer.
                        productPrice.setPaintFlags(productPrice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                        // Any offer string other than "null" counts as an offer. With price
                        // "25.00" and offer "20.00", the row shows "Bs 25.00" struck through in
                        // red_two, with "Bs 20.00" beside it.
                        if(!product.getOffer().equals("null")){
                            productPrice.setPaintFlags(productPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            productOfferPrice.setText("Bs "+product.getOffer());
                            productPrice.setTextColor(context.getResources().getColor(R.color.red_two));
                            productOfferPrice.setVisibility(View.VISIBLE);
                        }else{
                            productPrice.setText("Bs "+product.getPrice_product());
                            // INVISIBLE rather than GONE keeps the offer view's space in the
                            // layout.
                            productOfferPrice.setVisibility(View.INVISIBLE);
                            productPrice.setTextColor(context.getResources().getColor(R.color.price_color));
                            productPrice.setPaintFlags(productPrice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                        }
                    } else {
                        productPrice.setText("Consulte el precio");
                        productOfferPrice.setVisibility(View.INVISIBLE);
                        productPrice.setTextColor(context.getResources().getColor(R.color.price_color));
                        productPrice.setPaintFlags(productPrice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    if (product.getShipping_price() != null && !product.getShipping_price().isEmpty()
                            && !product.getShipping_price().equals("null") && !product.getShipping_price().equals("-1.00")) {
                        // Uses the same known-value rule as the price. An unknown shipping price
                        // shows a bare "0.0" without the "Envio" label.
                        shippingPrice.setText("Envio :Bs "+product.getShipping_price());
                    } else {
                        shippingPrice.setText("0.0");
                    }
                } catch (Exception ex) {

                }
                productName.setText(product.getName_product());

                // The picture URL is a fixed host prefix followed by the product's image path.
                // Picasso loads it asynchronously into the row's ImageView.
                Picasso.with(context).load("http://www.catalog-host.example/admin"+product.getUrl_image_product()).into(productPicture);
            }
        }
        return v;
    }

    static class ViewHolder {
        ImageView product_image;
        TextView description_name;
        TextView price_product;
        TextView shipping_price_product;
        TextView price_offer_product;
    }
}
