/*
 * Lists the product categories of one store. The Store object arrives in the "idStore" extra, and
 * its id is set on the ProductsCategoriesCollection singleton. The list fragment is then bound to
 * an adapter and that collection. Tapping a row opens ListProducts with the category id under
 * "idProduct" and the store id.
 */
package com.ixrezo.StoresBolivia;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.ixrezo.StoresBolivia.Adapters.ProductCategorieAdapter;
import com.ixrezo.StoresBolivia.Collections.ProductsCategoriesCollection;
import com.ixrezo.StoresBolivia.Fragments.ListFragment;
import com.ixrezo.StoresBolivia.Models.ProductCategory;
import com.ixrezo.StoresBolivia.Models.Store;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.ArrayList;

public class ShowCategories extends Activity implements
		ListFragment.ItemClickListener {
	private ListFragment<ProductCategory> itemListFragment;
	private Store store;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_list_tab);
		final Bundle bundle = getIntent().getExtras();
		// Extras must be present and "idStore" must hold a Store; otherwise onCreate throws here.
		store = (Store) bundle.get("idStore");
		ProductsCategoriesCollection.getInstance().setIdStore(
				store.getId_store());

		// Unlike the other list screens, the fragment is bound directly inside onCreate.
		loadCategoriesInList();
	}

	public void loadCategoriesInList() {
		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager != null) {
			itemListFragment = (ListFragment<ProductCategory>) fragmentManager
					.findFragmentById(R.id.list_fragment_categories);
			if (itemListFragment != null) {
				ProductCategorieAdapter itemAdapter = new ProductCategorieAdapter(
						this, R.layout.preview_item_tab_generic,
						new ArrayList<ProductCategory>());
				itemListFragment.initialize(itemAdapter,
						ProductsCategoriesCollection.getInstance(), this);
			}
		}
	}

	protected void onResume() {
		super.onResume();
		// Sets Utils.appContext only if it is still null, so an existing context is kept.
		if (Utils.appContext == null) {
			Utils.appContext = getApplicationContext();
		}
	}

	@Override
	public void onClick(int position) {
		// The position maps straight into the collection's list, so the fragment rows must follow
		// its order.
		ProductCategory category = ProductsCategoriesCollection
				.getInstance().getList().get(position);

		if (category != null) {
			final int idProductCategory = category.getIdProductCategory();
			final Intent intent = new Intent(ShowCategories.this,
					ListProducts.class);
			intent.putExtra("idProduct", idProductCategory);
			intent.putExtra("idStore", store.getId_store());
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
}
