/*
 * Binds a list of Store objects to list rows showing name, range, address and a remote image, and
 * supports a multi-select delete mode. Whether delete mode is on is a flag kept in Utils:
 * setVisibilityCheck turns it on, redraws, and copies storeList into the collections array on a
 * separate thread, while hideCheckBox turns it off. Checkbox clicks record row positions as
 * strings in removeCheck and set each Store's selected flag. removeItem resolves each recorded
 * position against the snapshot, starts a RemoveOfFavorites thread, drops the store from storeList
 * and FavoritesCollection, then shows a confirmation dialog; cancelDeleted clears the selection.
 */
package com.ixrezo.StoresBolivia.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrezo.StoresBolivia.Async.RemoveOfFavorites;
import com.ixrezo.StoresBolivia.Collections.FavoritesCollection;
import com.ixrezo.StoresBolivia.Models.Store;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;
import com.ixrezo.StoresBolivia.Widget.EllipsizingTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class StoreAdapter extends ArrayAdapter<Store> {

	private Activity context;
	private ArrayList<Store> storeList;
	/**
	 * Positions of checked rows kept as decimal strings such as "3"; a click adds the string if
	 * absent and removes it if present, so each position appears at most once.
	 */
	private ArrayList<String> removeCheck;
	/**
	 * Snapshot of storeList taken when checkbox mode starts, or by removeItem when this adapter
	 * was made after that. removeItem reads stores from here by position.
	 */
	private Store [] collections;


	/**
	 * Cached child views stored in the row's tag so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {

		TextView categoryName;

		TextView category_range;

		EllipsizingTextView productDescription;

		CheckBox checkBox;

		ImageView productCategory_image,row;
	}

	/**
	 * The same list object is passed to ArrayAdapter and kept as storeList, so removals through
	 * storeList change getCount once notifyDataSetChanged runs.
	 */
	public StoreAdapter(Activity context, int textViewResourceId, ArrayList<Store> objects) {

		super(context, textViewResourceId, objects);




		this.context = context;
		storeList = objects;
		removeCheck = new ArrayList<String>();
	}

	/**
	 * Reflects removals made by removeItem, since storeList is the live list.
	 */
	public int getSizeStoreList() {
		return storeList.size();
	}

	/**
	 * Inflates only when convertView is null; otherwise the recycled row and its ViewHolder are
	 * reused and every field is overwritten for the new position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.preview_item_store, null);

			ViewHolder stuff = new ViewHolder();

			stuff.productCategory_image = (ImageView) v.findViewById(R.id.image_store);

			stuff.row = (ImageView) v.findViewById(R.id.red_row);

			stuff.categoryName = (TextView) v.findViewById(R.id.txt_name_store);

			stuff.category_range = (TextView) v.findViewById(R.id.txt_rangeProducts);

			stuff.productDescription = (EllipsizingTextView) v.findViewById(R.id.txt_description_store);

			stuff.checkBox = (CheckBox) v.findViewById(R.id.favoriteRemove);

			v.setTag(stuff);

		}

		if (storeList != null) {

			Store store = storeList.get(position);

			if (store != null) {

				ViewHolder stuff = (ViewHolder) v.getTag();

				ImageView storePicture = stuff.productCategory_image;

				TextView storeName = stuff.categoryName;

				TextView storeRange = stuff.category_range;

				EllipsizingTextView storeAddress = stuff.productDescription;





				storeName.setText(store.getName());

				storeRange.setText(store.getRange());

				storeAddress.setText(store.getAddress());

				// The flag lives in Utils rather than in this adapter; while it is off, every bind
				// empties removeCheck, so leaving delete mode discards recorded positions.
				if(Utils.getShowCheckBox()){

					stuff.checkBox.setVisibility(View.VISIBLE);

					// INVISIBLE rather than GONE keeps the view's space, so rows keep the same
					// layout in both modes.
					stuff.row.setVisibility(View.INVISIBLE);

				}else{

					removeCheck.clear();

					stuff.checkBox.setVisibility(View.INVISIBLE);

					stuff.row.setVisibility(View.VISIBLE);

				}

				// A new listener is set on every bind with the position of this bind, so a
				// recycled checkbox toggles the store now shown. Example: first click on row 2
				// adds "2" and marks store 2 selected; a second click removes "2" and unmarks it.
				stuff.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {


						if (!removeCheck.contains(String.valueOf(position))) {

							storeList.get(position).setSelected(true);

							removeCheck.add(String.valueOf(position));

						} else {

							storeList.get(position).setSelected(false);

							removeCheck.remove(String.valueOf(position));
						}
					}
				});

				// Restores the tick from the model because a recycled checkbox keeps the previous
				// row's state; setChecked does not fire the OnClickListener, so removeCheck is not
				// toggled here.
				stuff.checkBox.setChecked(storeList.get(position).isSelected());

				// The store's relative image path is appended to a fixed base address; Picasso
				// loads it asynchronously into the row's ImageView.
				Picasso.with(context).
						load("http://www.shopfront.example/admin" +store.getUrl_image())
						.into(storePicture);

			}

		}

		return v;
	}

/**
 * Copies stores into the given array index by index on whatever thread runs it; the array must be
 * at least stores.size() long or the copy throws ArrayIndexOutOfBoundsException.
 */
public class pullCollection implements Runnable{

	private Store [] collection;

	private ArrayList<Store> stores;

	public pullCollection(ArrayList<Store> stores,Store[] storeArray){

		collection = storeArray;

		this.stores = stores;

	}

	@Override
	public void run() {

		for (int i = 0; i < stores.size(); i++) {

			collection[i] = stores.get(i);

		}

	}
}

	/**
	 * Enables delete mode and redraws so every row shows its checkbox, then starts the snapshot
	 * copy on a new thread and returns without waiting for it.
	 */
	public void setVisibilityCheck(View view,ArrayList<String> set){

		Utils.setShowCheckBox(true);

		notifyDataSetChanged();

		// The array is sized to the list as it is now. Later growth of storeList is not
		// reflected.
		collections = new Store[storeList.size()];

		Thread t1 = new Thread(new pullCollection(storeList,collections));

		t1.start();

	}

	/**
	 * Removes each store whose position is in removeCheck, locally and on the server, and shows a
	 * dialog if at least one was removed.
	 */
	public void removeItem(ArrayList<String> itemsToRemove) {

		boolean removed = false;

		ArrayList<Integer> numeros = new ArrayList<>();

		// An adapter made while delete mode was already on (the screen came back to the front)
		// has no snapshot yet; its rows are the list as it stands.
		if (collections == null) {
			collections = storeList.toArray(new Store[0]);
		}

		for (int i = 0; i < removeCheck.size(); i++) {

			// Stores come from the snapshot rather than storeList because storeList shrinks as
			// this loop removes entries, which would shift the positions.
			Store store = collections[Integer.valueOf(removeCheck.get(i))];

			// Read from private shared preferences on each pass; "-1" is used when no id is
			// stored, and Integer.valueOf throws NumberFormatException if the stored text is not
			// numeric.
			String idMobile=context.getSharedPreferences(context.getString(R.string.config_access_key), Context.MODE_PRIVATE)
					.getString("ID_MOBILE_USER_KEY", "-1");

			// The server-side removal runs on its own thread and is not awaited; the local removal
			// below proceeds regardless of its outcome.
			Thread k = new Thread(new RemoveOfFavorites(context,Integer.valueOf(idMobile),store.getId_store()));


			k.start();


			// Removes the first element equal to store, so earlier removals in this loop do not
			// affect which store goes.
			storeList.remove(store);

			numeros.add(Integer.valueOf(removeCheck.get(i)));

			FavoritesCollection.getInstance().removeFavorite(store.getId_store());

			notifyDataSetChanged();

			removed = true;


		}

		// Drops each processed position string from removeCheck.
		for (int j = 0; j < numeros.size(); j++) {

			try {

				removeCheck.remove(String.valueOf(numeros.get(j)));

			} catch (Exception e) {

			}
		}

		// True only when removeCheck held at least one position.
		if (removed) {

			final Dialog customDialog = new Dialog(context, R.style.CustomDialogTheme);

			customDialog.setContentView(R.layout.add_to_favorite_new);

			TextView title_add= (TextView) customDialog.findViewById(R.id.title_add);

			title_add.setText(context.getResources().getString(R.string.lbl_information));

			LinearLayout ll = (LinearLayout) customDialog.findViewById(R.id.main_container);

			// Drawable alpha runs 0–255, so 17 leaves the container background at about 7%
			// opacity.
			ll.getBackground().setAlpha(17);

			TextView lbl_message = (TextView) customDialog.findViewById(R.id.lbl_message);

			lbl_message.setText(R.string.lbl_favorite_removed);


			Button accept = (Button) customDialog.findViewById(R.id.button_accept);

			accept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					customDialog.dismiss();


				}
			});

			customDialog.show();


		}

	}

	/**
	 * Clears selections both in removeCheck and in every Store's flag; it neither hides the
	 * checkboxes nor redraws, which hideCheckBox does.
	 */
	public void cancelDeleted(){

		removeCheck.clear();

		for (int i = 0; i < storeList.size(); i++) {

			storeList.get(i).setSelected(false);

		}

	}

	/**
	 * Turns the Utils flag off and redraws; the resulting binds also empty removeCheck.
	 */
	public void hideCheckBox(){

		Utils.setShowCheckBox(false);

		notifyDataSetChanged();

	}

}
