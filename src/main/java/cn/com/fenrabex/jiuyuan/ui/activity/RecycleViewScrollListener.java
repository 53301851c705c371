/*
 * Scroll listener for a vertical RecyclerView that fires onLoadMore once each time a downward
 * scroll reaches the last item. It holds an at-end flag that blocks repeat calls until the list
 * grows or the user leaves the bottom. It reads positions from the LinearLayoutManager given to
 * its constructor, which must be the one the RecyclerView uses.
 */
package cn.com.fenrabex.jiuyuan.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView 分页: 向下滑动到最后一条时调用 onLoadMore
 */
public abstract class RecycleViewScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;
    // 上一次是否已经到底, 到底后只触发一次, 直到列表变长或离开底部
    private boolean atEnd = false;

    public RecycleViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // An empty list never counts as the end, so loading never starts from zero items here.
        int total = layoutManager.getItemCount();
        int last = layoutManager.findLastVisibleItemPosition();
        // Example: 20 items with last visible index 19 gives end true, and the first downward
        // scroll there calls onLoadMore.
        boolean end = total > 0 && last >= total - 1;
        if (end && !atEnd && dy > 0) {
            atEnd = true;
            onLoadMore();
            // Returning keeps atEnd true. Once more items arrive, e.g. total 40 with last 19, end
            // becomes false and the flag resets.
            return;
        }
        // Upward or sideways scrolls also update the flag, so arriving at the bottom that way
        // marks it as reached without loading.
        atEnd = end;
    }

    public abstract void onLoadMore();
}
