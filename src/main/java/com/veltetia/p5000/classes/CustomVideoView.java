/*
 * A VideoView whose size comes from an attached VideoInfo rather than from the layout. Setting the
 * info also loads that info's URL as the video source. Each measure pass then asks the info for a
 * screen-fitted size, and uses normal default measuring while no info is set.
 */
package com.veltetia.p5000.classes;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {
    private static String TAG = CustomVideoView.class.getName();
    private VideoInfo videoInfo;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    /**
     * The info must be non-null, because its URL is read at once to set the source.
     */
    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        this.setVideoURI(Uri.parse(this.videoInfo.getVideoUrl()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoInfo != null) {
            Point p = videoInfo.getAdaptiveWide();
            // The parent's measure specs are ignored here, so layout constraints do not limit the
            // size getAdaptiveWide returns.
            setMeasuredDimension(p.x, p.y);
        } else {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                    getDefaultSize(0, heightMeasureSpec));
        }
    }
}
