/*
 * onCreateView wires everything in one pass: it binds the four pagers and two buttons, reads the
 * city and user ids from the private preferences, and pushes them into the four singleton
 * collections with this fragment as their listener, and only then starts a Loader for each. Every
 * finished callback goes through runOnUi, so adapters are built on the UI thread and skipped once
 * the view is gone. The ads strip also resets PAGES and FIRST_PAGE and clears its old page
 * fragments first, because those fragments sit in the activity-wide FragmentManager.
 */
package com.ixrezo.StoresBolivia.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixrezo.StoresBolivia.Adapters.ViewPagerAdapter;
import com.ixrezo.StoresBolivia.Adapters.ViewPagerAdapterHighLightedStore;
import com.ixrezo.StoresBolivia.Adapters.ViewPagerRecentView;
import com.ixrezo.StoresBolivia.Collections.AddsCollection;
import com.ixrezo.StoresBolivia.Collections.CategoriesCollection;
import com.ixrezo.StoresBolivia.Collections.ModelCollection;
import com.ixrezo.StoresBolivia.Collections.RecentViewsCollection;
import com.ixrezo.StoresBolivia.Collections.highLightedStoresCollection;
import com.ixrezo.StoresBolivia.ListFinderStoresAndProducts;
import com.ixrezo.StoresBolivia.Models.Add;
import com.ixrezo.StoresBolivia.Models.HandlerThreeObjects;
import com.ixrezo.StoresBolivia.Models.ItemStore;
import com.ixrezo.StoresBolivia.Models.Store;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.ShowByCategories;
import com.ixrezo.StoresBolivia.Utils.Utils;
import com.ixrezo.StoresBolivia.Widget.MyFragment;
import com.ixrezo.StoresBolivia.Widget.MyPagerAdapter;

import java.util.ArrayList;

/**
 * The home content that CategoriesActivity puts in frame_container once a city is chosen: the
 * ads carousel, the store categories, the highlighted stores and the recently viewed products,
 * plus the entries to the full category list and to the store and product search.
 * Each collection is loaded on its own thread for the city and user kept in the preferences. Its
 * callback runs on that thread and hands over to the UI thread, which sets the strip's adapter.
 */
