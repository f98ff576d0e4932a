/*
 * Shows one purchase order passed in the launching intent: the product name, price, quantity,
 * shipping and total, with an image pager that advances itself. The More and Less handlers change
 * the quantity and recompute the total. Add_to_car and removeFromCart run the cart update on a
 * background thread, and their callbacks show a confirmation dialog or reopen the order list. A
 * Timer drives the pager slideshow: LoaderImages creates it, onPause cancels it, onResume makes a
 * new one and onDestroy cancels it.
 */
package com.ixrezo.StoresBolivia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrezo.StoresBolivia.Adapters.ViewPagerDetailPurchase;
import com.ixrezo.StoresBolivia.Async.AddToCarSaver;
import com.ixrezo.StoresBolivia.Async.RemoveFromCart;
import com.ixrezo.StoresBolivia.Models.PurchaseOrder;
import com.ixrezo.StoresBolivia.Utils.Utils;
import com.ixrezo.StoresBolivia.Widget.EllipsizingTextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DetailPurchaseOrder extends FragmentActivity implements AddToCarSaver.FinishedAddToCar, RemoveFromCart.FinishedRemoveFromCart {

	/**
	 * Shared-preferences key for the stored cart item count, which is decremented after a removal.
	 */
	public static final String NUMBER_PRODUCTS = "NUMBER_PRODUCTS";
	public static final float BIG_SCALE = 1.0f;
	public static final float SMALL_SCALE = 0.7f;
	/**
	 * Static, so it is shared by every instance; onCreate overwrites it with the number of store
	 * images.
	 */
	public static int PAGES = 5;
	public static int LOOPS = 100000;
	/**
	 * Evaluated once at class initialization from the starting values, 5 * 100000 / 2 = 250000, so
	 * later changes to PAGES do not affect it.
	 */
	public static final int FIRST_PAGE = DetailPurchaseOrder.PAGES * DetailPurchaseOrder.LOOPS / 2;
	private SharedPreferences config;
	private String idMobileUser;
	private int idProduct;
	private PurchaseOrder purchaseOrder;
	private TextView price, ammount, shipping_price, total;
	private int counterProducts = 1;
	private EllipsizingTextView title;
	private ViewPager myPager;
	private Timer timer;
	/**
	 * Pager position, starting at 0; each Swaper tick moves it up by one with no upper bound.
	 */
	public int conuter = 0;
	private Dialog customDialog;

	@Override
	public void onCreate(Bundle savedStateInstance) {
		super.onCreate(savedStateInstance);
		setContentView(R.layout.preview_detail_product);

		config = getSharedPreferences(getString(R.string.config_access_key), Context.MODE_PRIVATE);
		// "-1" is used when no mobile user id has been stored.
		idMobileUser = config.getString("ID_MOBILE_USER_KEY", "-1");
		idProduct = getIntent().getExtras().getInt("idProduct");
		purchaseOrder = (PurchaseOrder) getIntent().getExtras().get(
				"purchaseObject");
		// If the image list is absent, size() throws, the exception is swallowed, and PAGES keeps
		// its previous value.
		try {
			PAGES = purchaseOrder.getUrl_images_stores().size();
		} catch (Exception e) {
		}
		price = (TextView) findViewById(R.id.txt_price);
		ammount = (TextView) findViewById(R.id.txt_ammount_detail);
		shipping_price = (TextView) findViewById(R.id.text_shipping_price);
		total = (TextView) findViewById(R.id.txt_total);

		title = (EllipsizingTextView) findViewById(R.id.txtTopBarTitle);

		title.setText(purchaseOrder.getProductName());
		price.setText(purchaseOrder.getPrice());
		ammount.setText(String.valueOf(purchaseOrder.getQuantity()));
		// The quantity arrives as a string; a non-numeric value makes Integer.valueOf throw here.
		counterProducts = Integer.valueOf(purchaseOrder.getQuantity());
		shipping_price.setText(purchaseOrder.getShippingPrice());

		// For example, price "10.5", quantity 2 and shipping "3" give 10.5 * 2 + 3 = 24.0, which
		// is shown as "24.0" because a double is concatenated.
		double totalCost = Double.valueOf(purchaseOrder.getPrice()) * counterProducts + Double.valueOf(purchaseOrder.getShippingPrice());
		total.setText(totalCost + "");

		myPager = (ViewPager) findViewById(R.id.image_slider);
		ViewPagerDetailPurchase adapter = new ViewPagerDetailPurchase(this, getSupportFragmentManager(),
				purchaseOrder);
		adapter.setScrollDurationFactor(2.0);
		myPager.setAdapter(adapter);
		myPager.setCurrentItem(conuter);
		myPager.setOffscreenPageLimit(1);

		// LoaderImages posts its work straight back to the UI thread, so the timer is created
		// there.
		new Thread(new LoaderImages()).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null)
			timer.cancel();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Utils.appContext == null)
			Utils.appContext = getApplicationContext();
		// A slideshow cancelled in onPause starts again on a new Timer.
		if (timer != null) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new Swaper(), 0, 3000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (customDialog != null)
			customDialog.dismiss();
		// A cancelled Timer cannot be scheduled again, so onResume makes a new one.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * There is no upper limit; the new count is written back to the order as a string before the
	 * total is recomputed.
	 */
	public void More(View view) {
		counterProducts++;
		ammount.setText(String.valueOf(counterProducts));
		purchaseOrder.setQuantity(String.valueOf(counterProducts));
		double totalCost = Double.valueOf(purchaseOrder.getPrice()) * counterProducts + Double.valueOf(purchaseOrder.getShippingPrice());
		total.setText(totalCost + "");
	}

	/**
	 * The quantity never drops below 1; at 1 it stays 1 and the order is left unchanged.
	 */
	public void Less(View view) {
		if (counterProducts > 1) {
			counterProducts--;
			purchaseOrder.setQuantity(String.valueOf(counterProducts));
		} else {
			counterProducts = 1;
		}
		ammount.setText(String.valueOf(counterProducts));

		double totalCost = Double.valueOf(purchaseOrder.getPrice()) * counterProducts + Double.valueOf(purchaseOrder.getShippingPrice());
		total.setText(totalCost + "");
	}

	@Override
	public void doWhenFinishedRemoveFromCart() {
		// If no count was stored, the default 0 becomes -1.
		int numberProducts = config.getInt(
				NUMBER_PRODUCTS, 0);
		--numberProducts;
		// This local variable shadows the field but opens the same preferences file.
		SharedPreferences config = getSharedPreferences(getString(R.string.config_access_key), Context.MODE_PRIVATE);
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.putInt(NUMBER_PRODUCTS,
				numberProducts);
		// commit writes synchronously before the list activity is started.
		configEditor.commit();
		// CLEAR_TOP removes the activities above an existing ListPurchaseOrder, so the list is
		// shown again after the removal.
		Intent recreateActivity = new Intent(this, ListPurchaseOrder.class);
		recreateActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(recreateActivity);
	}

	public void removeFromCart(View view) {
		// Removal uses the id from the "idProduct" extra, while adding uses the id stored in the
		// purchase order.
		RemoveFromCart removeFromCart = new RemoveFromCart(this, idMobileUser, idProduct);
		removeFromCart.setFinishedRemoveFromCart(this);
		new Thread(removeFromCart).start();
	}

	public void Add_to_car(View view) {
		// Sends the quantity currently shown, as changed by More and Less.
		AddToCarSaver addToCarSaver = new AddToCarSaver(this, idMobileUser, String.valueOf(purchaseOrder.getIdProduct()), counterProducts);
		addToCarSaver.setFinishedAddToCar(this);
		new Thread(addToCarSaver).start();
	}

	@Override
	public void doWhenAddToCar() {
		// Skips the dialog when the activity is already closing.
		if (!isFinishing()) {
			// The saver runs on a worker thread, so the view work is moved to the main thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					customDialog = new Dialog(DetailPurchaseOrder.this, R.style.CustomDialogTheme);
					customDialog.setContentView(R.layout.edit_purchase_order);
					LinearLayout ll = (LinearLayout) customDialog.findViewById(R.id.main_container);
					// An alpha of 17 out of 255 leaves the container background almost
					// transparent.
					ll.getBackground().setAlpha(17);
					TextView title = (TextView) customDialog.findViewById(R.id.lbl_message);
					title.setText(R.string.lbl_cart_edited);
					Button accept = (Button) customDialog.findViewById(R.id.button_accept);
					accept.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							customDialog.dismiss();
							// Accepting closes both the dialog and this activity.
							finish();
						}
					});
					customDialog.show();
				}
			});
		}
	}

	/**
	 * Runs on the Timer's thread and hands each page change to the UI thread.
	 */
	public class Swaper extends TimerTask {

		@Override
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					conuter++;
					myPager.setCurrentItem(conuter);

				}
			});

		}
	}

	/**
	 * Starts the slideshow only when an image list exists; the first swap runs at once and later
	 * ones follow every 3000 ms.
	 */
	public class LoaderImages implements Runnable {

		@Override
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ArrayList<String> images = purchaseOrder.getUrl_images_stores();
					if (images != null) {
						timer = new Timer();
						timer.scheduleAtFixedRate(new Swaper(), 0, 3000);
					}

				}
			});
		}
	}

}
