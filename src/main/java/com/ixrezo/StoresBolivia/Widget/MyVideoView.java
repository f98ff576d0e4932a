/*
 * The owner passes the video's size through changeVideoSize, which stores it and asks for a new
 * layout. onMeasure then fits that aspect ratio into the space the parent offers. Until a size is
 * known, measuring is left to VideoView.
 */
package com.ixrezo.StoresBolivia.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that is told the video's size by its owner (changeVideoSize) and then measures
 * itself to the largest size with the video's aspect ratio that fits the space it is given.
 * VideoFragment replaces the MediaPlayer's size listener, so VideoView's own sizing no longer
 * runs and this one takes its place.
 */
public class MyVideoView extends VideoView {

    /**
     * Both stay 0 until changeVideoSize gets a positive size, and only both being positive
     * switches on the sizing in onMeasure.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the size of the video being played. A width or height of 0 means the size is not
     * known yet and the view keeps its current size.
     */
    public void changeVideoSize(int width, int height) {
        if (width <= 0 || height <= 0)
            return;
        mVideoWidth = width;
        mVideoHeight = height;
        // The surface's buffer is set to the video's own size; the view's size comes from
        // onMeasure.
        getHolder().setFixedSize(width, height);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No size known yet: VideoView measures as usual.
        if (mVideoWidth <= 0 || mVideoHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // getDefaultSize gives the spec's size for EXACTLY and AT_MOST, and the video's size for
        // UNSPECIFIED.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        // Shrink the side that is too long for the video's aspect ratio.
        if (mVideoWidth * height > width * mVideoHeight) {
            // Video 1920×1080 in a 1000×1000 space: 1920×1000 > 1000×1080, so the height becomes
            // 1000×1080/1920 = 562 and the width stays 1000.
            height = width * mVideoHeight / mVideoWidth;
        } else if (mVideoWidth * height < width * mVideoHeight) {
            width = height * mVideoWidth / mVideoHeight;
        }
        setMeasuredDimension(width, height);
    }

}