public class DefaultCategoriesActivity extends Fragment implements
		AddsCollection.DoWhenFinishedLoadAdd,
		highLightedStoresCollection.FinishedLoadingHighted,
		RecentViewsCollection.FinishedLoadignRecentViews,
		CategoriesCollection.FinishedLoadCategories {

	// The carousel repeats its PAGES ads LOOPS times and starts in the middle (FIRST_PAGE), so it
	// can be swiped far both ways. PAGES and FIRST_PAGE are set when the ads arrive.
	public int PAGES = 0;
	public int LOOPS = 1000;
	/**
	 * With 5 ads and LOOPS 1000, FIRST_PAGE is 5 * 1000 / 2 = 2500, which is 0 modulo 5; since
	 * LOOPS is even, FIRST_PAGE is always a multiple of PAGES.
	 */
	public int FIRST_PAGE = 0;

	/**
	 * Kept from onCreateView so click handlers and loader callbacks reach the activity without
	 * calling getActivity, which returns null once the fragment is detached.
	 */
	private Activity activity;
	private ViewPager addsPager;
	private ViewPager categoriesPager;
	private ViewPager highlightedPager;
	private ViewPager recentPager;

	public DefaultCategoriesActivity() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_default_categories, container, false);
		activity = getActivity();

		addsPager = (ViewPager) view.findViewById(R.id.home_adds_pager);
		categoriesPager = (ViewPager) view.findViewById(R.id.home_categories_pager);
		highlightedPager = (ViewPager) view.findViewById(R.id.home_highlighted_pager);
		recentPager = (ViewPager) view.findViewById(R.id.home_recent_pager);

		Button showCategories = (Button) view.findViewById(R.id.home_button_categories);
		showCategories.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ShowByCategories.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});

		Button search = (Button) view.findViewById(R.id.home_button_search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ListFinderStoresAndProducts.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});

		// RecentViewsCollection reads its preferences through Utils.appContext when first used.
		if (Utils.appContext == null) {
			Utils.appContext = activity.getApplicationContext();
		}

		SharedPreferences config = activity.getSharedPreferences(
				getString(R.string.config_access_key), Context.MODE_PRIVATE);
		// Both ids default to "-1" when the preferences hold nothing yet; the user id string has
		// to parse as an int for Integer.valueOf.
		String idCity = config.getString("ID_CURRENT_CITY", "-1");
		int idMobileUser = Integer.valueOf(config.getString("ID_MOBILE_USER_KEY", "-1"));

		AddsCollection.getInstance().setCurrentCity(idCity);
		AddsCollection.getInstance().setIdMobileUser(idMobileUser);
		// Each collection gets its parameters and this listener before any Loader starts, so a
		// load never runs with the previous city or reports to an older listener.
		AddsCollection.getInstance().setFinishedLoading(this);

		CategoriesCollection.getInstance().setCity(idCity);
		CategoriesCollection.getInstance().setFinishedLoadCategories(this);

		highLightedStoresCollection.getInstance().setIdCity(idCity);
		highLightedStoresCollection.getInstance().setFinishedLoadingHighted(this);

		RecentViewsCollection.getInstance().setIdCity(idCity);
		RecentViewsCollection.getInstance().setFinishedLoadignRecentViews(this);

		// The four loads run in parallel and may finish in any order; each callback touches only
		// its own pager.
		new Thread(new Loader(AddsCollection.getInstance())).start();
		new Thread(new Loader(CategoriesCollection.getInstance())).start();
		new Thread(new Loader(highLightedStoresCollection.getInstance())).start();
		new Thread(new Loader(RecentViewsCollection.getInstance())).start();

		return view;
	}

	/**
	 * Refreshes one collection off the UI thread; the collection then calls this fragment back.
	 */
	public class Loader implements Runnable {

		/**
		 * Typed as ModelCollection<?> so one Runnable serves all four collections; refreshInfo is
		 * the only call it makes.
		 */
		private ModelCollection<?> collection;

		public Loader(ModelCollection<?> collection) {
			this.collection = collection;
		}

		@Override
		public void run() {
			collection.refreshInfo();
		}
	}

	/**
	 * Runs the task on the UI thread if this fragment still shows its view by then.
	 */
	private void runOnUi(final Runnable task) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// isAdded and getView guard against a callback arriving after onDestroyView or
				// detach, when the pager fields point at views no longer shown.
				if (isAdded() && getView() != null) {
					task.run();
				}
			}
		});
	}

	@Override
	public void finishedLoadAdd() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				ArrayList<Add> adds = AddsCollection.getInstance().getList();
				// Clearing first makes the new adapter build fresh pages for the new list; a null
				// list leaves PAGES at 0, so the strip is empty.
				removeAddPages();
				PAGES = adds == null ? 0 : adds.size();
				FIRST_PAGE = PAGES * LOOPS / 2;

				MyPagerAdapter adapter = new MyPagerAdapter(DefaultCategoriesActivity.this,
						Utils.getFragmentManager());
				adapter.setScrollDurationFactor(2.0);
				addsPager.setAdapter(adapter);
				// The same adapter object is the page-change listener, so swipe events reach it
				// directly.
				addsPager.setOnPageChangeListener(adapter);
				// Keeps one page on each side of the current ad built, limiting how many ad
				// fragments exist at once.
				addsPager.setOffscreenPageLimit(1);
				// Jumps to the middle without animation; a smooth scroll across thousands of pages
				// would be visible.
				addsPager.setCurrentItem(FIRST_PAGE, false);
			}
		});
	}

	@Override
	public void FinishedLoad() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				ArrayList<ItemStore> categories = CategoriesCollection.getInstance().getList();
				// A null list leaves whatever adapter the strip already had in place; the
				// highlighted strip below follows the same rule.
				if (categories != null) {
					categoriesPager.setAdapter(new ViewPagerAdapter(activity, categories));
				}
			}
		});
	}

	@Override
	public void doWhenFinhishedHighted() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				ArrayList<Store> stores = highLightedStoresCollection.getInstance().getList();
				if (stores != null) {
					highlightedPager.setAdapter(new ViewPagerAdapterHighLightedStore(activity, stores));
				}
			}
		});
	}

	@Override
	public void doWhenLoadRecentViews() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// A copy, because the collection refills its list in place on the next load.
				ArrayList<HandlerThreeObjects> recent = new ArrayList<HandlerThreeObjects>(
						RecentViewsCollection.getInstance().getRecentlyViewed());
				recentPager.setAdapter(new ViewPagerRecentView(activity, recent));
			}
		});
	}

	/**
	 * The ad pages live in the activity's support FragmentManager, tagged by the pager's id and
	 * position, so they outlive this fragment. They are removed before a new adapter is set and
	 * when this view goes, or a later pager with the same id would find them and stay empty.
	 */
	private void removeAddPages() {
		FragmentManager fm = Utils.getFragmentManager();
		// There is nothing to remove when the activity's manager is missing, already destroyed or
		// has never held a fragment.
		if (fm == null || fm.isDestroyed() || fm.getFragments() == null) {
			return;
		}
		FragmentTransaction transaction = fm.beginTransaction();
		for (android.support.v4.app.Fragment page : fm.getFragments()) {
			// Only MyFragment pages are removed; other fragments in that manager stay.
			if (page instanceof MyFragment) {
				transaction.remove(page);
			}
		}
		// Allowing state loss lets this run from onDestroyView after the activity has saved its
		// state, and executePendingTransactions applies the removal at once, so the next adapter
		// cannot find the old pages.
		transaction.commitAllowingStateLoss();
		fm.executePendingTransactions();
	}

	@Override
	public void onDestroyView() {
		// The pages are cleared whenever this view goes, so a later instance of this fragment
		// starts its carousel without leftovers.
		removeAddPages();
		super.onDestroyView();
	}

}
