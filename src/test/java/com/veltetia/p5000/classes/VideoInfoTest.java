/*
 * Robolectric tests of VideoInfo, which reads a video's size and length through
 * MediaMetadataRetriever. Metadata is faked per URL through the retriever shadow, and a bare
 * activity's screen metrics give the bounds the video must fit.
 */
package com.veltetia.p5000.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class VideoInfoTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private final DisplayMetrics screen = activity.getResources().getDisplayMetrics();

    private VideoInfo video(String url, int width, int height) {
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        return new VideoInfo(url, activity);
    }

    @Test
    public void adaptiveSizeFitsTheSideThatIsTooLarge() {
        int w = screen.widthPixels;
        int h = screen.heightPixels;
        VideoInfo tall = video("https://cdn.example/tall.mp4", w / 2, h * 2);
        // 5000 ms in the metadata comes back as 5, so the duration is in seconds.
        assertEquals(5, tall.getVideoDuration());
        assertFalse(tall.isVideoWidescreen());
        // Too tall: the factor h / (2h) = 0.5 brings the height to h and the width from w/2 to
        // w/4, truncated; for a 1080x1920 screen that is (270, 1920).
        assertEquals(new Point((int) (w / 2 * (h * 1f / (h * 2))), h), tall.getAdaptiveWide());
        // Too wide: the width becomes w and the height h/2 is halved again by the factor w / (2w).
        assertEquals(new Point(w, (int) (h / 2 * (w * 1f / (w * 2)))),
                video("https://cdn.example/wide.mp4", w * 2, h / 2).getAdaptiveWide());
        // Too large both ways by the same factor, so the result is exactly the screen.
        assertEquals(new Point(w, h), video("https://cdn.example/big.mp4", w * 2, h * 2).getAdaptiveWide());
    }

    @Test
    public void unreadableVideoTakesScreenSize() {
        // No metadata is registered for this URL: the size falls back to the screen's and the
        // duration to 0.
        VideoInfo info = new VideoInfo("https://cdn.example/missing.mp4", activity);
        assertEquals(screen.widthPixels, info.getVideoWidth());
        assertEquals(screen.heightPixels, info.getVideoHeight());
        assertEquals(0, info.getVideoDuration());
    }
}
