/*
 * Plays a bundled raw video muted and looped, using the view's background to cover the time before
 * the video is ready and any failure. setActivity must be called before setVideo, because the
 * video's URI is built from the activity's package name; play then starts playback.
 */
package com.dalsatra.nixpaintComex.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A silent, looping animation. It shows the first frame until the video plays, and the fallback
 * image when the video can't be played.
 */
public class PassiveVideoView extends VideoView {
    private Activity activity;

    public PassiveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setVideo(int videoResource, final int fallbackResource, int firstFrameResource) {
        setBackgroundResource(firstFrameResource);
        setOnPreparedListener(player -> {
            player.setVolume(0, 0);
            player.setLooping(true);
            // Dropping the first-frame background lets the video surface show through.
            setBackground(null);
        });
        setOnErrorListener((player, what, extra) -> {
            setBackgroundResource(fallbackResource);
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own.
            return true;
        });
        setVideoURI(Uri.parse("android.resource://" + activity.getPackageName() + "/" + videoResource));
    }

    public void play() {
        start();
    }
}
