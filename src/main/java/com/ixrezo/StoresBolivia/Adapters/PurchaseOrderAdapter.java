/*
 * Renders a mixed list of ObjectPurchase items on one inflated row layout. The layout holds a
 * header section for a single ordered product and a body section for order totals. getView checks
 * each item's type: a PurchaseOrder shows the header and hides the body, while any other item is
 * cast to InformationPurchaseOrder and shows the body instead. Child views of both sections are
 * looked up once per inflated row and cached in a ViewHolder tag, which every later bind reads for
 * the current position. Product images come through Picasso from a fixed base URL plus the order's
 * image path.
 */
package com.ixrezo.StoresBolivia.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrezo.StoresBolivia.Models.InformationPurchaseOrder;
import com.ixrezo.StoresBolivia.Models.ObjectPurchase;
import com.ixrezo.StoresBolivia.Models.PurchaseOrder;
import com.ixrezo.StoresBolivia.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PurchaseOrderAdapter extends ArrayAdapter<ObjectPurchase> {

    private Activity context;
    private ArrayList<ObjectPurchase> productList;

    public PurchaseOrderAdapter(Activity context, int resource, ArrayList<ObjectPurchase> objects) {
        super(context, resource, objects);
        this.context = context;
        this.productList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder stuff;

        // Views for both sections are cached together because a recycled row may next be bound to
        // either item type.
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.preview_item_shopping_cart, null);

            // header and body are found here but not kept; the bind steps below look them up again
            // on every call.
            LinearLayout header = (LinearLayout)v.findViewById(R.id.header_information);
            RelativeLayout body = (RelativeLayout)v.findViewById(R.id.body_information);

            stuff = new ViewHolder();
            stuff.product_image = (ImageView) v.findViewById(R.id.image_product_purchase);
            stuff.description_name = (TextView) v.findViewById(R.id.txt_description_product_purchase);
            stuff.price_product = (TextView) v.findViewById(R.id.txt_price_product_purchase);
            stuff.shipping_price_product = (TextView) v.findViewById(R.id.txt_shipping_price_product_purchase);
            stuff.ammout = (TextView)v.findViewById(R.id.txt_ammount_products_purchase);
            stuff.seller = (TextView)v.findViewById(R.id.txt_seller_name);

            stuff.account = (TextView)v.findViewById(R.id.txt_email_account);
            stuff.numberProducts = (TextView)v.findViewById(R.id.txt_ammount_products);
            stuff.numberShipping = (TextView)v.findViewById(R.id.txt_products_account);
            stuff.costProducts = (TextView)v.findViewById(R.id.txt_cost_products);
            stuff.costShipping = (TextView)v.findViewById(R.id.txt_shipping_cost);
            stuff.total = (TextView)v.findViewById(R.id.txt_total_cost);
            v.setTag(stuff);
        }

        if (productList != null){

            ObjectPurchase object = productList.get(position);
            if(object instanceof PurchaseOrder){
                // This is the same element as object, re-read and cast; the instanceof test above
                // guarantees the cast succeeds.
                PurchaseOrder purchaseOrder = (PurchaseOrder) productList.get(position);

                LinearLayout header = (LinearLayout)v.findViewById(R.id.header_information);
                RelativeLayout body = (RelativeLayout)v.findViewById(R.id.body_information);

                // Visibility is set on every bind, not only at inflation, because a recycled row
                // may still show the other section from its previous item.
                header.setVisibility(View.VISIBLE);
                body.setVisibility(View.GONE);

                if (purchaseOrder != null) {
                    stuff = (ViewHolder) v.getTag();
                    ImageView productPicture = stuff.product_image;
                    TextView productName = stuff.description_name;
                    TextView productPrice = stuff.price_product;
                    TextView shippingPrice = stuff.shipping_price_product;
                    TextView ammount = stuff.ammout;
                    TextView seller = stuff.seller;

                    productName.setText(purchaseOrder.getProductName());
                    productPrice.setText("Bs " + purchaseOrder.getPrice());
                    ammount.setText(purchaseOrder.getQuantity());
                    seller.setText(purchaseOrder.getStoreName());

                    // The shipping price is shown prefixed with "+".
                    shippingPrice.setText("+" + purchaseOrder.getShippingPrice());
                    Picasso
                            .with(context)
                            .load("http://www.catalog-host.example/admin" + purchaseOrder.getImageUrl())
                            .into(productPicture);
                }
            }else{

                stuff = (ViewHolder) v.getTag();
                // Precondition: every item that is not a PurchaseOrder must be an
                // InformationPurchaseOrder, or this cast throws ClassCastException.
                InformationPurchaseOrder informationPurchaseOrder = (InformationPurchaseOrder)productList.get(position);
                LinearLayout header = (LinearLayout)v.findViewById(R.id.header_information);
                RelativeLayout body = (RelativeLayout)v.findViewById(R.id.body_information);
                header.setVisibility(View.GONE);
                body.setVisibility(View.VISIBLE);

                if(informationPurchaseOrder != null) {
                    TextView account = stuff.account;
                    TextView numberProducts = stuff.numberProducts;
                    TextView numberShipping = stuff.numberShipping;
                    TextView costProducts = stuff.costProducts;
                    TextView costShipping = stuff.costShipping;
                    TextView total = stuff.total;

                    // the values may arrive as the literal text "null"
                    if (informationPurchaseOrder.getSubtotal().equals("null"))
                        informationPurchaseOrder.setSubtotal("0.00");

                    // Like the subtotal above, the shipping value is overwritten in the model
                    // itself, so the list item keeps "0.00" for later binds and for any other
                    // reader of the list.
                    if (informationPurchaseOrder.getShipping().equals("null"))
                        informationPurchaseOrder.setShipping("0.00");

                    // totaln is assigned only after both values parse, so if either Double.valueOf
                    // fails, the caught exception leaves the total at 0. Example: shipping "15.50"
                    // and subtotal "100.00" give 115.5, shown as "115.5". A subtotal of "null"
                    // becomes "0.00" above, so shipping "10" alone gives 10.0.
                    double totaln = 0;
                    try {
                        double shippingTemp = Double.valueOf(informationPurchaseOrder.getShipping());
                        double ammountTemp = Double.valueOf(informationPurchaseOrder.getSubtotal());
                        totaln = shippingTemp + ammountTemp;
                    }
                    catch (Exception ex){}

                    // The subtotal and shipping shown are the possibly replaced strings, so a
                    // "null" from the model appears as 0.00.
                    account.setText(informationPurchaseOrder.getAccount() );
                    numberProducts.setText(informationPurchaseOrder.getNumProducts());
                    numberShipping.setText(informationPurchaseOrder.getSubtotal());
                    costProducts.setText(informationPurchaseOrder.getNumProducts());
                    costShipping.setText(informationPurchaseOrder.getShipping());
                    total.setText(String.valueOf(totaln));
                }
            }
        }
        return v;
    }

    static class ViewHolder {
        ImageView product_image;
        TextView description_name;
        TextView price_product;
        TextView shipping_price_product;
        TextView ammout;
        TextView seller;

        TextView account;
        TextView numberProducts;
        TextView numberShipping;
        TextView costProducts;
        TextView costShipping;
        TextView total;
    }
}
