/*
 * Inflates the fixed card layout and keeps no state or listeners of its own; onActivityCreated
 * only calls through to the base class.
 */
package com.netease.hearthstoneapp.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.hearthstoneapp.R;

import ne.sh.utils.commom.base.NeFragment;

/**
 * 卡牌页面
 *
 */
public class CardMainFragment extends NeFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mian_card, container, false);
    }
}
