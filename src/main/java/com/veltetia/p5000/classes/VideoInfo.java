/*
 * Measures a video by URL and works out a display size for it on the activity's screen. The
 * constructor runs a three-step fallback at once, so width and height hold the video's size or,
 * failing that, the screen's. getAdaptiveWide then scales that size against the current screen
 * metrics; CustomVideoView uses the result to measure itself.
 */
package com.veltetia.p5000.classes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.HashMap;

public class VideoInfo {
    private static String TAG = VideoInfo.class.getName();

    String videoUrl = null;
    int width;
    int height;
    int rotation = 0;
    Long duration = null;
    private final Activity activity;

    public VideoInfo(String videoUrl, Activity activity) {
        this.videoUrl = videoUrl;
        this.activity = activity;
        readVideoInfo();
    }

    /**
     * Fallback chain: metadata first, then the first frame's size, then the screen size. Any
     * exception, including parseInt on missing metadata, moves on to the next step. Duration is
     * set only if this first step succeeds; else getVideoDuration gives 0.
     */
    public void readVideoInfo() {
        try {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            retr.setDataSource(this.videoUrl);
            width = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            rotation = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // Metadata duration is in milliseconds and is stored multiplied by 1000.
            duration = Long.parseLong(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;

            Log.d(TAG, "getVideoSize: width=" + width + ", height=" + height + ", rotation=" + rotation + ", duration=" + duration);
        } catch (Exception ex) {
            Log.e(TAG, "readVideoInfo: ex=" + ex.getMessage());
            readVideoInfoFromFrame();  // 获取不到，则使用第二套方案
        }
    }

    public void readVideoInfoFromFrame() {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this.videoUrl, new HashMap<String, String>());
            // A null frame throws on getHeight, so it also falls through to the screen size.
            Bitmap bitmap = retriever.getFrameAtTime();
            height = bitmap.getHeight();
            width = bitmap.getWidth();
        } catch (Exception ex) {
            Log.e(TAG, "readVideoInfo: ex=" + ex.getMessage());
            readVideoInfoFromScreen();  // 获取不到，则使用第三套方案
        }
    }

    public void readVideoInfoFromScreen() {
        // 使用一个假值，让页面可以进行展示
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getVideoWidth() {
        return width;
    }

    public int getVideoHeight() {
        return height;
    }

    public long getVideoDuration() {
        // Dividing by a million gives whole seconds: 90500 ms is stored as 90500000 and returns
        // 90. A clip under one second gives 0, the same as no duration.
        return duration == null ? 0 : duration / 1000 / 1000;
    }

    public Boolean isVideoWidescreen() {
        // The float ratio must exceed 1, so a square video is not widescreen. A zero height with a
        // nonzero width gives infinity and counts as widescreen, while 0 by 0 gives NaN and does
        // not.
        return this.getVideoWidth() * 1.0f / this.getVideoHeight() > 1;
    }

    /**
     * If both sides are larger than the screen, the result is the full screen. If one side is
     * larger, that side becomes the screen size and the other is scaled by the same factor.
     * Otherwise the width is stretched to the screen. For example, on a 1080x1920 screen a
     * 1920x1080 video has width ratio 1.78, so m is 0.5625 and the result is 1080x607.
     */
    public Point getAdaptiveWide() {
        // 获取屏幕的宽高
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float videoHeightRatio = this.getVideoHeight() * 1.0f / height;
        float videoWidthRatio = this.getVideoWidth() * 1.0f / width;
        Point point = new Point();
        // 宽、高均大于屏幕时, 直接使用屏幕的宽高
        if (videoHeightRatio > 1 && videoWidthRatio > 1) {
            point.x = width;
            point.y = height;
        } else if (videoHeightRatio > 1) { // 视频高度大于屏幕
            float m = (height * 1.0f / this.getVideoHeight());
            point.y = height;
            point.x = (int) (this.getVideoWidth() * m);
        } else if (videoWidthRatio > 1) {
            float m = width * 1.0f / this.getVideoWidth();
            point.x = width;
            point.y = (int) (this.getVideoHeight() * m);
        } else { // 宽高均小于 屏幕, 根据比率放大
            // A 540x960 video on that screen gives m = 2 and 1080x1920. The height can end up
            // taller than the screen: 540x1000 gives 1080x2000.
            float m = width * 1.0f / this.getVideoWidth();
            point.x = width;
            point.y = (int) (this.getVideoHeight() * m);
        }
        return point;
    }
}
