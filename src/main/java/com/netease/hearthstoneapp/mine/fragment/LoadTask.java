/*
 * Fetches one page for OtherCollectionFragment on a worker thread and hands the raw reply to
 * LoadResultTask on the UI thread. The URL is built at run time from the fragment's current page,
 * and nothing is posted once the fragment is detached.
 */
package com.netease.hearthstoneapp.mine.fragment;

import app.config.ServerUrls;

import app.net.HttpUtils;

class LoadTask implements Runnable {
    final OtherCollectionFragment fragment;
    final boolean refresh;

    LoadTask(final OtherCollectionFragment fragment, final boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        String jsonString = HttpUtils.getWithCookie(fragment.buildListUrl(), ServerUrls.hstgcepUrl);

        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new LoadResultTask(this, jsonString));
        }
    }
}
