/*
 * Scroll listener that asks a subclass for more items once the last visible position comes within
 * a threshold of the list's end. The loading and hasMore flags gate requests: the subclass calls
 * markLoading when a load starts and onLoadStateChanged when it ends, and reset allows loading
 * again.
 */
package com.taltenor.apps.carexs.dialogs;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private int visibleThreshold = 5;
    private boolean hasMore;
    private boolean loading;

    private RecyclerView.LayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        reset();
    }

    public EndlessScrollListener(LinearLayoutManager layoutManager, int visibleThreshold) {
        this.layoutManager = layoutManager;
        this.visibleThreshold = visibleThreshold;
        reset();
    }

    private void loadMoreIfNeeded() {
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItem = 0;
        if (layoutManager instanceof LinearLayoutManager) {
            firstVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        else if (layoutManager instanceof GridLayoutManager) {
            firstVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        // With the default threshold 5 and 40 items, a last visible position of 35 or more
        // triggers a load while more data is expected.
        if ((firstVisibleItem + visibleThreshold >= totalItemCount) && hasMore) {
            onLoadMore();
        }
    }

    public abstract void onLoadMore();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Scroll events during a load are ignored, so markLoading must be called before or from
        // onLoadMore to avoid repeated requests.
        if (!loading) {
            loadMoreIfNeeded();
        }
    }

    public void onLoadStateChanged(LoadState loadState) {
        loading = false;
        switch (loadState) {
            case Failed: reset(); break;
            case NoMoreDataAvailable: hasMore = false; break;
            // Rechecks at once, since the new items may still leave the end within the threshold
            // without further scrolling.
            case MoreDataAvailable: loadMoreIfNeeded(); break;
            default: break;
        }
    }

    public void reset() {
        loading = false;
        hasMore = true;
    }

    public void markLoading() {
        loading = true;
    }

    public static enum LoadState {
        Failed, MoreDataAvailable, NoMoreDataAvailable
    }

}
