/*
 * Shows Order items as rows with the order code, price and date. getView inflates a row only when
 * no recycled view is passed in. It then looks up each label and fills it from the Order at that
 * position.
 */
package com.ixrezo.StoresBolivia.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrezo.StoresBolivia.Models.Order;
import com.ixrezo.StoresBolivia.R;

import java.util.ArrayList;

public class MyOrderAdapter extends ArrayAdapter<Order>{
    private ArrayList<Order> order_list;

    public MyOrderAdapter(Context context, int resource, ArrayList<Order> objects) {
        super(context, resource, objects);
        this.order_list = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.preview_item_my_order, null);
        }
        if (order_list != null) {
            Order order = order_list.get(position);
            if (order != null) {
                // No holder is cached, so every bind repeats the findViewById lookups for all
                // three labels.
                TextView code = (TextView) v.findViewById(R.id.lbl_code);
                code.setText(order.getCode());

                TextView lbl_price = (TextView) v.findViewById(R.id.lbl_price);
                // The price is turned into text, so a price whose string form is 150.5 shows as
                // "Bs: 150.5".
                lbl_price.setText("Bs: "+String.valueOf(order.getPrice()));

                TextView lbl_date = (TextView) v.findViewById(R.id.lbl_date);
                lbl_date.setText(order.getDate());
            }
        }
        return v;
    }
}
