/*
 * A SurfaceView that keeps the video's aspect ratio: it starts from the space the parent offers
 * and shrinks one side to match the size given through setVideoSize.
 */
package com.alralor.people.celebwatch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A simple surface view for the video
 *
 */
public class VideoSurfaceView extends SurfaceView {
    private static final String TAG = VideoSurfaceView.class.getSimpleName();
    private int mVideoWidth;
    private int mVideoHeight;

    public VideoSurfaceView(Context context) {
        super(context);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the size and requests no layout, so the new ratio takes effect at the next
     * measure pass.
     */
    public void setVideoSize(int pWidth, int pHeight) {
        mVideoWidth = pWidth;
        mVideoHeight = pHeight;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
        // getDefaultSize returns the video size only for an UNSPECIFIED spec and the spec size
        // otherwise, so both sides usually start as the offered space.
        int width = getDefaultSize(mVideoWidth, pWidthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, pHeightMeasureSpec);
        // keep the video's aspect ratio inside the available space
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Cross-multiplying compares the two ratios without dividing. Example: a 1920x1080
            // video in 1000x1000 gives 1920000 > 1080000, so height becomes 1080*1000/1920 = 562
            // after integer truncation.
            if (mVideoWidth * height > mVideoHeight * width) {
                height = mVideoHeight * width / mVideoWidth;
            } else if (mVideoWidth * height < mVideoHeight * width) {
                width = mVideoWidth * height / mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}
