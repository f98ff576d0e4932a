/*
 * Wraps the map view made by the Google Maps fragment in a FrameLayout that sees every touch event
 * before the map does, and reports each press and drag to one registered callback. onCreateView
 * builds the wrapper around the view the superclass returns. setListener only stores the callback
 * in a field that the inner wrapper reads on every event, so the callback can be set before or
 * after the view exists.
 */
package com.ixrezo.StoresBolivia.Widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment for a map placed inside a ScrollView. The map's view is wrapped in a frame that
 * tells the listener whenever a finger touches or drags on the map, so the host can keep the
 * ScrollView from taking the drag for itself (Detail_shipping_address does so).
 */
public class WorkaroundMapFragment extends SupportMapFragment {

    /**
     * Read by the wrapper on each touch event. While it is null, events reach the map with no
     * report.
     */
    private OnTouchListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);

        // The wrapper uses the activity's context. MATCH_PARENT makes the map fill the wrapper, so
        // every touch on the map lands inside it first.
        TouchableWrapper wrapper = new TouchableWrapper(getActivity());
        wrapper.addView(mapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return wrapper;
    }

    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }

    /**
     * Told on every touch and drag on the map, before the map itself gets the event.
     */
    public interface OnTouchListener {
        void onTouch();
    }

    /**
     * Sees every event of a gesture on the map, since it is the parent of the map's view.
     */
    public class TouchableWrapper extends FrameLayout {

        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // getActionMasked drops the pointer index, so second-finger moves still match
            // ACTION_MOVE. Up and cancel events are never reported.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    if (mListener != null) {
                        mListener.onTouch();
                    }
                    break;
                default:
                    break;
            }
            // The event is always passed on, so the map still pans and zooms; the callback cannot
            // stop or consume it.
            return super.dispatchTouchEvent(event);
        }
    }
}
