/*
 * Binds Store objects to plain list rows with name, address and an image, with no selection mode.
 * getView inflates a row only when none is recycled, caches its views in a ViewHolder tag, and on
 * each bind fills the text and asks Picasso to load the store image scaled to the view.
 */
package com.ixrezo.StoresBolivia.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrezo.StoresBolivia.Models.Store;
import com.ixrezo.StoresBolivia.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class StoreAdapterFinder extends ArrayAdapter<Store> {

	private Activity context;
	private ArrayList<Store> storeList;


	static class ViewHolder {

		TextView store_name;

		TextView store_address;

		ImageView store_image;


	}

	/**
	 * The list is shared with ArrayAdapter, so getCount and getView read the same object.
	 */
	public StoreAdapterFinder(Activity context, int textViewResourceId, ArrayList<Store> objects) {

		super(context, textViewResourceId, objects);

		this.context = context;
		storeList = objects;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.preview_item_store_finder, null);

			ViewHolder stuff = new ViewHolder();

			stuff.store_image = (ImageView) v.findViewById(R.id.image_store_finder);

			stuff.store_name = (TextView) v.findViewById(R.id.txt_name_store);

			stuff.store_address = (TextView) v.findViewById(R.id.txt_address);



			v.setTag(stuff);

		}

		if (storeList != null) {

			Store store = storeList.get(position);

			// A null entry leaves a recycled row showing whatever it last displayed.
			if (store != null) {

				ViewHolder stuff = (ViewHolder) v.getTag();

				ImageView storePicture = stuff.store_image;

				TextView storeName = stuff.store_name;

				TextView storeAddress = stuff.store_address;



				storeName.setText(store.getName());

				storeAddress.setText(store.getAddress());

				// fit() waits for the ImageView to be measured and resizes to its bounds;
				// centerCrop keeps the aspect ratio and trims the overflow.
				Picasso.with(context)
						.load("http://www.shopfront.example/admin" + store.getUrl_image())
						.fit()
						.centerCrop()
						.into(storePicture);


			}

		}

		return v;
	}




	}
