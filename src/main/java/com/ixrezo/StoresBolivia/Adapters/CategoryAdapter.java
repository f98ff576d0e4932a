/*
 * Turns each ItemStore of a shared list into a list row: getView inflates the generic row layout
 * only when no recycled view is given, keeps its two TextViews in a ViewHolder tag, and on every
 * call writes the category name into the first one and hides the second.
 */
package com.ixrezo.StoresBolivia.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrezo.StoresBolivia.Models.ItemStore;
import com.ixrezo.StoresBolivia.R;

import java.util.ArrayList;

/**
 * Store category rows (the category name) on R.layout.preview_item_tab_generic. The list given to
 * the constructor is the one the ListFragment fills through clear and addAll.
 */
public class CategoryAdapter extends ArrayAdapter<ItemStore> {

    /**
     * Same list object handed to super, so the positions the ArrayAdapter asks for index straight
     * into it.
     */
    private ArrayList<ItemStore> categoryList;

    public CategoryAdapter(Activity context, int resource, ArrayList<ItemStore> objects) {
        super(context, resource, objects);
        this.categoryList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A null convertView means there is no recycled row, so inflating and the findViewById
        // lookups happen once per row; recycled rows read the holder from their tag.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.preview_item_tab_generic, null);
            ViewHolder stuff = new ViewHolder();
            stuff.name_category = (TextView) v.findViewById(R.id.txt_name_tab_generic);
            stuff.info_category = (TextView) v.findViewById(R.id.txt_info_tab_generic);
            v.setTag(stuff);
        }
        // With no list, or a null item at this position, the row comes back as inflated or as last
        // bound.
        if (categoryList != null) {
            ItemStore category = categoryList.get(position);
            if (category != null) {
                ViewHolder stuff = (ViewHolder) v.getTag();
                stuff.name_category.setText(category.getNameStore());
                // A store category carries only its id and name, so the second line stays hidden.
                stuff.info_category.setVisibility(View.GONE);
            }
        }
        return v;
    }

    static class ViewHolder {
        TextView name_category;
        TextView info_category;
    }
}
