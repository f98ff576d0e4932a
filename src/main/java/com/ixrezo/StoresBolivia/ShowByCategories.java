/*
 * Lists the categories for the user's current city. The city id from preferences is given to the
 * CategoriesCollection singleton, and this activity registers as its load listener. The list
 * fragment is then bound to an adapter and to that collection. Tapping a row opens ListStores with
 * that item's store id and name, and the search button opens ListFinderByCategory.
 */
package com.ixrezo.StoresBolivia;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixrezo.StoresBolivia.Adapters.CategoryAdapter;
import com.ixrezo.StoresBolivia.Collections.CategoriesCollection;
import com.ixrezo.StoresBolivia.Fragments.ListFragment;
import com.ixrezo.StoresBolivia.Models.ItemStore;

import java.util.ArrayList;

public class ShowByCategories extends Activity implements ListFragment.ItemClickListener,
		CategoriesCollection.FinishedLoadCategories {
	private ListFragment<ItemStore> itemListFragment;
	private SharedPreferences config;
	private String currentCityID;

	@Override
	public void onCreate(Bundle savedStateInstance) {
		super.onCreate(savedStateInstance);
		setContentView(R.layout.show_by_category);
		config = getSharedPreferences(getString(R.string.config_access_key), MODE_PRIVATE);
		currentCityID = config.getString("ID_CURRENT_CITY", "-1");
		// The listener and city are set on the shared collection before LoadCategories binds the
		// fragment to it.
		CategoriesCollection.getInstance().setFinishedLoadCategories(this);
		CategoriesCollection.getInstance().setCity(currentCityID);
		final Button searchButton = (Button) findViewById(R.id.button_search);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(ShowByCategories.this,
						ListFinderByCategory.class);
				ShowByCategories.this.startActivity(intent);
				ShowByCategories.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		// The worker thread only posts back to the UI thread, so the fragment is bound in a later
		// UI message, not inside onCreate.
		new Thread(new LoadCategories()).start();
	}

	public class LoadCategories implements Runnable {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					FragmentManager fragmentManager = getFragmentManager();
					if (fragmentManager != null) {
						itemListFragment = (ListFragment<ItemStore>) fragmentManager
								.findFragmentById(R.id.list_categories);
						if (itemListFragment != null) {
							// The adapter starts empty; the rows come from the collection passed
							// to initialize.
							CategoryAdapter itemAdapter = new CategoryAdapter(ShowByCategories.this,
									R.layout.preview_item_tab_generic,
									new ArrayList<ItemStore>());
							itemListFragment.initialize(itemAdapter,
									CategoriesCollection.getInstance(), ShowByCategories.this);
						}
					}
				}
			});
		}
	}
	@Override
	public void onClick(int position) {
		ItemStore category = CategoriesCollection.getInstance().getList().get(position);
		if (category != null) {
			final Intent intent = new Intent(ShowByCategories.this,
					ListStores.class);
			intent.putExtra("idStore", category.getIdStore());
			intent.putExtra("nameStore", category.getNameStore());
			ShowByCategories.this.startActivity(intent);
			ShowByCategories.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	@Override
	public void FinishedLoad() {
		
	}
}
