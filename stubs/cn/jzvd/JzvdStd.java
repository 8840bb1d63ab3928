// Stand-in for cn.jzvd.JzvdStd (jiaozi player 7.7.0 with standard controls), with the real library's names
// for what VideoPlayer.java calls: the control views as plain views made in code, setAllControlsVisiblity sets the
// visibility of the seven control groups, dissmissControlView() hides the controls.
package cn.jzvd;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The controls switch between three layouts on Jzvd's state calls: setUp shows both bars, the
 * loading spinner and the poster; onStatePlaying leaves only the thin bottom progress bar;
 * onStateError shows the poster and retry. The start button and retry both re-run setUp with the
 * stored url, title and screen, and do nothing while url is null. Jzvd's constructor runs init, so
 * the control fields exist before any setUp.
 */
public class JzvdStd extends Jzvd {
    public ImageView backButton;
    public TextView titleTextView;
    public View fullscreenButton;
    public View batteryTimeLayout;
    public TextView clarity;
    public LinearLayout topContainer;
    public LinearLayout bottomContainer;
    public ProgressBar bottomProgressBar;
    public ImageView posterImageView;
    public ImageView startButton;
    public View mRetryLayout;
    public ProgressBar loadingProgressBar;

    public JzvdStd(Context context) {
        super(context);
    }

    public JzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        posterImageView = new ImageView(context);
        addView(posterImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        topContainer = new LinearLayout(context);
        backButton = new ImageView(context);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        clarity = new TextView(context);
        batteryTimeLayout = new View(context);
        topContainer.addView(backButton);
        topContainer.addView(titleTextView);
        topContainer.addView(clarity);
        topContainer.addView(batteryTimeLayout);
        addView(topContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        bottomContainer = new LinearLayout(context);
        fullscreenButton = new View(context);
        bottomContainer.addView(fullscreenButton);
        addView(bottomContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bottomProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(bottomProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, 4, Gravity.BOTTOM));
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(v -> { if (url != null) setUp(url, title, screen); });
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingProgressBar = new ProgressBar(context);
        addView(loadingProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView retry = new TextView(context);
        retry.setText("重试");
        retry.setTextColor(Color.WHITE);
        retry.setOnClickListener(v -> { if (url != null) setUp(url, title, screen); });
        mRetryLayout = retry;
        addView(retry, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setAllControlsVisiblity(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
    }

    /** Visibility of: top bar, bottom bar, start button, loading, thumbnail, bottom progress, retry. */
    public void setAllControlsVisiblity(int top, int bottom, int start, int load, int thumb, int bottomProgress, int retry) {
        topContainer.setVisibility(top);
        bottomContainer.setVisibility(bottom);
        startButton.setVisibility(start);
        loadingProgressBar.setVisibility(load);
        posterImageView.setVisibility(thumb);
        bottomProgressBar.setVisibility(bottomProgress);
        mRetryLayout.setVisibility(retry);
    }

    public void dissmissControlView() {
        topContainer.setVisibility(INVISIBLE);
        bottomContainer.setVisibility(INVISIBLE);
        startButton.setVisibility(INVISIBLE);
    }

    @Override
    public void setUp(String url, String title, int screen) {
        titleTextView.setText(title);
        super.setUp(url, title, screen);
        setAllControlsVisiblity(VISIBLE, VISIBLE, INVISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        setAllControlsVisiblity(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
    }

    @Override
    public void onStateError() {
        super.onStateError();
        setAllControlsVisiblity(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE);
    }
}
