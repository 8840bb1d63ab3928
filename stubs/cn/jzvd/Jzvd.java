// Stand-in for cn.jzvd.Jzvd (jiaozi player 7.7.0 base view), with the real library's names for what
// VideoPlayer.java calls: a plain video view (SurfaceView + MediaPlayer). The real library is served, but under
// Robolectric its TextureView never gets a surface, so it never prepares. CURRENT_JZVD is the player now playing,
// mediaInterface its media, init(Context) builds the view, setUp(url, title, screen) sets the
// source and starts preparing (the real one waits for startVideo()), onPrepared() runs when prepared,
// onStatePlaying() when playing.
package cn.jzvd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class Jzvd extends FrameLayout {
    public static Jzvd CURRENT_JZVD;
    public JZMediaInterface mediaInterface;
    public SurfaceView surfaceView;
    public String url;
    public String title;
    public int screen;
    public int state = -1; // -1 idle, 1 preparing, 2 playing, 3 error

    public Jzvd(Context context) {
        super(context);
        init(context);
    }

    public Jzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mediaInterface = new JZMediaInterface(this);
    }

    public void setUp(String url, String title, int screen) {
        this.url = url;
        this.title = title;
        this.screen = screen;
        if (CURRENT_JZVD != null && CURRENT_JZVD != this) CURRENT_JZVD.mediaInterface.release();
        CURRENT_JZVD = this;
        state = 1;
        mediaInterface.prepare(url, surfaceView.getHolder());
    }

    public void onPrepared() {
        onStatePlaying();
    }

    public void onStatePlaying() {
        state = 2;
    }

    public void onStateError() {
        state = 3;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mediaInterface.release();
        if (CURRENT_JZVD == this) CURRENT_JZVD = null;
    }
}
