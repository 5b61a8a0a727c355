/*
 * Shows the personal page in one of two states, chosen in onCreateView from
 * SessionState.loginInfo. When logged in, it shows the game scroll area and background images and
 * fills five game status labels from the user profile. When logged out, it shows a login prompt
 * whose button opens BtlLoginActivity.
 */
package com.netease.hearthstoneapp.personalcenter.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;

import ne.sh.utils.commom.base.NeFragment;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;
import netease.ssapp.frame.personalcenter.login.activity.BtlLoginActivity;

import app.account.SessionState;

public class PersonalFragment extends NeFragment implements View.OnClickListener {

	private View rootView;
	private LinearLayout unloginLayout;
	private Button loginButton;

	private ScrollView gameLayout;
	private TextView wowStatus;
	private TextView sc2Status;
    private TextView hsStatus;
	private TextView hosStatus;
    private TextView d3Status;

    private ImageView backgroundImage;
    private ImageView frameImage;

	/**
	 * Each game flag is compared with "1"; only a match turns the label green and sets the
	 * activated text, and any other value leaves the layout's default text. Calling equals on each
	 * flag requires every getter to return non-null.
	 */
	private void refreshServiceStatus() {

        sc2Status = (TextView) rootView.findViewById(R.id.status_sc2);
        wowStatus = (TextView) rootView.findViewById(R.id.status_wow);
        hsStatus = (TextView) rootView.findViewById(R.id.status_hs);
        hosStatus = (TextView) rootView.findViewById(R.id.status_hos);
        d3Status = (TextView) rootView.findViewById(R.id.status_d3);
        int colorActivate = Color.parseColor("#387E00");
        UserInformation profile = SessionState.userProfile.getInformation();
		if (profile.getSc2().equals("1")) {
            sc2Status.setTextColor(colorActivate);
            sc2Status.setText("已激活");
        }
        if (profile.getWow().equals("1")) {
            wowStatus.setTextColor(colorActivate);
            wowStatus.setText("已激活");
        }
        if (profile.getHs().equals("1")) {
            hsStatus.setTextColor(colorActivate);
            hsStatus.setText("已激活");
        }
        if (profile.getHos().equals("1")) {
            hosStatus.setTextColor(colorActivate);
            hosStatus.setText("已激活");
        }
        if (profile.getD3().equals("1")) {
            d3Status.setTextColor(colorActivate);
            d3Status.setText("已激活");
        }
	}

	/**
	 * Finds the two alternative layouts and background images, then toggles them as a pair so
	 * exactly one of the game area and the login prompt is visible.
	 */
	private void initLoginState(){
        gameLayout = (ScrollView) rootView.findViewById(R.id.layout_mygame);
        unloginLayout = (LinearLayout) rootView.findViewById(R.id.layout_unlogin);

        frameImage = (ImageView) rootView.findViewById(R.id.iv_bg_frame_pc);
        backgroundImage = (ImageView) rootView.findViewById(R.id.iv_bg_pc);

       if (SessionState.loginInfo.isLoggedIn()){
		   gameLayout.setVisibility(View.VISIBLE);
		   unloginLayout.setVisibility(View.GONE);
		   refreshServiceStatus();

           frameImage.setVisibility(View.VISIBLE);
           backgroundImage.setVisibility(View.VISIBLE);
        }else{
		   gameLayout.setVisibility(View.GONE);
		   unloginLayout.setVisibility(View.VISIBLE);
		   // The button is looked up and wired only in the logged-out branch, so onClick can
		   // receive LoginBtn only in that state.
		   loginButton = (Button) rootView.findViewById(R.id.LoginBtn);
		   loginButton.setOnClickListener(this);
           frameImage.setVisibility(View.GONE);
           backgroundImage.setVisibility(View.GONE);

		}
	}


	@Override
	public void onClick(View view) {

		if(view.getId()==R.id.LoginBtn){
			Intent mLoginIntent=new Intent(getActivity(), BtlLoginActivity.class);
			startActivity(mLoginIntent);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pc_personal_fragment_hs, null);
		initLoginState();
		return rootView;
	}

}
