/*
 * Turns the JzvdStd player into a bare inline video: init hides the title, back, fullscreen,
 * battery, clarity, top, bottom, progress and start controls, the bottom bar and start button are
 * hidden again whenever the player changes control visibility, and the poster is hidden once
 * playing starts. setUp passes the video address through the app's cache proxy before the player
 * sees it, and the static mute setting is applied again on each prepare through updateVolume.
 */
package com.sollario.fjhfjr.uidkke.cclade;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.core.base.application.CameraApplication;

/**
 * The volume field is static, so one mute state applies to every instance and to Jzvd.CURRENT_JZVD.
 */
public class VideoPlayer extends JzvdStd {

    public Context context;

    public static int volume = 1;// 0 静音，1 非静音。

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public VideoPlayer(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Stores the setting and applies it at once to the current player, if there is one.
     */
    public static void setVolume(int volume) {
        VideoPlayer.volume = volume;
        updateVolume();
    }

    /**
     * Does nothing while Jzvd.CURRENT_JZVD is null. Any volume other than 0 sets both channels to 1.
     */
    public static void updateVolume() {
        if (Jzvd.CURRENT_JZVD == null) return;
        if (volume == 0) {
            Jzvd.CURRENT_JZVD.mediaInterface.setVolume(0, 0);
        } else {
            Jzvd.CURRENT_JZVD.mediaInterface.setVolume(1, 1);
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);

        backButton.setVisibility(GONE);
        titleTextView.setVisibility(GONE);
        fullscreenButton.setVisibility(GONE);
        batteryTimeLayout.setVisibility(GONE);
        clarity.setVisibility(GONE);
        topContainer.setVisibility(GONE);
        bottomContainer.setVisibility(GONE);
        bottomProgressBar.setVisibility(GONE);
        posterImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        startButton.setVisibility(GONE);
    }


    /**
     * The parent sets visibilities for each state; hiding the bottom bar and start button
     * afterwards keeps them hidden in every state.
     */
    @Override
    public void setAllControlsVisiblity(int top, int bottom, int start,
                                int load, int thumb, int bottomProgress,
                                int retry) {
        super.setAllControlsVisiblity(top, bottom, start, load, thumb, bottomProgress,
                retry);
        bottomContainer.setVisibility(GONE);
        startButton.setVisibility(GONE);
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        posterImageView.setVisibility(GONE);
        dissmissControlView();
    }

    @Override
    public void onPrepared() {
        super.onPrepared();

        // Runs after the super call, so the shared mute state is applied to whatever Jzvd.CURRENT_JZVD
        // holds afterwards.
        updateVolume();
    }

    @Override
    public void setUp(String videoUrl, String title, int screen) {
        // The retry layout is hidden before the parent sets up the new source.
        mRetryLayout.setVisibility(GONE);
        super.setUp(CameraApplication.VideoCacheServerProvider.INSTANCE.get(context).getProxyUrl(videoUrl), title, screen);

    }
}
