/*
 * Applies one page load for OtherCollectionFragment on the UI thread by reading and writing the
 * fragment's package-private fields. A successful reply is parsed into the shared item list, which
 * is cleared first on refresh, and the adapter is updated. Paging then continues or stops by
 * comparing the returned page with total. A failed reply keeps the list and rolls back a load-more
 * page.
 */
package com.netease.hearthstoneapp.mine.fragment;

import android.view.View;

class LoadResultTask implements Runnable {
    final LoadTask loadTask;
    final String response;

    LoadResultTask(final LoadTask loadTask, final String response) {
        this.loadTask = loadTask;
        this.response = response;
    }

    @Override
    public void run() {
        // Hidden first, then set again below from the resulting item count.
        loadTask.fragment.emptyView.setVisibility(View.GONE);
        if (response != null) {
            if (loadTask.refresh)
                loadTask.fragment.items.clear();
            loadTask.fragment.parseItems(response);

            loadTask.fragment.adapter.changeData(loadTask.fragment.items);

            if (loadTask.fragment.items.size() == 0) {
                loadTask.fragment.emptyView.setVisibility(View.VISIBLE);
            } else {
                loadTask.fragment.emptyView.setVisibility(View.GONE);
                // After a refresh the list jumps back to its first row.
                if (loadTask.refresh) loadTask.fragment.listView.setSelection(0);
            }
            loadTask.fragment.loadingHelper.hide();
            loadTask.fragment.pullListView.onPullDownRefreshComplete();
            loadTask.fragment.pullListView.onPullUpRefreshComplete();

            // For example, with total 3, page 2 keeps scroll loading on, while page 3 marks that
            // there is no more data.
            if (loadTask.fragment.page >= loadTask.fragment.total) {
                loadTask.fragment.pullListView.setHasMoreData(false);
            } else {
                loadTask.fragment.pullListView.setScrollLoadEnabled(true);
                loadTask.fragment.pullListView.setHasMoreData(true);
            }
        } else {
            // a failed "load more" request does not advance the page
            if (!loadTask.refresh) loadTask.fragment.page--;
            loadTask.fragment.adapter.changeData(loadTask.fragment.items);
            if (loadTask.fragment.items.size() == 0) {
                loadTask.fragment.emptyView.setVisibility(View.VISIBLE);
            } else {
                loadTask.fragment.emptyView.setVisibility(View.GONE);
            }

            loadTask.fragment.loadingHelper.hide();
            loadTask.fragment.pullListView.onPullDownRefreshComplete();
            loadTask.fragment.pullListView.onPullUpRefreshComplete();
        }
    }
}
