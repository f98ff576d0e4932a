// Part of the Google Maps stand-in (Google Play services can't run here): the view that the
// map fragments show in place of a rendered map. It draws one plain colour, shows the open info
// window as a snapshot (as the real map does), passes a tap on the window or on the map to its
// GoogleMap, and tells the map when it has been laid out (the map is then loaded).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

final class MapSurface extends FrameLayout {

    private static final int LAND_COLOUR = 0xFFE5E3DF;

    private final GoogleMap map;
    private final ImageView infoWindowImage;
    private final int touchSlop;
    private boolean laidOut;
    private boolean tapping;
    private float downX, downY;

    MapSurface(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        setBackgroundColor(LAND_COLOUR);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        infoWindowImage = new ImageView(context);
        infoWindowImage.setVisibility(View.GONE);
        infoWindowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapSurface.this.map.tapInfoWindow();
            }
        });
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

    /** A finger that goes down and up without dragging is a tap on the map at that point. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tapping = true;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop
                        || Math.abs(event.getY() - downY) > touchSlop) {
                    tapping = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tapping) {
                    map.tapMap(map.fromScreenLocation(event.getX(), event.getY()));
                }
                tapping = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                tapping = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Shows a snapshot of the window, its lower edge at the middle of the map, where the camera
     * puts a tapped marker. A window that measures empty is not shown.
     */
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

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) infoWindowImage.getLayoutParams();
        params.topMargin = Math.max(0, getHeight() / 2 - height);
        infoWindowImage.setLayoutParams(params);
        infoWindowImage.setVisibility(View.VISIBLE);
    }

    void hideInfoWindow() {
        infoWindowImage.setVisibility(View.GONE);
        infoWindowImage.setImageDrawable(null);
    }
}
