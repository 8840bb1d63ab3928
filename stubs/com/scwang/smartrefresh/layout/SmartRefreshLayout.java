// Stand-in for SmartRefreshLayout 1.x (not served): a frame around one scrolling child. Pulling down
// while the child is at its top starts a refresh; pulling up while it is at its bottom starts a
// load-more (when enabled by setEnableLoadMore).
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * A pull is judged only on release, by the distance from ACTION_DOWN against the touch slop and by
 * whether the child is at its scroll edge. No new pull fires until finishRefresh or finishLoadMore
 * clears the busy flag. Nothing moves while dragging, unlike the library, which shows a header or
 * footer.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshLoadMoreListener listener;
    private boolean enableLoadMore = true;
    public boolean refreshing, loadingMore;
    private float downY;
    private final int touchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        this.enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loadingMore = false;
        return this;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && pullDirection(ev.getY() - downY) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && listener != null && !refreshing && !loadingMore) {
            int dir = pullDirection(ev.getY() - downY);
            if (dir > 0) {
                refreshing = true;
                listener.onRefresh(this);
            } else if (dir < 0) {
                loadingMore = true;
                listener.onLoadMore(this);
            }
        }
        return true;
    }

    /** 1 = refresh pull, -1 = load-more pull, 0 = neither. */
    private int pullDirection(float dy) {
        View c = content();
        if (dy > touchSlop && (c == null || !c.canScrollVertically(-1))) return 1;
        if (dy < -touchSlop && enableLoadMore && (c == null || !c.canScrollVertically(1))) return -1;
        return 0;
    }
}
