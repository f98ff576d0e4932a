// Part of the Google Maps stand-in (Google Play services can't run here): the view that the
// map fragments show in place of a rendered map. It draws one plain colour, shows the open info
// window as a snapshot (as the real map does), passes a tap on the window to its GoogleMap, and
// tells the map when it has been laid out (the map is then loaded).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

final class MapSurface extends FrameLayout {

    private static final int LAND_COLOUR = 0xFFE5E3DF;

    private final GoogleMap map;
    private final ImageView infoWindowImage;
    private boolean laidOut;

    MapSurface(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        setBackgroundColor(LAND_COLOUR);

        infoWindowImage = new ImageView(context);
        infoWindowImage.setVisibility(View.GONE);
        infoWindowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapSurface.this.map.tapInfoWindow();
            }
        });
        // The window sits at the top centre of the view, not above its marker as on the real map.
        addView(infoWindowImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        map.attachSurface(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!laidOut) {
            laidOut = true;
            map.onSurfaceLaidOut();
        }
    }

    /** Shows a snapshot of the window at the top of the map; none if it measures empty. */
    void showInfoWindow(View window) {
        window.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = window.getMeasuredWidth();
        int height = window.getMeasuredHeight();
        if (width <= 0 || height <= 0) {
            hideInfoWindow();
            return;
        }
        window.layout(0, 0, width, height);
        Bitmap snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(snapshot));
        infoWindowImage.setImageBitmap(snapshot);
        infoWindowImage.setVisibility(View.VISIBLE);
    }

    void hideInfoWindow() {
        infoWindowImage.setVisibility(View.GONE);
        infoWindowImage.setImageDrawable(null);
    }
}
