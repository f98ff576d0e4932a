/*
 * Provides a bottom navigation bar whose four buttons each start one activity with
 * CLEAR_TOP|SINGLE_TOP and a fade transition. The highlighted button is carried between screens
 * through the static buttonToColor. A launch method sets it before starting the next activity, a
 * newly created bar copies it into its own currentlyColoredButton, and onResume writes the
 * instance value back. The instance value also survives recreation through the saved-instance
 * Bundle. colorSelectedButton resets all four buttons to their plain look and then highlights at
 * most one.
 */
package com.ixrezo.StoresBolivia.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrezo.StoresBolivia.CategoriesActivity;
import com.ixrezo.StoresBolivia.Collections.FavoritesCollection;
import com.ixrezo.StoresBolivia.ConfigActivity;
import com.ixrezo.StoresBolivia.ListFavoritesActivity;
import com.ixrezo.StoresBolivia.LocatorActivity;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;

public class ActionBarFragment extends Fragment {

	/**
	 * This is the button this bar highlights, where 0 means not chosen yet. It is fixed in
	 * onCreateView and restored after recreation.
	 */
	private int currentlyColoredButton = 0;
	/**
	 * Shared by every instance, this holds the button the next newly created bar should highlight.
	 * It is 0 only until the first bar is created.
	 */
	public static int buttonToColor = 0;

	private static String COLORED_BUTTON_KEY = "COLORED_BUTTON_KEY";

	/**
	 * These are the codes colorSelectedButton compares against; any other value leaves all four
	 * buttons plain.
	 */
	public static final int STORES_BUTTON_SELECTED 		= 1;
	public static final int LOCATOR_BUTTON_SELECTED 	= 2;
	public static final int FAVORITES_BUTTON_SELECTED 	= 4;
	public static final int CONFIG_BUTTON_SELECTED	 	= 5;
	
	private ImageView storesIcon;
	private ImageView locatorIcon;
	private ImageView favoritesIcon;
	private ImageView configIcon;
	
	private TextView storesText;
	private TextView locatorText;
	private TextView favoritesText;
	private TextView configText;
	
	public ActionBarFragment() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View actionBarView = inflater.inflate(R.layout.fragment_action_bar, container, false);
		
		LinearLayout storesButton = (LinearLayout) actionBarView.findViewById(R.id.btnStoresAction);
		LinearLayout locatorButton = (LinearLayout) actionBarView.findViewById(R.id.btnLocatorAction);
		LinearLayout favoritesButton = (LinearLayout) actionBarView.findViewById(R.id.btnFavoritesAction);
		LinearLayout configButton = (LinearLayout) actionBarView.findViewById(R.id.btnConfigAction);
		
		storesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchStoresActivity();
			}
		});
		
		locatorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchLocatorActivity();
			}
		});
		
		favoritesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchFavoritesActivity();
			}
		});
		
		configButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchConfigActivity();
			}
		});
		
		storesIcon = (ImageView) actionBarView.findViewById(R.id.imgStoresAction);
		locatorIcon = (ImageView) actionBarView.findViewById(R.id.imgLocatorAction);
		favoritesIcon = (ImageView) actionBarView.findViewById(R.id.imgFavoritesAction);
		configIcon = (ImageView) actionBarView.findViewById(R.id.imgConfigAction);
		
		storesText = (TextView) actionBarView.findViewById(R.id.txtStoresAction);
		locatorText = (TextView) actionBarView.findViewById(R.id.txtLocatorAction);
		favoritesText = (TextView) actionBarView.findViewById(R.id.txtFavoritesAction);
		configText = (TextView) actionBarView.findViewById(R.id.txtConfigAction);
		
		// The first bar created in the process defaults to the stores button.
		if (buttonToColor == 0)
			buttonToColor = STORES_BUTTON_SELECTED;
		
		// On recreation the saved value wins over the static one, so a rotated screen keeps its
		// own highlight even if another screen has changed buttonToColor since.
		if (savedInstanceState != null) {
			currentlyColoredButton = savedInstanceState.getInt(COLORED_BUTTON_KEY, currentlyColoredButton);
		}
		
		// A fresh instance takes the value the launching screen set. For example, after
		// launchLocatorActivity buttonToColor is 2, so this bar highlights the locator button.
		if (currentlyColoredButton == 0) {
			currentlyColoredButton = buttonToColor;
		}
		
		colorSelectedButton();
		
		return actionBarView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This keeps the static in step with the screen now in front. Without it, a bar created
		// after back navigation would inherit the highlight of the screen just left.
		buttonToColor = currentlyColoredButton;
		
		colorSelectedButton();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The value is saved so onCreateView can restore it after recreation.
		outState.putInt(COLORED_BUTTON_KEY, currentlyColoredButton);
	}
	
	public void colorSelectedButton() {
		// Resetting all labels and icons first means exactly one button ends highlighted, or none
		// for an unknown code.
		storesText.setTextColor(getResources().getColor(R.color.dark_gray));
		locatorText.setTextColor(getResources().getColor(R.color.dark_gray));
		favoritesText.setTextColor(getResources().getColor(R.color.dark_gray));
		configText.setTextColor(getResources().getColor(R.color.dark_gray));

		storesIcon.setImageResource(R.drawable.stores_icon);
		locatorIcon.setImageResource(R.drawable.locator_icon);
		favoritesIcon.setImageResource(R.drawable.favorites_icon);
		configIcon.setImageResource(R.drawable.no_config_icon);
		
		if (currentlyColoredButton == STORES_BUTTON_SELECTED) {
			storesIcon.setImageResource(R.drawable.stores_icon_selected);
			storesText.setTextColor(getResources().getColor(R.color.dark_cyan));
		}
		else if (currentlyColoredButton == LOCATOR_BUTTON_SELECTED) {
			locatorIcon.setImageResource(R.drawable.locator_icon_selected);
			locatorText.setTextColor(getResources().getColor(R.color.dark_cyan));
		}
		else if (currentlyColoredButton == FAVORITES_BUTTON_SELECTED) {
			favoritesIcon.setImageResource(R.drawable.favorites_icon_selected);
			favoritesText.setTextColor(getResources().getColor(R.color.dark_cyan));
		}
		else if (currentlyColoredButton == CONFIG_BUTTON_SELECTED) {
			configText.setTextColor(getResources().getColor(R.color.dark_cyan));
			configIcon.setImageResource(R.drawable.no_config_icon_selected);
		}
	}
	
	/**
	 * The static is set before starting so the new activity's bar reads it in onCreateView. If
	 * CLEAR_TOP|SINGLE_TOP reuses an existing instance instead, that bar is not recreated and
	 * keeps its own value.
	 */
	public void launchStoresActivity() {
		buttonToColor = STORES_BUTTON_SELECTED;
		
		Intent intent = new Intent(getActivity(), CategoriesActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		// This must run after startActivity to replace the default transition with a fade.
		getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	public void launchLocatorActivity() {
		buttonToColor = LOCATOR_BUTTON_SELECTED;
		
		Intent intent = new Intent(getActivity(), LocatorActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	public void launchFavoritesActivity() {
		buttonToColor = FAVORITES_BUTTON_SELECTED;
		
		// The stored user and city ids are copied into the FavoritesCollection singleton before
		// the favorites activity is started.
		SharedPreferences config = getActivity().getSharedPreferences(getString(R.string.config_access_key), Context.MODE_PRIVATE); 
		// Both values default to "-1" when not stored.
		String idMobileUser = config.getString("ID_MOBILE_USER_KEY", "-1");
		String idCity = config.getString("ID_CURRENT_CITY", "-1");
		
		FavoritesCollection.getInstance().setIdCity(idCity);
		FavoritesCollection.getInstance().setIdMobileUser(idMobileUser);
		
		Intent intent = new Intent(getActivity(), ListFavoritesActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	public void launchConfigActivity() {
		buttonToColor = CONFIG_BUTTON_SELECTED;
		
		//Set configuration as enabled
		Utils.setEnterConfiguration(true);
		
		Intent intent = new Intent(getActivity(), ConfigActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		
		// startActivity only queues the launch, and the new activity is created after this handler
		// returns on the main thread, so this flag is already false by then.
		Utils.setEnableButton(false);
		
		getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);		
	}

}
