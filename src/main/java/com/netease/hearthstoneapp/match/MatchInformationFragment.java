/*
 * Inflates a static information layout and returns it; no data is loaded and clicks do nothing.
 */
package com.netease.hearthstoneapp.match;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.hearthstoneapp.R;

import ne.sh.utils.commom.base.NeFragment;

public class MatchInformationFragment extends NeFragment implements View.OnClickListener {
    private View rootView;

    @Override
    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);


    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = paramLayoutInflater.inflate(R.layout.match_information_fragment, paramViewGroup, false);
        return rootView;
    }

    @Override
    public void onClick(View paramView) {

    }
}
