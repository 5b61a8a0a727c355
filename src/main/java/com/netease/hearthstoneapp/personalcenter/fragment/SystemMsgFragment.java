/*
 * Lists system letters from SysLetterRepository, opens a detail screen on tap, and refreshes after
 * the detail returns a letter id. onCreateView builds the views, then loads letters synchronously.
 * refreshList creates the adapter once and later replaces its data, and checkEmpty shows the empty
 * image. onActivityCreated writes "-1" to the UnReadSysNot preference, and the context kept in
 * onAttach feeds the adapter.
 */
package com.netease.hearthstoneapp.personalcenter.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.personalcenter.activity.LettersSysMsgDetailActivity;

import app.config.loading.LoadingIndicator;

import app.util2.PrefStore;

import java.util.ArrayList;

import ne.sh.utils.commom.base.NeFragment;

import netease.ssapp.frame.personalcenter.letter.bean.SysLetterBean;
import netease.ssapp.frame.personalcenter.letter.dataHelper.SysLetterAdapter;
import netease.ssapp.frame.personalcenter.letter.dataHelper.SysLetterRepository;

import app.drarodex.SysLetterStore;

public class SystemMsgFragment extends NeFragment implements
		AdapterView.OnItemClickListener {

	private ListView listView;
	private SysLetterAdapter adapter;
	private RelativeLayout loadFailedLayout;
	private SysLetterRepository letterHelper = null;
	private ArrayList<SysLetterBean> letters = null;
	private String selectedContent;
	private Context context;
	private ImageView emptyImage;
    private LoadingIndicator loadingView;

	/**
	 * Returns true when there are no letters, which lets clearLetters skip work; it only ever
	 * makes the empty image visible.
	 */
	private boolean checkEmpty(){
		if (letters.size() == 0) {
			emptyImage.setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}

	/**
	 * Marks the letter as pushed in SysLetterStore, then reloads from the repository so the list
	 * and adapter reflect the change.
	 */
	private void deleteLetter(String autoincrementId) {
		SysLetterStore.getInstance(getActivity()).markPushed(autoincrementId);
        letters = letterHelper.getLetters();
        refreshList();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		PrefStore.putString("UnReadSysNot", "-1");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 matches startActivityForResult in onItemClick, and -1 is
		// Activity.RESULT_OK; only then is the returned id handled.
		if (requestCode == 1) {
			if (resultCode == -1) {
				if (data != null && data.getExtras() != null) {
                    String autoincrementId = data.getExtras().getString("autoincrement_id");
					deleteLetter(autoincrementId);
				}
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_letters, container, false);
        initViews(rootView);
        loadLetters();
		return rootView;
	}

    /**
     * Must follow initViews, since refreshList and the indicator use its views. It also creates
     * letterHelper, which deleteLetter and clearLetters need.
     */
    private void loadLetters(){
        letterHelper = new SysLetterRepository(getActivity());
        letters = letterHelper.getLetters();
        refreshList();
        loadingView.hide();
    }

    private void initViews(View rootView){
        listView = (ListView) rootView.findViewById(R.id.list_sysmsg);
        loadFailedLayout = (RelativeLayout) rootView.findViewById(R.id.add_loadingfailed);
        emptyImage = (ImageView) rootView.findViewById(R.id.no_letters_pic_sys);

        loadingView = new LoadingIndicator(rootView);
        loadingView.show();
        loadFailedLayout.setVisibility(View.GONE);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnItemClickListener(this);
    }

    /**
     * The first call wraps the letters list itself; later calls load a fresh list from the
     * repository into adapter.data. The letters field and the adapter data can therefore be
     * separate lists, which is why clearLetters clears both.
     */
    private void refreshList(){
        if (adapter == null) {
            adapter = new SysLetterAdapter(context, letters);
            listView.setAdapter(adapter);
        } else {
            adapter.data = letterHelper.getLetters();
            adapter.notifyDataSetChanged();
        }
        checkEmpty();
    }

	/**
	 * Requires onCreateView to have run, since it uses the adapter and letterHelper. It clears
	 * storage, the field list and the adapter list in that order.
	 */
	public void clearLetters() {
		if(!checkEmpty()) {
			letterHelper.clearLetters();
			letters.clear();
			adapter.data.clear();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes the letters field, so that field must match the adapter's order. The
		// sysid sent as autoincrement_id comes back through onActivityResult.
		selectedContent = letters.get(position).getSysMsg().toString();
		Intent intent = new Intent(getActivity(),
				LettersSysMsgDetailActivity.class);
		String autoincrementId = letters.get(position).getSysid();
		intent.putExtra("sysmContent", selectedContent);
		intent.putExtra("autoincrement_id", autoincrementId);
		startActivityForResult(intent, 1);
	}
}
