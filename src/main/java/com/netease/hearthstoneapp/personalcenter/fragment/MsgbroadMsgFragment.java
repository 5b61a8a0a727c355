/*
 * Reads the current user's letters from DraroDexStore once when the view is created and binds them
 * to a MsgBroadAdapter. initViews runs first, because initAdapter needs listView and noLettersPic.
 * The no-letters picture is shown by default and hidden only when the query returns rows.
 * removeLetter deletes from the store and re-queries the whole list rather than editing the
 * adapter's data in place.
 */
package com.netease.hearthstoneapp.personalcenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.config.loading.LoadingIndicator;

import com.netease.hearthstoneapp.R;

import app.drarodex.DraroDexStore;
import app.account.SessionState;

import java.util.ArrayList;

import ne.sh.utils.commom.base.NeFragment;

import netease.ssapp.frame.personalcenter.letter.bean.MsgBroadLetterBean;
import netease.ssapp.frame.personalcenter.letter.dataHelper.MsgBroadAdapter;

/**
 * Lists message-board letters stored for the current user in DraroDexStore.
 */
public class MsgbroadMsgFragment extends NeFragment implements AdapterView.OnItemClickListener {
	
	private View rootView;
	private MsgBroadAdapter adapter;
	private ListView listView;
	public ImageView noLettersPic;
	private LoadingIndicator loadingIndicator;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.msgborad_msg, container,false);
		initViews();
		initAdapter();
		return rootView;
	}
	
	private void initAdapter() {
		// The indicator is built on the root view; showLoading and hideLoading delegate to it.
		loadingIndicator = new LoadingIndicator(this.rootView);
		
		ArrayList<MsgBroadLetterBean> data = DraroDexStore.getInstance(getActivity()).queryByUid(SessionState.userProfile.getInformation().getUid());
		adapter = new MsgBroadAdapter(getActivity(),data);	
		listView.setAdapter(adapter);
		if (data.size() > 0) {
			noLettersPic.setVisibility(View.GONE);
		}
	}
	
	private void initViews(){
		listView = (ListView) rootView.findViewById(R.id.msgBoradMsgList);
		noLettersPic = (ImageView) rootView.findViewById(R.id.no_letters_pic_msgBoradMsg);
		noLettersPic.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(this);
	}

	private void showLoading(View fragment) {
		loadingIndicator.show();
	}

	private void hideLoading() {
		loadingIndicator.hide();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	public void removeLetter(String letterId){
		DraroDexStore.getInstance(getActivity()).deleteByUid(letterId);
		// The adapter's data is replaced with a fresh query by the current uid, then
		// notifyDataSetChanged redraws the list.
		adapter.data = DraroDexStore.getInstance(getActivity()).queryByUid(SessionState.userProfile.getInformation().getUid());
		adapter.notifyDataSetChanged();
		noLettersPic.setVisibility(View.VISIBLE);
	}

}
