/*
 * Fills one order-history row per PurchaseOrderStatusItem with its code, price, date, product
 * count and store count. getView inflates the row layout only when no recycled view is supplied
 * and caches the five text views in a ViewHolder tag. On every call it reads the holder back to
 * write the current item's values. A position holding a null item leaves the row as it was last
 * bound or as it was inflated.
 */
package com.ixrezo.StoresBolivia.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrezo.StoresBolivia.Models.PurchaseOrderStatusItem;
import com.ixrezo.StoresBolivia.R;

import java.util.ArrayList;

public class PurchaseOrderStatus extends ArrayAdapter<PurchaseOrderStatusItem>{

    private Activity context;
    private ArrayList<PurchaseOrderStatusItem> orderList;

    public PurchaseOrderStatus(Activity context, int resource, ArrayList<PurchaseOrderStatusItem> objects) {
        super(context, resource, objects);
        this.context = context;
        this.orderList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder stuff;
        // Views are looked up only here, once per inflated row; recycled rows reuse the cached
        // holder.
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.preview_item_my_order, null);

            stuff = new ViewHolder();
            stuff.code= (TextView)v.findViewById(R.id.lbl_code);
            stuff.price= (TextView)v.findViewById(R.id.lbl_price);
            stuff.date= (TextView)v.findViewById(R.id.lbl_date);
            stuff.numberProducts = (TextView)v.findViewById(R.id.txt_ammount_shopping);
            stuff.numberStores = (TextView)v.findViewById(R.id.txt_ammount_products);
            v.setTag(stuff);
        }

        if (orderList != null){
            PurchaseOrderStatusItem order = orderList.get(position);
                if (order != null) {
                    // Taken from the tag rather than from the branch above, because that branch
                    // does not run for a recycled convertView.
                    stuff = (ViewHolder) v.getTag();
                    TextView code = stuff.code;
                    TextView price = stuff.price;
                    TextView date = stuff.date;
                    TextView numberProducts = stuff.numberProducts;
                    TextView numberStores = stuff.numberStores;

                    code.setText(order.getCodePurchase());
                    // The price is prefixed with "Bs ", so a price of 45.00 shows as "Bs 45.00".
                    price.setText("Bs "+order.getPrice());
                    date.setText(order.getDatePurchase());
                    numberProducts.setText(order.getNumberProducts());
                    numberStores.setText(order.getNumberStores());
                }
        }
        return v;
    }

    static class ViewHolder {
        TextView code;
        TextView price;
        TextView date;
        TextView numberProducts;
        TextView numberStores;
    }
}
