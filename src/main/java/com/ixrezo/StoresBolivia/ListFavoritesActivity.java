/*
 * Lists favourite stores from FavoritesCollection in a ListFragment and supports removing them in
 * an edit mode. The header button first reads "Editar"; its first press shows the checkboxes and
 * sets eliminar, and its second press deletes the checked items and refreshes the fragment.
 * cancel() and onDestroy() instead reset the adapter and the edit state. The header button is
 * hidden whenever the favourites list is null or empty; this is checked again on create, on
 * resume, after loading and after a delete. Tapping a row opens DetailStore with the store.
 */
package com.ixrezo.StoresBolivia;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixrezo.StoresBolivia.Adapters.StoreAdapter;
import com.ixrezo.StoresBolivia.Collections.FavoritesCollection;
import com.ixrezo.StoresBolivia.Fragments.ListFragment;
import com.ixrezo.StoresBolivia.Models.Store;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.ArrayList;

public class ListFavoritesActivity extends Activity implements
		ListFragment.ItemClickListener, ListFragment.OnFinishedLoadingListener {

	private StoreAdapter storeAdapter;
	private Button button;
	private Button cancel;
	private Button back;
	/**
	 * True only while the checkboxes are shown; it decides whether the next header press enters
	 * edit mode or deletes.
	 */
	private boolean eliminar;
	/**
	 * Assigned by LoadStores and later used by removeItem to refresh.
	 */
	ListFragment<Store> storeListFragment;
	/**
	 * False until the first onResume, so the resume right after onCreate does not start a second
	 * load.
	 */
	private boolean first;
	/**
	 * Handed to the adapter when checkboxes are shown and cleared after each delete or cancel.
	 */
	private ArrayList<String> checkbox_to_remove;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_favorites);

		back = (Button) findViewById(R.id.btnTopBarBack);
		button = (Button) findViewById(R.id.btnActionRight);
		cancel = (Button) findViewById(R.id.button_cancel_edit);
		back.setVisibility(View.GONE);
		
		new Thread(new LoadStores()).start();

		checkbox_to_remove = new ArrayList<String>();

		if ((FavoritesCollection.getInstance().getList() == null || FavoritesCollection
				.getInstance().getList().isEmpty())) {
			button.setVisibility(View.GONE);
		} else {
			button.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onResume() {

		super.onResume();
		if (Utils.appContext == null) {
			Utils.appContext = getApplicationContext();
		}

		if ((FavoritesCollection.getInstance().getList() == null || FavoritesCollection
				.getInstance().getList().isEmpty())) {
			button.setVisibility(View.GONE);
		} else {
			button.setVisibility(View.VISIBLE);
		}

		// Only later resumes reload, for example when returning from DetailStore, so changes to
		// the favourites appear.
		if (first){
			new Thread(new LoadStores()).start();
		}
		first = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		button.setText("Editar");
		// Leaves edit mode the same way cancel() does.
		storeAdapter.hideCheckBox();
		cancel.setVisibility(View.INVISIBLE);
		back.setVisibility(View.GONE);
		storeAdapter.cancelDeleted();
		checkbox_to_remove.clear();
		eliminar = false;
	}

	@Override
	public void onClick(int position) {

		// The position indexes the favourites list directly; a null entry triggers a reload
		// instead of opening details.
		Store store = FavoritesCollection.getInstance().getList()
				.get(position);

		if (store == null) {
			new Thread(new LoadStores()).start();
		} else {
			Intent intent = new Intent(this, DetailStore.class);
			intent.putExtra("idStore", store.getId_store());
			intent.putExtra("idStore", store);
			startActivity(intent);
		}

	}

	/**
	 * Leaves edit mode without deleting: the adapter discards pending deletions and the collected
	 * entries are dropped.
	 */
	public void cancel(View view) {
		button.setText("Editar");
		storeAdapter.hideCheckBox();
		cancel.setVisibility(View.INVISIBLE);
		back.setVisibility(View.GONE);
		storeAdapter.cancelDeleted();
		checkbox_to_remove.clear();
		eliminar = false;

	}

	public void showChecksBox(View v) {

		// The first press enters edit mode and the second press deletes.
		if (!eliminar) {

			button.setText("Eliminar");
			showButtonCancel(v);

			storeAdapter.setVisibilityCheck(v, checkbox_to_remove);
			eliminar = true;

		} else {
			
			cancel.setVisibility(View.INVISIBLE);
			button.setText("Editar");
			// eliminar is still true here, because only removeItem resets it, so the deletion goes
			// ahead.
			removeItem(v);
		}

	}

	public void showButtonCancel(View view) {

		cancel.setVisibility(View.VISIBLE);
		cancel.setBackgroundResource(getResources().getColor(
				R.color.transparent));
		back.setVisibility(View.GONE);

	}

	public void removeItem(View v) {

		// every time onClick eliminar

		if (eliminar) {

			// The adapter removes the checked items before the checkboxes are hidden and the
			// collected list is cleared.
			storeAdapter.removeItem(checkbox_to_remove);
			storeAdapter.hideCheckBox();
			checkbox_to_remove.clear();
			back.setVisibility(View.GONE);

			try {

				eliminar = false;
				cancel.setVisibility(View.INVISIBLE);

				// After the refresh, the header button is hidden if no stores remain.
				storeListFragment.refresh();

				if (storeAdapter.getSizeStoreList() == 0)
					button.setVisibility(View.GONE);

			} catch (Exception e) {

			}
		}

	}

	@Override
	public void onFinishedLoading() {
		// Runs after each load, once the collection's contents are known.
		if ((FavoritesCollection.getInstance().getList() == null || FavoritesCollection
				.getInstance().getList().isEmpty())) {
			button.setVisibility(View.GONE);
		} else {
			button.setVisibility(View.VISIBLE);
		}
		
	}

	public class LoadStores implements Runnable {

		@Override
		public void run() {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					FragmentManager fragmentManager = ListFavoritesActivity.this
							.getFragmentManager();

					if (fragmentManager != null) {

						// Kept in the field so removeItem can refresh the same fragment later.
						storeListFragment = (ListFragment<Store>) fragmentManager
								.findFragmentById(R.id.list_fragment_stores);

						if (storeListFragment != null) {

							storeAdapter = new StoreAdapter(
									ListFavoritesActivity.this,
									R.layout.preview_item_store,
									new ArrayList<Store>());
							storeListFragment
									.initialize(
											storeAdapter,
											FavoritesCollection.getInstance(),
											ListFavoritesActivity.this);
							storeListFragment
									.setFinishedLoadingListener(ListFavoritesActivity.this);
						}

					}

				}

			});

		}
	}

}
