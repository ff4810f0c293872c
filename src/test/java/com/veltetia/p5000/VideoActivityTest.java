package com.veltetia.p5000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.veltetia.p5000.classes.CustomVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Test
    public void wideVideoPlaysLandscapeFullScreen() throws Exception {
        String url = "https://cdn.example/wide.mp4";
        // Metadata is registered under the URL before the activity reads it: 160x90 is wider than
        // tall, rotation 0, 5000 ms long.
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "90");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");

        // the portal's customer://videoUrl link, as MainActivity hands it on
        MainActivity main = Portal.startAgreed().get();
        // The intent is the one MainActivity starts, so the extra's name and value come from the
        // real link handling.
        Portal.webView(main).getWebViewClient().shouldOverrideUrlLoading(Portal.webView(main), "customer://videoUrl=" + url);
        Intent intent = shadowOf(main).getNextStartedActivity();
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // Idles so that any work the activity posted during setup runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        assertTrue((video.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        CustomVideoView view = video.findViewById(R.id.videoView);
        ShadowVideoView shadow = shadowOf(view);
        assertEquals(url, shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        // smaller than the screen both ways: scaled up to the screen's width
        DisplayMetrics screen = video.getResources().getDisplayMetrics();
        assertEquals(screen.widthPixels, view.getMeasuredWidth());
        // Height keeps the 160:90 ratio: for a screen 1080 pixels wide, 90 * (1080 / 160f) =
        // 607.5, truncated to 607.
        assertEquals((int) (90 * (screen.widthPixels / 160f)), view.getMeasuredHeight());
    }

    @Test
    public void noUrlShowsErrorDialogThatCloses() {
        // An intent with no videoUrl extra.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, new Intent()).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The error dialog carries the launcher icon, and its positive button finishes the
        // activity once the looper runs.
        assertEquals(R.mipmap.ic_launcher, shadowOf(dialog).getIconId());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isFinishing());
    }
}
