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

/**
 * Catalog product rows showing image, name, price, shipping and an optional offer price.
 */
public class ProductAdapter extends ArrayAdapter<Product> {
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
            Product category = productList.get(position);
            if (category != null) {
                ViewHolder stuff = (ViewHolder) v.getTag();

                ImageView productPictureCategory = stuff.product_image;
                TextView productNameCategory= stuff.description_name;
                TextView productRangeCategory = stuff.price_product;
                TextView productDescriptionCategory = stuff.shipping_price_product;
                TextView productOfferPrice = stuff.price_offer_product;

                try {
                    // A price is shown only when it is non-null, non-empty, not the text "null"
                    // and not "-1.00". Any of those falls through to "Consulte el precio".
                    if (category.getPrice_product() != null && !category.getPrice_product().isEmpty()
                            && !category.getPrice_product().equals("null") && !category.getPrice_product().equals("-1.00")) {
                        productRangeCategory.setText("Bs " + category.getPrice_product());
                        productRangeCategory.setTextColor(context.getResources().getColor(R.color.price_color));
                        // Strike-through is cleared first because a recycled row may still carry
                        // it from an offer row.
                        productRangeCategory.setPaintFlags(productRangeCategory.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                        // An offer of "null" means no offer. Any other value strikes the regular
                        // price in red and shows the offer beside it.
                        if(!category.getOffer().equals("null")){
                            productRangeCategory.setPaintFlags(productRangeCategory.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            productOfferPrice.setText("Bs "+category.getOffer());
                            productRangeCategory.setTextColor(context.getResources().getColor(R.color.red_two));
                            productOfferPrice.setVisibility(View.VISIBLE);
                        }else{
                            // Resets text, colour and strike-through so a recycled offer row does
                            // not leak its styling.
                            productRangeCategory.setText("Bs "+category.getPrice_product());
                            productOfferPrice.setVisibility(View.INVISIBLE);
                            productRangeCategory.setTextColor(context.getResources().getColor(R.color.price_color));
                            productRangeCategory.setPaintFlags(productRangeCategory.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                        }
                    } else {
                        productRangeCategory.setText("Consulte el precio");
                        // INVISIBLE rather than GONE keeps the row layout the same size.
                        productOfferPrice.setVisibility(View.INVISIBLE);
                        productRangeCategory.setTextColor(context.getResources().getColor(R.color.price_color));
                        productRangeCategory.setPaintFlags(productRangeCategory.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                    }
                } catch (Exception ex) {
                    // An exception here only prints. The price views keep whatever they held
                    // before.
                    ex.printStackTrace();
                }
                try {
                    // Shipping uses the same missing-value markers as the price. Any of them shows
                    // "0.0".
                    if (category.getShipping_price() != null && !category.getShipping_price().isEmpty()
                            && !category.getShipping_price().equals("null") && !category.getShipping_price().equals("-1.00")) {
                        productDescriptionCategory.setText("Envio :Bs "+category.getShipping_price());
                    } else {
                        productDescriptionCategory.setText("0.0");
                    }
                } catch (Exception ex) {

                }
                productNameCategory.setText(category.getName_product());

                // No separator is added, so the stored image path must begin with "/".
                Picasso.with(context).load("http://www.catalog-host.example/admin"+category.getUrl_image_product()).into(productPictureCategory);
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
