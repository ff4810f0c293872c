/*
 * Plays the video whose URL arrives in the "videoUrl" extra, as sent by MainActivity's webCall.
 * onCreate reads the extra and calls playVideo; when the extra is absent it shows an error dialog
 * whose only button finishes the activity. playVideo builds a VideoInfo from the URL, switches to
 * fullscreen landscape when that info reports a widescreen video, and starts CustomVideoView with
 * a MediaController attached.
 */
package com.veltetia.p5000;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;

import androidx.appcompat.app.AppCompatActivity;

import com.veltetia.p5000.classes.CustomVideoView;
import com.veltetia.p5000.classes.VideoInfo;

public class VideoActivity extends AppCompatActivity {

    /**
     * Assigned only from the intent extra, and read by playVideo, so it must be set before that
     * call.
     */
    String videoUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        Intent intent = getIntent();
        if (intent.hasExtra("videoUrl")) {
            videoUrl = intent.getStringExtra("videoUrl");
            playVideo();
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
            .setTitle("错误")
            .setMessage("没有发现视频信息")
            .setIcon(R.mipmap.ic_launcher)
            .setPositiveButton("点击返回", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            })
            .create();

            alertDialog.show();
        }
    }

    private void playVideo() {
        VideoInfo videoInfo = new VideoInfo(videoUrl, this);

        // Non-widescreen videos keep the default window flags and orientation.
        if (videoInfo.isVideoWidescreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        CustomVideoView videoView = findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        // The controller is attached and the info set before start so playback begins with both in
        // place.
        videoView.setVideoInfo(videoInfo);

        videoView.start();
        videoView.requestFocus();
    }
}
