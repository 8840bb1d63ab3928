package com.sollario.fjhfjr.uidkke.cclade;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.core.base.application.CameraApplication;

/**
 * The volume field is static, so one mute state applies to every instance and to Jzvd.おおおおおおおж.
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

    public static void setVolume(int volume) {
        VideoPlayer.volume = volume;
        updateVolume();
    }

    /**
     * Does nothing while Jzvd.おおおおおおおж is null. Any volume other than 0 sets both channels to 1.
     */
    public static void updateVolume() {
        if (Jzvd.おおおおおおおж == null) return;
        if (volume == 0) {
            Jzvd.おおおおおおおж.жおжおお.setVolume(0, 0);
        } else {
            Jzvd.おおおおおおおж.жおжおお.setVolume(1, 1);
        }
    }

    @Override
    public void おおжжおおおお(Context context) {
        super.おおжжおおおお(context);

        жおおおжお.setVisibility(GONE);
        жおおおおおお.setVisibility(GONE);
        おおжжおおおお.setVisibility(GONE);
        おおжжжおжおお.setVisibility(GONE);
        おおおおおおおжおお.setVisibility(GONE);
        おжжおおお.setVisibility(GONE);
        おおおおおおおおおお.setVisibility(GONE);
        おжжおおおおおお.setVisibility(GONE);
        おおおおжおж.setScaleType(ImageView.ScaleType.FIT_XY);

        おжおおжжжお.setVisibility(GONE);
    }


    @Override
    public void おおжおおおおおお(int full, int visibility, int width,
                                int height, int orientation, int ignoreX,
                                int ignoreY) {
        super.おおжおおおおおお(full, visibility, width, height, orientation, ignoreX,
                ignoreY);
        おおおおおおおおおお.setVisibility(GONE);
        おжおおжжжお.setVisibility(GONE);
    }

    @Override
    public void おおおжおおおお() {
        super.おおおжおおおお();
        おおおおжおж.setVisibility(GONE);
        жおおжжおおお();
    }

    @Override
    public void おおおおжおおお() {
        super.おおおおжおおお();

        // Runs after the super call, so the shared mute state is applied to whatever Jzvd.おおおおおおおж
        // holds afterwards.
        updateVolume();
    }

    @Override
    public void おおおおおおжお(String videoUrl, String title, int cacheDuration) {
        жжжおжお.setVisibility(GONE);
        // The superclass receives the URL returned by getProxyUrl, not videoUrl itself.
        super.おおおおおおжお(CameraApplication.ImageLoaderProvider.INSTANCE.get(context).getProxyUrl(videoUrl), title, cacheDuration);

    }
}
