/*
 * Shows the signed-in user's shipping addresses in a list fragment, and a tap either opens an
 * address for editing or picks it as the current shipping address and closes the screen. onCreate
 * gives the shared Shipping_address_collection singleton the user id from shared preferences and
 * this activity as its load callback. A background thread then posts the fragment setup to the UI
 * thread. The first flag makes onResume refresh the list only on later resumes, once the fragment
 * has been set up.
 */
package com.ixrezo.StoresBolivia;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixrezo.StoresBolivia.Adapters.Shipping_address_adapter;
import com.ixrezo.StoresBolivia.Collections.Shipping_address_collection;
import com.ixrezo.StoresBolivia.Fragments.ListFragment;
import com.ixrezo.StoresBolivia.Models.ShippingAddress;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.ArrayList;

public class ListShippingAddress extends Activity implements ListFragment.ItemClickListener ,Shipping_address_collection.LoadShippingAddress{

    ListFragment<ShippingAddress> shippingListFragment;
    /**
     * Stays false until the first onResume, so the resume right after onCreate does not refresh a
     * fragment whose setup may still be queued on the UI thread.
     */
    private boolean first=false;
    @Override
    public void onCreate(Bundle savedStateInstance){
        super.onCreate(savedStateInstance);
        setContentView(R.layout.list_shipping_address);
        SharedPreferences config=getSharedPreferences(getString(R.string.config_access_key), MODE_PRIVATE);
        // When no id is stored this falls back to "-1", which is handed to the collection
        // unchanged.
        String idMobileUser=config.getString("ID_MOBILE_USER_KEY", "-1");
        Shipping_address_collection.getInstance().setIdMobileUser(idMobileUser);
        Shipping_address_collection.getInstance().setLoadShippingAddress(this);
        if(Utils.getEnableButton()){
            RelativeLayout table=(RelativeLayout)findViewById(R.id.lbl_message_header);
            table.setVisibility(View.VISIBLE);
        }else{
            RelativeLayout table=(RelativeLayout)findViewById(R.id.lbl_message_header);
            table.setVisibility(View.GONE);

        }


        new Thread(new LoadShippingAddress()).start();
    }
    @Override
    public void onResume(){
        super.onResume();

        if(Utils.appContext==null)Utils.appContext=getApplicationContext();
        if(first){
            // Reloads the rows when the user comes back from another screen, such as the detail
            // screen after an address was added or edited.
            shippingListFragment.refresh();
        }
        first=true;

    }

    @Override
    public void doWhenFinishedLoadAddress() {
    }
    /**
     * Opens the detail screen in create mode, with both edit and fromCart false.
     */
    public void AddNewAddress(){
        Intent i=new Intent(this,Detail_shipping_address.class);
        i.putExtra("edit",false);
        i.putExtra("fromCart", false);
        startActivity(i);
    }
    @Override
    public void onClick(int position) {
        Object address= Shipping_address_collection.getInstance().getList().get(position);
        ShippingAddress model=null;
        // A null entry at this position starts the fragment setup again instead of navigating.
        if( address== null) {
            new Thread(new LoadShippingAddress()).start();
        } else {
            model=(ShippingAddress)address;
            // A global mode switch: true opens the tapped address for editing by its id, and false
            // treats the tap as choosing that address.
            if(Utils.getEnterConfiguration()){
                Intent i=new Intent(this,Detail_shipping_address.class);

                i.putExtra("idShippingAddress", model.getIdShippingAddress());
                i.putExtra("edit",true);
                startActivity(i);
            }else {
                // The chosen address is kept in Utils and its id is saved as a string under
                // ID_SHIPPING_ADDRESS. commit writes synchronously, so the value is stored before
                // finish returns to the previous screen.
                Utils.setShippingAddress(model);
                SharedPreferences config = getSharedPreferences(getString(R.string.config_access_key),MODE_PRIVATE);
               SharedPreferences.Editor edit = config.edit();
                edit.putString("ID_SHIPPING_ADDRESS", String.valueOf(model.getIdShippingAddress()));
                edit.commit();
                finish();
            }
        }
    }
    public class LoadShippingAddress implements Runnable {

        @Override
        public void run() {
            // The fragment lookup and initialize run on the UI thread, and the spawned thread only
            // posts this work. The adapter starts with an empty list and is handed to the fragment
            // together with the collection.
            runOnUiThread(new Runnable() {
                public void run() {
                    FragmentManager manager=getFragmentManager();
                    if( manager!=null) {
                        shippingListFragment =
                                (ListFragment<ShippingAddress>)manager.findFragmentById(R.id.list_shipping_address);
                        if( shippingListFragment!=null) {
                            Shipping_address_adapter shippingAddressAdapter=new Shipping_address_adapter(ListShippingAddress.this,
                                    R.layout.preview_item_shipping_address, new ArrayList<ShippingAddress>());
                            shippingListFragment.initialize(shippingAddressAdapter, Shipping_address_collection.getInstance(), ListShippingAddress.this);
                        }
                    }
                }
            });

        }
    }
}
