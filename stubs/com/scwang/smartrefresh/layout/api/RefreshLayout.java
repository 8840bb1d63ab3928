// Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface (not served).
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();
}
