/*
 * Entry screen offering sign-in and account creation over a background picture. onCreate checks
 * the stored IS_LOGGED_IN_KEY flag. When it is set, onCreate starts CategoriesActivity in a fresh
 * task and calls Utils.setLoginWithFacebook(true). The picture is then loaded with Picasso in
 * either case. The two buttons lead to CreateAccount and LoginActivity through the public View
 * handlers.
 */
package com.ixrezo.StoresBolivia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixrezo.StoresBolivia.Utils.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class SignAndCreateAccount extends Activity {
    private ImageView imageView;
    private ImageView startImage;
    private Button sign;
    private Button createAccount;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_account_and_signin);
        imageView = (ImageView) findViewById(R.id.lbl_watter);
        startImage = (ImageView)findViewById(R.id.container_login);
        sign = (Button)findViewById(R.id.sign_account);
        createAccount = (Button)findViewById(R.id.create_accound);
        SharedPreferences config = getSharedPreferences(getString(R.string.config_access_key), Context.MODE_PRIVATE);
        boolean isLoggin = config.getBoolean("IS_LOGGED_IN_KEY", false);
        // The flag defaults to false, so a device with no stored value stays on this screen.
        if(isLoggin){
            startCitySelectActivity();
            Utils.setLoginWithFacebook(true);
        }
        // A value from Utils.generateNumber() is appended as a query string to the picture URL.
        // Both callbacks are empty, so a failed load leaves the view as laid out.
        Picasso.with(this).load("http://www.catalog-host.example/admin/img/loginImgAndroid.jpg?"+Utils.generateNumber()).fit().centerCrop().into(startImage, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

            }
        });
    }

    private void startCitySelectActivity(){
        Intent intent = new Intent(this,CategoriesActivity.class);
        // NEW_TASK combined with CLEAR_TASK clears the current task first, so Back from
        // CategoriesActivity does not return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(Utils.appContext == null)
            Utils.appContext = getApplicationContext();
    }

    /**
     * Public and taking a single View, the form a layout's android:onClick attribute calls.
     */
    public void createAccount(View view){
        Intent intent = new Intent(this, CreateAccount.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void startSession(View view){
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
