/*
 * Shows each ShippingAddress as a row with its name, street, number, zone, city, phone and a
 * preferred marker, plus two buttons. The first button is shown only when Utils reports it
 * enabled. It selects the address: it hands the address to Utils, saves its id in shared
 * preferences and closes the hosting ListShippingAddress activity. The second button opens
 * Detail_shipping_address in edit mode for the same id. Rows are recycled but keep no view holder,
 * so every bind looks each child view up again.
 */
package com.ixrezo.StoresBolivia.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrezo.StoresBolivia.Detail_shipping_address;
import com.ixrezo.StoresBolivia.ListShippingAddress;
import com.ixrezo.StoresBolivia.Models.ShippingAddress;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.ArrayList;

public class Shipping_address_adapter extends ArrayAdapter<ShippingAddress> {

    private ArrayList<ShippingAddress> address_list;

    public Shipping_address_adapter(Context context, int resource, ArrayList<ShippingAddress> objects) {
        super(context, resource, objects);
        this.address_list = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.preview_item_shipping_address, null);
        }

        if (address_list != null) {

            final ShippingAddress shipping_address = address_list.get(position);

            if (shipping_address != null) {

                TextView name_address  = (TextView)v.findViewById(R.id.lbl_home);
                name_address.setText(shipping_address.getName());

                TextView lbl_name_address  = (TextView)v.findViewById(R.id.lbl_name_address);
                lbl_name_address.setText(shipping_address.getAddress());

                TextView lbl_number = (TextView)v.findViewById(R.id.lbl_number);
                // Appending "" makes the value a String, so setText shows it as text.
                lbl_number.setText(shipping_address.getNumber()+"");

                TextView lbl_zone = (TextView)v.findViewById(R.id.lbl_zone);
                lbl_zone.setText(shipping_address.getZone());

                TextView lbl_city = (TextView)v.findViewById(R.id.lbl_city);
                lbl_city.setText(shipping_address.getCity());

                TextView lbl_phone = (TextView)v.findViewById(R.id.lbl_phone);
                lbl_phone.setText(shipping_address.getPhone()+"");

                ImageView preferred_image = (ImageView)v.findViewById(R.id.lbl_favorite_shipping_address);

                // Only a preferred value of exactly 1 shows the marker; any other value hides it
                // with GONE, which also frees its space in the row.
                if(shipping_address.getPreferred() == 1){
                    preferred_image.setVisibility(View.VISIBLE);
                }else{
                    preferred_image.setVisibility(View.GONE);
                }

                ImageButton button_my_cart_button = (ImageButton)v.findViewById(R.id.button_buy_cart);
                // Each branch sets both the enabled state and the visibility, so a recycled row
                // does not keep the other state.
                if(Utils.getEnableButton()) {
                    button_my_cart_button.setEnabled(true);
                    button_my_cart_button.setVisibility(View.VISIBLE);
                }else{
                    button_my_cart_button.setEnabled(false);
                    button_my_cart_button.setVisibility(View.GONE);
                }

                // A new listener is attached on each bind and replaces the previous one, so it
                // captures the address bound in that call.
                button_my_cart_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Utils.setShippingAddress(shipping_address);

                        SharedPreferences configOptions = getContext().getSharedPreferences(getContext().getString(R.string.config_access_key), Context.MODE_PRIVATE);
                        SharedPreferences.Editor configEditor = configOptions.edit();

                        // The id is saved as a String under the ID_SHIPPING_ADDRESS key of the
                        // preferences file named by config_access_key.
                        String shippingAddressId = String.valueOf(shipping_address.getIdShippingAddress());
                        configEditor.putString("ID_SHIPPING_ADDRESS", shippingAddressId);
                        // commit() writes synchronously, so the id is saved before the next line
                        // ends the activity; that cast requires the adapter's context to be a
                        // ListShippingAddress, or it throws ClassCastException.
                        configEditor.commit();
                        ((ListShippingAddress)getContext()).finish();
                    }
                });

                ImageButton button_row = (ImageButton)v.findViewById(R.id.button_row);
                button_row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getContext(), Detail_shipping_address.class);
                        intent.putExtra("idShippingAddress", shipping_address.getIdShippingAddress());
                        intent.putExtra("edit", true);
                        getContext().startActivity(intent);
                    }
                });

            }
        }
        return v;
    }
}
