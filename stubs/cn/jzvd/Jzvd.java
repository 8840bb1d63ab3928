// Stand-in for cn.jzvd.Jzvd (jiaozi player base view), with exactly the names VideoPlayer.java calls:
// a plain video view (SurfaceView + MediaPlayer). おおおおおおおж is the player now playing,
// жおжおお its media, おおжжおおおお(Context) builds the view, おおおおおおжお(url, title, screen) sets the
// source and starts preparing, おおおおжおおお() runs when prepared, おおおжおおおお() when playing.
package cn.jzvd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class Jzvd extends FrameLayout {
    public static Jzvd おおおおおおおж;
    public JZMediaInterface жおжおお;
    public SurfaceView surfaceView;
    public String url;
    public String title;
    public int screen;
    public int state = -1; // -1 idle, 1 preparing, 2 playing, 3 error

    public Jzvd(Context context) {
        super(context);
        おおжжおおおお(context);
    }

    public Jzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
        おおжжおおおお(context);
    }

    public void おおжжおおおお(Context context) {
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        жおжおお = new JZMediaInterface(this);
    }

    public void おおおおおおжお(String url, String title, int screen) {
        this.url = url;
        this.title = title;
        this.screen = screen;
        if (おおおおおおおж != null && おおおおおおおж != this) おおおおおおおж.жおжおお.release();
        おおおおおおおж = this;
        state = 1;
        жおжおお.prepare(url, surfaceView.getHolder());
    }

    public void おおおおжおおお() {
        おおおжおおおお();
    }

    public void おおおжおおおお() {
        state = 2;
    }

    public void onError() {
        state = 3;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        жおжおお.release();
        if (おおおおおおおж == this) おおおおおおおж = null;
    }
}
