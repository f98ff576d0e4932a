/*
 * Shows a list of shipping cities and stores the one the user picks. LoadCity posts to the UI
 * thread, where it finds the list fragment and gives it an empty CityAdapter, the
 * CityCollectionForShipping singleton and this activity as the click listener. A tap saves the
 * city's id, name, latitude and longitude as strings in the private preferences named by
 * config_access_key. It then hands the city to Utils and closes the screen.
 */
package com.ixrezo.StoresBolivia;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ixrezo.StoresBolivia.Adapters.CityAdapter;
import com.ixrezo.StoresBolivia.Collections.CityCollectionForShipping;
import com.ixrezo.StoresBolivia.Fragments.ListFragment;
import com.ixrezo.StoresBolivia.Models.City;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.ArrayList;

/**
 * Activity that shows the user a list of cities to choose from
 *
 */
public class ListCities extends Activity implements ListFragment.ItemClickListener, ListFragment.OnFinishedLoadingListener {

	/**
	 * A new adapter starting with an empty list is made on every LoadCity run.
	 */
	private CityAdapter cityAdapter;
	

	@Override
	public void onCreate(Bundle savedStateInstance) {
		super.onCreate(savedStateInstance);
		
		setContentView(R.layout.list_cities_shipping);
		// The thread only posts work to the UI thread, so the fragment is wired after onCreate
		// returns and its layout exists.
		new Thread(new LoadCity()).start();

	}

	@Override
	public void onResume() {
	
		super.onResume();
		// The shared context is filled in only when it is missing.
		if(Utils.appContext == null){
			Utils.appContext = getApplicationContext();
		}
		
	}

	@Override
	public void onFinishedLoading() {}

	@Override
	public void onClick(int position) {

		City cityToShow;
		SharedPreferences.Editor p;
		SharedPreferences prefs;
		try {
			// The position indexes the collection's list directly, so it must follow the same
			// order as the adapter. An index out of range throws and is caught below.
			cityToShow = CityCollectionForShipping.getInstance().getList().get(position);

			// A null entry triggers a reload of the list instead of a selection.
			if (cityToShow == null) {
				new Thread(new LoadCity()).start();
			} else {
				// Save the current city to the preferences
				prefs = getSharedPreferences(
						getString(R.string.config_access_key),
						Context.MODE_PRIVATE);
				p = prefs.edit();

				// String.valueOf stores the id and coordinates as text, so whoever reads them back
				// has to parse them.
				p.putString("ID_CURRENT_CITY",
						String.valueOf(cityToShow.getCityID()));
				p.putString("name",
						cityToShow.getCityName());
				p.putString("latitude",
						String.valueOf(cityToShow.getLatitude()));
				p.putString("longitude",
						String.valueOf(cityToShow.getLongitude()));
				// commit() writes synchronously, so the preferences already hold the city when
				// finish() closes this screen.
				p.commit();

				Utils.setCity(cityToShow);

				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public class LoadCity implements Runnable {

			@Override
			public void run() {

					// The fragment and adapter are touched only on the UI thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							FragmentManager fragmentManager = ListCities.this.getFragmentManager();

							if (fragmentManager != null) {

								@SuppressWarnings("unchecked")
								ListFragment<City> cityListFragment = (ListFragment<City>) fragmentManager.findFragmentById(R.id.list_fragment_cities);

								if (cityListFragment != null) {
								
										cityAdapter = new CityAdapter(
												ListCities.this, R.layout.preview_item_city,
												new ArrayList<City>());
										cityListFragment
												.initialize(
														cityAdapter,
														CityCollectionForShipping
																.getInstance(),
														ListCities.this);
										cityListFragment
												.setFinishedLoadingListener(ListCities.this);
								}

							}

						}

					});

				}
	}

}
