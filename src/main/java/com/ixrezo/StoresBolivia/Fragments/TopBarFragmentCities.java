/*
 * Inflates a simpler top bar for the cities screen, whose only wired control is the right-hand
 * button; that button logs the user out through Utils.logout with the host activity.
 */
package com.ixrezo.StoresBolivia.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;

public class TopBarFragmentCities extends Fragment {

    private View topBarFragmentView;
    private TextView topBarTitle;
    private Button backButton;
    private Button actionRight;
    private Activity context;
    private int enterAnim = 0;
    private int exitAnim = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        topBarFragmentView = inflater.inflate(R.layout.fragment_top_bar_cities, container, false);
        context = getActivity();

        topBarTitle = (TextView) topBarFragmentView.findViewById(R.id.txtTopBarTitle);
        actionRight = (Button) topBarFragmentView.findViewById(R.id.btnActionRight);

        // findViewById returns null if the layout has no btnActionRight, so that id must exist;
        // the host is looked up at click time through getActivity().
        actionRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.logout(getActivity());
            }
        });

        return topBarFragmentView;
    }

}
