/*
 * Binds each ProductCategory of a shared list to a generic row: getView reuses or inflates the
 * row, caches its two TextViews in a ViewHolder, then writes the category name and a product count
 * text.
 */
package com.ixrezo.StoresBolivia.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrezo.StoresBolivia.Models.ProductCategory;
import com.ixrezo.StoresBolivia.R;

import java.util.ArrayList;

/**
 * Product category rows of a store's catalog: the category name and how many products it holds,
 * on R.layout.preview_item_tab_generic.
 */
public class ProductCategorieAdapter extends ArrayAdapter<ProductCategory> {

    /**
     * Same list object handed to super, so the positions the ArrayAdapter asks for index straight
     * into it.
     */
    private ArrayList<ProductCategory> categoryList;

    public ProductCategorieAdapter(Activity context, int resource, ArrayList<ProductCategory> objects) {
        super(context, resource, objects);
        this.categoryList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Only a fresh row is inflated and has its TextViews looked up; recycled rows carry the
        // holder in their tag.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.preview_item_tab_generic, null);
            ViewHolder stuff = new ViewHolder();
            stuff.name_category = (TextView) v.findViewById(R.id.txt_name_tab_generic);
            stuff.number_products = (TextView) v.findViewById(R.id.txt_info_tab_generic);
            v.setTag(stuff);
        }
        // With no list, or a null item at this position, the row is returned unchanged.
        if (categoryList != null) {
            ProductCategory category = categoryList.get(position);
            if (category != null) {
                ViewHolder stuff = (ViewHolder) v.getTag();
                stuff.name_category.setText(category.getName_productCategorie());
                // totalProducts is read from the "0" object of each category in the answer.
                stuff.number_products.setText(category.getTotalProducts() + " Producto(s)");
                // Forced visible on every bind so a row never keeps a hidden second line; a total
                // of 5 renders as "5 Producto(s)".
                stuff.number_products.setVisibility(View.VISIBLE);
            }
        }
        return v;
    }

    static class ViewHolder {
        TextView name_category;
        TextView number_products;
    }
}
