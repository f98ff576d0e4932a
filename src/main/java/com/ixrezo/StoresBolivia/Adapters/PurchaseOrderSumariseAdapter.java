/*
 * Renders an order summary as a mixed list of ObjectPurchase items on one row layout. The layout
 * contains a header section for a single ordered product and a body section for the order's
 * totals. Each PurchaseOrder shows the header, a status icon chosen from its status code and a
 * Picasso image fitted and center-cropped into its view. Every other item is cast to
 * PurchaseOrderStatusItem and shows the body with account, date, counts and a computed total. All
 * child views of both sections are found once per inflated row and kept in a ViewHolder tag, which
 * each bind reads back for the current position.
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

import com.ixrezo.StoresBolivia.Models.ObjectPurchase;
import com.ixrezo.StoresBolivia.Models.PurchaseOrder;
import com.ixrezo.StoresBolivia.Models.PurchaseOrderStatusItem;
import com.ixrezo.StoresBolivia.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PurchaseOrderSumariseAdapter extends ArrayAdapter<ObjectPurchase> {

    private Activity context;
    private ArrayList<ObjectPurchase> productList;

    public PurchaseOrderSumariseAdapter(Activity context, int resource, ArrayList<ObjectPurchase> objects) {
        super(context, resource, objects);
        this.context = context;
        this.productList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder stuff;
        // Both sections are cached in one holder because a recycled row can next be bound to
        // either item type.
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.preview_item_sumarise, null);

            // These two lookups are not stored; the bind steps look header and body up again on
            // each call.
            LinearLayout header = (LinearLayout)v.findViewById(R.id.header_information);
            RelativeLayout body = (RelativeLayout)v.findViewById(R.id.body_information);

            stuff = new ViewHolder();
            stuff.status = (ImageView) v.findViewById(R.id.image_status);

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
            stuff.date = (TextView)v.findViewById(R.id.txt_date);
            stuff.stores = (TextView)v.findViewById(R.id.txt_stores);
            v.setTag(stuff);
        }

        if (productList != null){
            ObjectPurchase object = productList.get(position);
            if(object instanceof PurchaseOrder){

                // This is the same element as object, cast after the instanceof test has confirmed
                // its type.
                PurchaseOrder purchaseOrder = (PurchaseOrder) productList.get(position);

                LinearLayout header = (LinearLayout)v.findViewById(R.id.header_information);
                RelativeLayout body = (RelativeLayout)v.findViewById(R.id.body_information);

                // Visibility is reset on each bind because a recycled row may still show the other
                // section.
                header.setVisibility(View.VISIBLE);
                body.setVisibility(View.GONE);

                if (purchaseOrder != null) {
                    // Read from the tag because the creation branch above is skipped for a
                    // recycled row.
                    stuff = (ViewHolder) v.getTag();
                    ImageView productPicture = stuff.product_image;
                    TextView productName = stuff.description_name;
                    TextView productPrice = stuff.price_product;
                    ImageView productPictureStatus = stuff.status;
                    TextView shippingPrice = stuff.shipping_price_product;
                    TextView ammount = stuff.ammout;
                    TextView seller = stuff.seller;

                    productName.setText(purchaseOrder.getProductName());
                    productPrice.setText("Bs " + purchaseOrder.getPrice());
                    ammount.setText(purchaseOrder.getQuantity());
                    seller.setText(purchaseOrder.getStoreName());

                    // Prefixed with "+", so a shipping price of 8.00 is shown as +8.00.
                    shippingPrice.setText("+" + purchaseOrder.getShippingPrice());

                    // status icon by order status code
                    switch (Integer.valueOf(purchaseOrder.getOrderStatus())){
                        // Only codes 1, 3, 4 and 5 have an icon. Any other code clears the image, so
                        // a recycled row does not keep the previous row's icon.
                        case 1:
                            productPictureStatus.setImageResource(R.drawable.pending);
                            break;
                        case 3:
                            productPictureStatus.setImageResource(R.drawable.in_come);
                            break;
                        case 4:
                            productPictureStatus.setImageResource(R.drawable.delivered);
                            break;
                        case 5:
                            productPictureStatus.setImageResource(R.drawable.canceled);
                            break;
                        default:
                            productPictureStatus.setImageDrawable(null);
                    }
                    // fit() sizes the request to the target ImageView's measured size, and
                    // centerCrop() fills that area while keeping the aspect ratio, so an image of
                    // any size fills the row's image area.
                    Picasso
                            .with(context)
                            .load("http://www.catalog-host.example/admin" + purchaseOrder.getImageUrl())
                            .fit()
                            .centerCrop()
                            .into(productPicture);
                }
            }else{

                stuff = (ViewHolder) v.getTag();
                // Precondition: every item that is not a PurchaseOrder must be a
                // PurchaseOrderStatusItem, or this cast throws ClassCastException.
                PurchaseOrderStatusItem informationPurchaseOrder = (PurchaseOrderStatusItem)productList.get(position);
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
                    TextView datePurchase = stuff.date;
                    TextView total = stuff.total;
                    TextView stores = stuff.stores;

                    // A literal "null" price is replaced in the model itself, so the item keeps
                    // "0.00" for later binds.
                    if (informationPurchaseOrder.getPrice().equals("null"))
                        informationPurchaseOrder.setPrice("0.00");

                    // The price must be numeric at this point, because Double.valueOf throws
                    // NumberFormatException otherwise. Example: price "120.00" and a shipping
                    // subtotal of 30 give totaln 150.0, shown as "150.0".
                    double priceTemp = Double.valueOf(informationPurchaseOrder.getPrice());
                    double totaln = priceTemp + informationPurchaseOrder.getSubTotalShipping();

                    account.setText(informationPurchaseOrder.getEmail() );
                    numberProducts.setText(informationPurchaseOrder.getNumberProducts());
                    numberShipping.setText(informationPurchaseOrder.getPrice());
                    datePurchase.setText(informationPurchaseOrder.getDatePurchase());
                    costProducts.setText(informationPurchaseOrder.getNumberProducts());
                    // The shipping subtotal is numeric rather than text, so it is converted with
                    // String.valueOf before display.
                    costShipping.setText(String.valueOf(informationPurchaseOrder.getSubTotalShipping()));
                    stores.setText(informationPurchaseOrder.getNumberStores());
                    total.setText(String.valueOf(totaln));

                }
            }
        }
        return v;
    }

    static class ViewHolder {

        ImageView product_image;
        ImageView status;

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
        TextView date;
        TextView stores;
    }
}
