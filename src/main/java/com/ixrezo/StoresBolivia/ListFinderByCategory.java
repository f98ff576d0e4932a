/*
 * Searches categories by a typed criterion and opens the stores of the chosen result. When the
 * editor action fires, the keyboard is hidden and the trimmed text is stored as the criterion in
 * the CategoriesFinderCollections singleton, with this activity as its finished listener.
 * LoaderCategoriesForFinder then posts to the UI thread and wires a fresh CategoryAdapter and that
 * singleton into the list fragment. Tapping a result opens ListStores with the store id and name,
 * using a slide transition.
 */
package com.ixrezo.StoresBolivia;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrezo.StoresBolivia.Adapters.CategoryAdapter;
import com.ixrezo.StoresBolivia.Collections.CategoriesFinderCollections;
import com.ixrezo.StoresBolivia.Fragments.ListFragment;
import com.ixrezo.StoresBolivia.Models.ItemStore;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.ArrayList;

public class ListFinderByCategory extends Activity implements
		TextView.OnEditorActionListener, ListFragment.ItemClickListener,
		CategoriesFinderCollections.FinishedLoadCategories {

	/**
	 * Looked up and assigned on every search.
	 */
	private ListFragment<ItemStore> itemListFragment;
	private EditText criteria_search;

	@Override
	public void onCreate(Bundle savedStateInstance) {

		super.onCreate(savedStateInstance);
		setContentView(R.layout.list_finder_by_category);

		ProgressBar bar = (ProgressBar) findViewById(R.id.loadingAnimation);
		// The progress bar is hidden from the start.
		bar.setVisibility(View.GONE);

		criteria_search = (EditText) findViewById(R.id.txt_search_criteria);
		// Pressing the keyboard's action key is what starts a search.
		criteria_search.setOnEditorActionListener(this);
		criteria_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {


				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// The shared context is set to this activity on every resume, not only when it is missing.
		Utils.appContext = this;
	}

	public void removeText(View view) {
		// Clears only the text; results already in the list stay.
		criteria_search.setText("");
	}

	@Override
	public void FinishedLoad() {

	}

	public class LoaderCategoriesForFinder implements Runnable {

		@Override
		public void run() {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					FragmentManager fragmentManager = ListFinderByCategory.this
							.getFragmentManager();

					if (fragmentManager != null) {

						itemListFragment = (ListFragment<ItemStore>) fragmentManager
								.findFragmentById(R.id.list_fragment_categories_finder);

						if (itemListFragment != null) {

							CategoryAdapter itemAdapter = new CategoryAdapter(
									ListFinderByCategory.this,
									R.layout.preview_item_tab_generic,
									new ArrayList<ItemStore>());

							// The collection already holds the criterion, set before the loader
							// thread started.
							itemListFragment.initialize(itemAdapter,
									CategoriesFinderCollections.getInstance(),
									ListFinderByCategory.this);

						}

					}

				}

			});

		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Focus and the keyboard are released before the check, so both happen even when the
		// search is rejected.
		criteria_search.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(criteria_search.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);

		// Trimming means a field of only spaces counts as empty and shows the toast.
		if (!criteria_search.getText().toString().trim().isEmpty()) {

			// The criterion and listener are set before the loader starts, so loading uses this
			// search.
			CategoriesFinderCollections.getInstance().setCriteria(criteria_search.getText().toString().trim());
			CategoriesFinderCollections.getInstance().setFinishedLoadCategories(this);
			new Thread(new LoaderCategoriesForFinder()).start();

		} else {

			Toast.makeText(getApplicationContext(),
					"Debe introducir algun criterio de busqueda",
					Toast.LENGTH_LONG).show();

		}
		// Returns true for every action, so the event is always consumed.
		return true;
	}

	@Override
	public void onClick(int position) {
		// The position indexes the collection's list; a null entry does nothing.
		ItemStore category = CategoriesFinderCollections.getInstance().getList()
				.get(position);

		if (category == null) {

		} else {

			Intent intent = new Intent(this, ListStores.class);
			// The extras' keys are "idStore" and "nameStore", taken from the category item.
			intent.putExtra("idStore", category.getIdStore());
			intent.putExtra("nameStore", category.getNameStore());
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}

	}

}
