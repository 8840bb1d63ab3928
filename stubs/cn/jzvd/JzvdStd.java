// Stand-in for cn.jzvd.JzvdStd (jiaozi player with standard controls), with exactly the names
// VideoPlayer.java calls: the control views as plain views made in code, おおжおおおおおお sets the
// visibility of the seven control groups, жおおжжおおお() hides the controls.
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

public class JzvdStd extends Jzvd {
    public ImageView жおおおжお;            // back button
    public TextView жおおおおおお;           // title
    public View おおжжおおおお;              // fullscreen button
    public View おおжжжおжおお;             // battery and time
    public TextView おおおおおおおжおお;      // clarity
    public LinearLayout おжжおおお;          // top container
    public LinearLayout おおおおおおおおおお;   // bottom container
    public ProgressBar おжжおおおおおお;     // bottom progress
    public ImageView おおおおжおж;           // thumbnail
    public ImageView おжおおжжжお;          // start button
    public View жжжおжお;                  // retry layout
    public ProgressBar loading;

    public JzvdStd(Context context) {
        super(context);
    }

    public JzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void おおжжおおおお(Context context) {
        super.おおжжおおおお(context);
        おおおおжおж = new ImageView(context);
        addView(おおおおжおж, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        おжжおおお = new LinearLayout(context);
        жおおおжお = new ImageView(context);
        жおおおおおお = new TextView(context);
        жおおおおおお.setTextColor(Color.WHITE);
        おおおおおおおжおお = new TextView(context);
        おおжжжおжおお = new View(context);
        おжжおおお.addView(жおおおжお);
        おжжおおお.addView(жおおおおおお);
        おжжおおお.addView(おおおおおおおжおお);
        おжжおおお.addView(おおжжжおжおお);
        addView(おжжおおお, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        おおおおおおおおおお = new LinearLayout(context);
        おおжжおおおお = new View(context);
        おおおおおおおおおお.addView(おおжжおおおお);
        addView(おおおおおおおおおお, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        おжжおおおおおお = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(おжжおおおおおお, new LayoutParams(LayoutParams.MATCH_PARENT, 4, Gravity.BOTTOM));
        おжおおжжжお = new ImageView(context);
        おжおおжжжお.setImageResource(android.R.drawable.ic_media_play);
        おжおおжжжお.setOnClickListener(v -> { if (url != null) おおおおおおжお(url, title, screen); });
        addView(おжおおжжжお, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loading = new ProgressBar(context);
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView retry = new TextView(context);
        retry.setText("重试");
        retry.setTextColor(Color.WHITE);
        retry.setOnClickListener(v -> { if (url != null) おおおおおおжお(url, title, screen); });
        жжжおжお = retry;
        addView(retry, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        おおжおおおおおお(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
    }

    /** Visibility of: top bar, bottom bar, start button, loading, thumbnail, bottom progress, retry. */
    public void おおжおおおおおお(int top, int bottom, int start, int load, int thumb, int bottomProgress, int retry) {
        おжжおおお.setVisibility(top);
        おおおおおおおおおお.setVisibility(bottom);
        おжおおжжжお.setVisibility(start);
        loading.setVisibility(load);
        おおおおжおж.setVisibility(thumb);
        おжжおおおおおお.setVisibility(bottomProgress);
        жжжおжお.setVisibility(retry);
    }

    public void жおおжжおおお() {
        おжжおおお.setVisibility(INVISIBLE);
        おおおおおおおおおお.setVisibility(INVISIBLE);
        おжおおжжжお.setVisibility(INVISIBLE);
    }

    @Override
    public void おおおおおおжお(String url, String title, int screen) {
        жおおおおおお.setText(title);
        super.おおおおおおжお(url, title, screen);
        おおжおおおおおお(VISIBLE, VISIBLE, INVISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
    }

    @Override
    public void おおおжおおおお() {
        super.おおおжおおおお();
        おおжおおおおおお(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
    }

    @Override
    public void onError() {
        super.onError();
        おおжおおおおおお(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE);
    }
}
