/*
 * Picasso loads the URL in the background into the held Target. Its callbacks set either the
 * bitmap or a failure message and then invalidate, and onDraw chooses between drawing the text and
 * drawing the scaled bitmap.
 */
package com.ixrezo.StoresBolivia.Widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Painter's content: downloads the picture at the given URL and draws it as large as it fits,
 * centred on a black background. Until the picture arrives a short message is drawn instead.
 */
public class CustomView extends View {

    private Bitmap picture;
    private String message = "Cargando imagen...";
    /**
     * Filtering smooths the bitmap when it is scaled up or down.
     */
    private final Paint picturePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw, so onDraw allocates nothing.
     */
    private final Rect source = new Rect();
    private final RectF destination = new RectF();

    // Picasso keeps only a weak reference to its Target, so the view holds it.
    private final Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            picture = bitmap;
            invalidate();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // picture stays null, so onDraw keeps drawing text, now this message.
            message = "No se pudo cargar la imagen";
            invalidate();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    public CustomView(Context context, String imageUrl) {
        super(context);
        setBackgroundColor(Color.BLACK);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 18 sp turned into pixels, so the text follows the user's font size setting.
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        // The load starts as soon as the view is built; each view shows one URL for its whole
        // life.
        Picasso.with(context).load(imageUrl).into(target);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (picture == null) {
            // The text is centred by CENTER alignment; the y value is its baseline, so it sits
            // just above the middle.
            canvas.drawText(message, width / 2f, height / 2f, textPaint);
            return;
        }
        // Scale by the smaller ratio so the whole picture is visible, then centre it.
        float scale = Math.min((float) width / picture.getWidth(), (float) height / picture.getHeight());
        // View 1080×1920 with an 800×600 picture: scale = min(1.35, 3.2) = 1.35, drawn size
        // 1080×810, left 0, top 555.
        float drawnWidth = picture.getWidth() * scale;
        float drawnHeight = picture.getHeight() * scale;
        float left = (width - drawnWidth) / 2f;
        float top = (height - drawnHeight) / 2f;
        source.set(0, 0, picture.getWidth(), picture.getHeight());
        destination.set(left, top, left + drawnWidth, top + drawnHeight);
        canvas.drawBitmap(picture, source, destination, picturePaint);
    }

}
