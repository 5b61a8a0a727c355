/*
 * Inflates the message_like_fragment layout with no parent view and calls an initViews that has no
 * body, so the fragment binds no data and sets no listeners.
 */
package com.netease.hearthstoneapp.personalcenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.hearthstoneapp.R;

import ne.sh.utils.commom.base.NeFragment;

public class MessageLikeFragment extends NeFragment {

    private View rootView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.message_like_fragment, null);
        initViews();
        return rootView;
    }

    private void initViews() {

    }

}
