/*
 * A TextureView that keeps the video's aspect ratio. setVideoSize stores the size and asks for
 * layout only when it changed, and onMeasure shrinks one side of the space it is given to match.
 */
package com.calbetor.video.jmvideoplay;

import android.content.Context;
import android.view.TextureView;

/**
 * The surface a video is drawn on, sized to the video's aspect ratio within its parent.
 */
public class JMTextureView extends TextureView {
    private int videoWidth, videoHeight;

    public JMTextureView(Context context) {
        super(context);
    }

    public void setVideoSize(int width, int height) {
        if (videoWidth != width || videoHeight != height) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Compares ratios by cross-multiplying. For example, a 1920×1080 video in a 1080×1080
            // space gives 1920*1080 > 1080*1080, so height becomes 1080*1080/1920 = 607.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}
