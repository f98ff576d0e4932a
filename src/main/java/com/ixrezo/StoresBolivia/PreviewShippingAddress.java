/*
 * Shows the shipping address a pending purchase will use and lets the user confirm the purchase.
 * onCreate reads ids from the intent and shared preferences, then starts two threads. One fetches
 * the user's temporary purchase order; the other refreshes the user's addresses and fills the
 * labels. Confirming runs BuyCart, whose callback starts AddForConfirmView, whose own callback
 * shows a confirmation dialog; closing the dialog resets the cart count and opens
 * ListPurchaseOrder. Both callbacks arrive off the UI thread, so each returns to it with
 * runOnUiThread before touching views.
 */
package com.ixrezo.StoresBolivia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrezo.StoresBolivia.Async.AddForConfirmView;
import com.ixrezo.StoresBolivia.Async.BuyCart;
import com.ixrezo.StoresBolivia.Collections.PurchaseOrderCollection;
import com.ixrezo.StoresBolivia.Collections.Shipping_address_collection;
import com.ixrezo.StoresBolivia.Models.ShippingAddress;
import com.ixrezo.StoresBolivia.Utils.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;

public class PreviewShippingAddress extends Activity implements
		BuyCart.FinishedAddToCar, AddForConfirmView.Get_for_confirm_view {
	public static final String NUMBER_PRODUCTS = "NUMBER_PRODUCTS";
	private static final String PURCHASE_ORDER_JSON_URL = "/JsShoppingCart2/temporalPurchaseOrder/";
	private boolean first; // set after the first resume so later resumes reload the address

	/**
	 * LoadDetailPurchaseOrder overwrites the purchase-order strings. idShipping tracks the address
	 * on screen and is what ShowDetailShipping sends. idShippingAddress is the preference value
	 * that BuyCart receives.
	 */
	private String idPurchase = "", date = "", idMobileUser, email = "",
			numProducts = "", numStores = "", subtotal = "", currency = "",
			idShipping, idShippingCity = "", idShippingAddress;
	private SharedPreferences config;
	// Views
	private TextView shipping_address, street_address, number_address,
			additional_indications, phone_address, city, zone_address;
	/**
	 * shippingAddress comes from the refreshed collection, while shippingAddress1 and
	 * shippingAddress2 come from Utils.getShippingAddress in onResume and LoadFeature.
	 */
	private ShippingAddress shippingAddress, shippingAddress1, shippingAddress2;
	private Dialog customDialog;

	@Override
	public void onCreate(Bundle savedStateInstance) {
		super.onCreate(savedStateInstance);
		setContentView(R.layout.preview_shipping_address);
		try {
			shipping_address = (TextView) findViewById(R.id.lbl_home);
			street_address = (TextView) findViewById(R.id.lbl_name_address);
			number_address = (TextView) findViewById(R.id.lbl_number);
			zone_address = (TextView) findViewById(R.id.lbl_zone);
			phone_address = (TextView) findViewById(R.id.lbl_phone);
			city = (TextView) findViewById(R.id.lbl_city);

			// If the intent has no extras this throws inside the try, and neither loader thread is
			// started.
			idPurchase = getIntent().getExtras().getString("idPurchase", "-1");
			idShipping = getIntent().getExtras().getString("idShipping", "-1");
			config = getSharedPreferences(getString(R.string.config_access_key),
					MODE_PRIVATE);
			// "-1" is the default when no address id has been stored.
			idShippingAddress = config.getString("ID_SHIPPING_ADDRESS", "-1");// currentShipping
																				// ID
			config = getSharedPreferences(getString(R.string.config_access_key),
					MODE_PRIVATE);
			idMobileUser = config.getString("ID_MOBILE_USER_KEY", "-1");

			// Both loaders run at the same time and post their own UI updates.
			// LoadDetailPurchaseOrder may replace idPurchase and idMobileUser with values from the
			// server.
			new Thread(new LoadDetailPurchaseOrder()).start();

			new Thread(new LoadFeature()).start();

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * idShipping must hold a decimal integer here, or Integer.valueOf throws before the edit
	 * screen opens.
	 */
	public void ShowDetailShipping(final View view) {
		Intent intent = new Intent(this, Detail_shipping_address.class);
		intent.putExtra("edit", true);
		intent.putExtra("idShippingAddress", Integer.valueOf(idShipping));
		startActivity(intent);

	}

	public void onResume() {
		super.onResume();
		// Re-read on every resume, so a value stored while this screen was hidden is what
		// purchaseOrder sends.
		idShippingAddress = config.getString("ID_SHIPPING_ADDRESS", "-1");
		if (Utils.appContext == null)
			Utils.appContext = getApplicationContext();
		// The first resume after onCreate only sets the flag, because LoadFeature fills the labels
		// then. Later resumes refill them from Utils, and finish the screen if Utils has no
		// address.
		if (first) {

			try {
				shippingAddress1 = Utils.getShippingAddress();
				if (shippingAddress1 != null) {
					idShipping = String.valueOf(shippingAddress1.getIdShippingAddress());
					shipping_address.setText(shippingAddress1.getName());
					street_address.setText(shippingAddress1.getAddress());
					number_address.setText(shippingAddress1.getNumber() + "");
					zone_address.setText(shippingAddress1.getZone());
					city.setText(shippingAddress1.getCity());
					phone_address.setText(shippingAddress1.getPhone() + "");
				} else {
					finish();
				}
			} catch (Exception e) {

			}
		} else {
			first = true;
		}
	}

	/**
	 * Opens the address list; when the user comes back, onResume refills the labels.
	 */
	public void showListShipping(final View view) {
		Utils.setEnterConfiguration(false);
		final Intent intent = new Intent(this, ListShippingAddress.class);
		Utils.setEnableButton(true);
		startActivity(intent);
	}

	@Override
	public void doWhenAddToCar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences config = getSharedPreferences(
						getString(R.string.config_access_key), MODE_PRIVATE);
				String idCity = config.getString("ID_CURRENT_CITY", "-1");
				final AddForConfirmView async = new AddForConfirmView(
						idMobileUser, Integer.valueOf(idCity));
				async.setListener(PreviewShippingAddress.this);
				new Thread(async).start();
			}
		});

	}
	@Override
	public void onPause() {
		super.onPause();
		// The dialog is dismissed on pause so its window does not outlive the visible activity;
		// doWhenLoadForConfirm creates a new one each time.
		if (customDialog != null) {
			customDialog.dismiss();
		}
	}
	@Override
	public void doWhenLoadForConfirm(final String imagePath) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				customDialog = new Dialog(PreviewShippingAddress.this,
						R.style.CustomDialogTheme);
				customDialog.setContentView(R.layout.preview_add_confirmation);

				LinearLayout ll = (LinearLayout) customDialog
						.findViewById(R.id.main_container);
				ll.getBackground().setAlpha(17);

				Button button = (Button) customDialog
						.findViewById(R.id.closer_add);
				ImageView imageView = (ImageView) customDialog
						.findViewById(R.id.image_add_confirm_view);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						SharedPreferences config = getSharedPreferences(
								getString(R.string.config_access_key), MODE_PRIVATE);
						SharedPreferences.Editor edit = config.edit();
						// The bought flag and a zero NUMBER_PRODUCTS count are stored before the
						// order collection is cleared; commit writes synchronously.
						Utils.setBougthCart(true);
						edit.putInt(NUMBER_PRODUCTS, 0);
						edit.commit();
						customDialog.dismiss();

						PurchaseOrderCollection.getInstance().destroyObjects();
						final Intent intent = new Intent(
								PreviewShippingAddress.this,
								ListPurchaseOrder.class);
						// CLEAR_TOP removes any activities above an existing ListPurchaseOrder in
						// the task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						PreviewShippingAddress.this.startActivity(intent);

					}

				});
				// An empty path falls back to the bundled home drawable instead of a remote image.
				if (!imagePath.equals("")) {
					Picasso.with(PreviewShippingAddress.this)
							.load("http://www.storefront.example/admin"
									+ imagePath)
							.into(imageView, new Callback() {
								@Override
								public void onSuccess() {
									customDialog.show();
								}

								@Override
								public void onError() {
									customDialog.show();
								}
							});
				} else {
					Picasso.with(PreviewShippingAddress.this)
							.load(R.drawable.ic_home)
							.into(imageView, new Callback() {
								@Override
								public void onSuccess() {
									customDialog.show();
								}

								@Override
								public void onError() {
									customDialog.show();
								}
							});
				}

			}
		});

	}

	/**
	 * Sends the preference id idShippingAddress, not the displayed idShipping. The preference
	 * default "-1" becomes address -1.
	 */
	public void purchaseOrder(View view) {
		BuyCart async = new BuyCart(this, String.valueOf(idPurchase),
				Integer.valueOf(idShippingAddress));
		async.setFinishedAddToCar(this);
		new Thread(async).start();
	}

	/**
	 * The network refresh runs on this worker thread. The permissive StrictMode policy applies to
	 * this thread only.
	 */
	public class LoadFeature implements Runnable {
		@Override
		public void run() {
			try {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
				SharedPreferences config = getSharedPreferences(
						getString(R.string.config_access_key), MODE_PRIVATE);
				String idMobileUser = config.getString(
						"ID_MOBILE_USER_KEY", "-1");
				Shipping_address_collection.getInstance().setIdMobileUser(
						idMobileUser);
				// If the refresh throws, the error is printed and the UI step below still runs
				// with whatever the collection already holds.
				Shipping_address_collection.getInstance().refreshInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						shippingAddress2 = Utils.getShippingAddress();
						// Fallback order: first the address in the refreshed collection that
						// matches the preference id, then Utils' address, otherwise the user is
						// sent to the address list.
						idShipping = idShippingAddress;
						shippingAddress = Shipping_address_collection
								.getInstance().getShippingAddress(
										Integer.valueOf(idShippingAddress));
						if (shippingAddress != null) {
							idShipping = String.valueOf(shippingAddress
									.getIdShippingAddress());
							shipping_address.setText(shippingAddress.getName());
							street_address.setText(shippingAddress.getAddress());
							number_address.setText(shippingAddress.getNumber()
									+ "");
							phone_address.setText(shippingAddress.getPhone()
									+ "");
							city.setText(shippingAddress.getCity());
							zone_address.setText(shippingAddress.getZone());
							try {
								additional_indications.setText(shippingAddress
										.getAditional());
							} catch (Exception e) {

							}
							// Returning here skips the second additional-indications step below.
							return;
						} else {
							if (shippingAddress2 != null) {
								idShipping = String.valueOf(shippingAddress2
										.getIdShippingAddress());
								shipping_address.setText(shippingAddress2
										.getName());
								street_address.setText(shippingAddress2
										.getAddress());
								number_address.setText(shippingAddress2
										.getNumber() + "");
								phone_address.setText(shippingAddress2
										.getPhone() + "");
								city.setText(shippingAddress2.getCity());
								zone_address.setText(shippingAddress2.getZone());
							} else {
								// With no address from either source, the user must pick one; this
								// screen stays on the back stack underneath.
								Utils.setEnterConfiguration(false);
								final Intent intent = new Intent(
										PreviewShippingAddress.this,
										ListShippingAddress.class);
								PreviewShippingAddress.this.startActivity(intent);

								return;
							}
						}

						try {
							additional_indications.setText(shippingAddress2
									.getAditional());
						} catch (Exception e) {

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Fetches on its worker thread and parses on the UI thread. Each element of the response is an
	 * array whose first object holds the order fields. Every pass overwrites the fields, so with
	 * three orders the third one's values remain. A JSONException stops the loop and keeps the
	 * values already read, and a null response leaves the defaults.
	 */
	public class LoadDetailPurchaseOrder implements Runnable {
		@Override
		public void run() {
			// The URL ends with the idMobileUser read from preferences in onCreate before this
			// thread started.
			String url = "http://www.storefront.example/admin"
					+ PURCHASE_ORDER_JSON_URL
					+ idMobileUser;
			final JSONArray purchaseOrderListJSON = Utils.fetchJSONArrayFromWS(url);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (purchaseOrderListJSON != null) {
						try {
							for (int i = 0; i < purchaseOrderListJSON.length(); i++) {
								JSONArray purchaseOrderJSON = purchaseOrderListJSON.getJSONArray(i);
								// optString yields an empty string for a missing key, so absent
								// fields blank the previous value instead of throwing.
								idPurchase = purchaseOrderJSON.getJSONObject(0)
										.optString("o__idPurchaseOrder");

								date = purchaseOrderJSON.getJSONObject(0).optString(
										"o__date");
								idMobileUser = purchaseOrderJSON.getJSONObject(0).optString(
										"o__idMobileUser");
								email = purchaseOrderJSON.getJSONObject(0).optString("o__email");
								numProducts = purchaseOrderJSON.getJSONObject(0).optString(
										"o__numProducts");
								numStores = purchaseOrderJSON.getJSONObject(0).optString(
										"numStores");
								subtotal = purchaseOrderJSON.getJSONObject(0).optString(
										"subtotal");
								currency = purchaseOrderJSON.getJSONObject(0).optString(
										"o__currency");
								idShippingCity = purchaseOrderJSON.getJSONObject(0).optString(
										"o__idShippingCity");

							}
						} catch (JSONException e) {

						}
					}

				}
			});
		}
	}
}
