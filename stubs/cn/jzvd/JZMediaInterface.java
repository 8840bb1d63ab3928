// Stand-in for the jiaozi player's media interface (cn.jzvd, served, but its player cannot prepare under
// Robolectric; see Jzvd.java): plays one URL with android.media.MediaPlayer.
package cn.jzvd;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

/**
 * prepare releases any earlier MediaPlayer, starts the new one once it is prepared, and sends
 * failures to the owning Jzvd's onStateError.
 */
public class JZMediaInterface {
    public final Jzvd jzvd;
    public MediaPlayer mediaPlayer;
    public float leftVolume = 1f, rightVolume = 1f;

    public JZMediaInterface(Jzvd jzvd) {
        this.jzvd = jzvd;
    }

    public void prepare(String url, SurfaceHolder holder) {
        release();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(jzvd.getContext(), Uri.parse(url));
            if (holder != null) mediaPlayer.setDisplay(holder);
            mediaPlayer.setVolume(leftVolume, rightVolume);
            mediaPlayer.setOnPreparedListener(mp -> { mp.start(); jzvd.onPrepared(); });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> { jzvd.onStateError(); return true; });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            jzvd.onStateError();
        }
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        if (mediaPlayer != null) mediaPlayer.setVolume(left, right);
    }

    public void release() {
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
    }
}
