/*
 * Lists City items, each row showing a city name and a checkbox that toggles the city's selected
 * flag. getView inflates a row once and caches its two views in a ViewHolder tag. On every bind it
 * sets the name, installs a fresh click listener tied to the current position, and restores the
 * box from City.getSelected. The checkBoxes list is shared by all rows and decides whether a click
 * selects or deselects.
 */
package com.ixrezo.StoresBolivia.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixrezo.StoresBolivia.Models.City;
import com.ixrezo.StoresBolivia.R;

import java.util.ArrayList;

public class CityAdapter extends ArrayAdapter<City> {
    private ArrayList<City> cityList;
    private CheckBox myCheckBox;
    private Context context;
    /**
     * Holds positions clicked an odd number of times, stored as decimal strings such as "3". A
     * position present here means the last click selected that city.
     */
    private ArrayList<String> checkBoxes;

    public CityAdapter(Context context, int resource, ArrayList<City> objects) {
        super(context, resource, objects);
        cityList = objects;
        this.context = context;
        checkBoxes = new ArrayList<String>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.preview_item_city, null);

            ViewHolder stuff = new ViewHolder();
            stuff.cityName = (TextView) v.findViewById(R.id.txt_city);
            stuff.checkBox = (CheckBox) v.findViewById(R.id.check_listener);
            v.setTag(stuff);
        }
        if (cityList != null) {
            final City city = cityList.get(position);
            if (city != null) {
                ViewHolder stuff = (ViewHolder) v.getTag();

                TextView cityName = stuff.cityName;
                cityName.setText(city.getCityName());

                myCheckBox = stuff.checkBox;
                // The listener is replaced on each bind, so a recycled checkbox toggles only the
                // city now shown at this position, not the one the row showed before.
                myCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!checkBoxes.contains(String.valueOf(position))) {
                            checkBoxes.add(String.valueOf(position));
                            cityList.get(position).setSelected(true);
                        }
                        else{
                            checkBoxes.remove(String.valueOf(position));
                            cityList.get(position).setSelected(false);
                        }
                    }
                });
                // Setting the checked state from the model keeps a recycled row from showing the
                // previous city's tick.
                myCheckBox.setChecked(city.getSelected());
            }
        }
        return v;
    }

    static class ViewHolder {
        TextView cityName;
        CheckBox checkBox;
    }
}
