/*
 * Shows the tool tab: onCreateView inflates fragment_mian_tool without attaching it, and no
 * listeners or data loading are set up, so the screen is only what that layout defines.
 */
package com.netease.hearthstoneapp.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.hearthstoneapp.R;

import ne.sh.utils.commom.base.NeFragment;

public class ToolMainFragment extends NeFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mian_tool, container, false);

        return rootView;
    }
}
