/*
 * Shows verification entries for the current user's uid, loaded through MessageBoardManager into a
 * VerificationAdapter. onCreateView inflates the layout, hides the empty image and creates the
 * adapter in loadVerifications. The public reload methods replace the adapter's data, so they need
 * onCreateView to have run first.
 */
package com.netease.hearthstoneapp.personalcenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.netease.hearthstoneapp.R;

import app.config.loading.LoadingIndicator;

import java.util.ArrayList;
import java.util.List;

import ne.sh.utils.commom.base.NeFragment;

import netease.ssapp.frame.personalcenter.letter.bean.VerificationBean;
import netease.ssapp.frame.personalcenter.letter.dataHelper.VerificationAdapter;

import app.drarodex.MessageBoardManager;
import app.account.SessionState;

public class VerificationMsgFragment extends NeFragment{

	private View rootView;
	private ListView listView;
    private VerificationAdapter adapter;
	private LoadingIndicator loadingView;
	private ImageView emptyImage;

    private void initViews(){
        listView = (ListView) rootView.findViewById(R.id.customerVerificaionList);
		emptyImage = (ImageView) rootView.findViewById(R.id.no_letters_pic_verification);
        emptyImage.setVisibility(View.GONE);
    }

    /**
     * Resets the manager before loading again. Unlike updateEmptyState, it makes the empty image
     * visible without checking the list size.
     */
    public void reloadVerifications() {
        MessageBoardManager.getInstance(getActivity()).reset();
        adapter.changeData(MessageBoardManager.getInstance(getActivity())
                .loadVerifications(SessionState.userProfile.getInformation().getUid()));
		emptyImage.setVisibility(View.VISIBLE);
    }

    /**
     * The loading indicator is given to the adapter and hidden right after this synchronous load.
     * An empty list, size 0, makes the empty image visible.
     */
    public void loadVerifications() {
        loadingView = new LoadingIndicator(rootView);
        ArrayList<VerificationBean> list = MessageBoardManager.getInstance(getActivity())
                .loadVerifications(SessionState.userProfile.getInformation().getUid());
        adapter = new VerificationAdapter(getActivity(), list, loadingView);
        listView.setAdapter(adapter);
        loadingView.hide();

        if (list.size() <= 0) {
            emptyImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads for the same uid and toggles the empty image by size: 0 shows it, and any entry
     * hides it.
     */
    public void updateEmptyState() {
    	List<VerificationBean> list = MessageBoardManager.getInstance(getActivity())
    			.loadVerifications(SessionState.userProfile.getInformation().getUid());
    	adapter.changeData(list);
        if (list.size() <= 0) {
			emptyImage.setVisibility(View.VISIBLE);
        }else{
			emptyImage.setVisibility(View.GONE);
		}
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.verification, container, false);
        initViews();
        loadVerifications();
		return rootView;
	}
}
