/*
 * Abstract base fragment for the personal center screen. onCreateView inflates one layout, and
 * initViews binds its title bar, user-info header, tab radio buttons and ViewPager into fields,
 * registering the fragment as click listener on several of them. Subclasses supply initExtraViews,
 * which runs last in initViews so all base fields are already set, and must provide the onClick
 * and page-change callbacks the class declares. updateUserInfo reads the shared SessionState and
 * switches the header between the logged-in and logged-out layouts, so it must only run after
 * onCreateView has bound the views.
 */
package com.netease.hearthstoneapp.personalcenter.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;

import app.account.SessionState;
import app.city.db.CityDatabase;
import app.head.loader.HeadImageLoader;

import java.util.ArrayList;

import ne.sh.utils.commom.base.NeFragment;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

/**
 * 个人中心Base页
 * 
 */
public abstract class AbsBasePersonalCenterFragment extends NeFragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener {


	// 登录状态下布局
	private RelativeLayout loginInfoLayout;
	private ImageView loginAvatar, genderIcon;
	private TextView loginNameText, loginLocationText, signatureText;
	// 非登录状态下布局
	private RelativeLayout unloginInfoLayout;
	private ImageView blurBackground;


	protected ViewPager viewPager;
	protected RadioGroup tabGroup;
	protected RadioButton chatTab, personalTab, contactTab, bagTab;
	public TextView titleBarBtn2, titleBarSafeBtn;
	public TextView qrText;

	private TextView unloginNameText;

	/**
	 * Each listener set here routes to the subclass's onClick; the same view is returned so
	 * onCreateView can hand it straight back.
	 */
	private View initViews(View view) {
		blurBackground = (ImageView) view.findViewById(R.id.layout_blur);
		titleBarBtn2 = (TextView) view.findViewById(R.id.personalcenter_title_bar_btn2);
		titleBarBtn2.setOnClickListener(this);
		titleBarSafeBtn = (TextView) view.findViewById(R.id.personalcenter_title_bar_safe);
		titleBarSafeBtn.setOnClickListener(this);
		qrText = (TextView) view.findViewById(R.id.userQr);
		qrText.setOnClickListener(this);

		// 登录状态下布局
		loginInfoLayout = (RelativeLayout) view.findViewById(R.id.view_login_userinfo);
		loginInfoLayout.setOnClickListener(this);
		loginAvatar = (ImageView) view.findViewById(R.id.btnUserPicLogin);
		loginNameText = (TextView) view.findViewById(R.id.bltName);
		loginLocationText = (TextView) view.findViewById(R.id.locationlogin);
		genderIcon = (ImageView) view.findViewById(R.id.userGender);
		signatureText = (TextView) view.findViewById(R.id.userSig);

		// 非登录状态下布局
		unloginInfoLayout = (RelativeLayout) view.findViewById(R.id.view_unlogin_userinfo);

		tabGroup = (RadioGroup) view.findViewById(R.id.personalcenter_radiogroup);
		chatTab = (RadioButton) view.findViewById(R.id.personalcenter_chat);
		personalTab = (RadioButton) view.findViewById(R.id.personalcenter_personal);
		contactTab = (RadioButton) view.findViewById(R.id.personalcenter_contact);
		bagTab = (RadioButton) view.findViewById(R.id.personalcenter_bag);
		viewPager = (ViewPager) view.findViewById(R.id.menu_personalcenter_viewpager);
		unloginNameText = (TextView) view.findViewById(R.id.bltNameUnlogin);
		unloginNameText.setOnClickListener(this);

		initExtraViews(view);

		return view;
	}

	protected void updateUserInfo() {

		if (SessionState.loginInfo.isLoggedIn()) {

			unloginInfoLayout.setVisibility(View.GONE);
			loginInfoLayout.setVisibility(View.VISIBLE);

			final UserInformation info = SessionState.userProfile.getInformation();

			// The icon string is parsed to an int, so a non-numeric icon throws
			// NumberFormatException. The blurred background is drawn twice: once right away from
			// the current cache file below, and again in onDone once the head has loaded, so it
			// picks up the freshly cached image.
			HeadImageLoader.getInstance().displayHead(getActivity(), loginAvatar, Integer.valueOf(info.getIcon()),
					info.getUid(), false, new HeadImageLoader.HeadDisplayCallback() {
						@Override
						public void onStart() {

						}

						@Override
						public void onFail() {

						}

						@Override
						public void onDone() {
							HeadImageLoader.getInstance().showHead(getActivity(), blurBackground,
									Integer.parseInt(info.getIcon()), HeadImageLoader.cachePath(info.getUid()));
						}
					});

			HeadImageLoader.getInstance().showHead(getActivity(), blurBackground, Integer.parseInt(info.getIcon()),
					HeadImageLoader.cachePath(info.getUid()));

			loginNameText.setText(info.getBtg());

			// Null, blank or "0" addresses are replaced with placeholder text before the
			// CityDatabase lookup; setAddr writes it back into the shared profile object, so later
			// readers of that profile also see the placeholder.
			if (info.getAddr() == null || info.getAddr().trim().equals("") || info.getAddr().equals("0")) {
				info.setAddr("暂未选定地区");
			}

			loginLocationText.setText(CityDatabase.getInstance(getActivity()).getCityName(info.getAddr()));

			// Only "0" picks the female icon; any other value, such as "1", picks the male one,
			// and a null gender throws.
			if (info.getGender().equals("0")) {
				genderIcon.setBackgroundResource(R.drawable.main_icon_sex_female);
			} else {
				genderIcon.setBackgroundResource(R.drawable.main_icon_sex_male);
			}

			// Unlike the address, a whitespace-only signature is not trimmed and is shown as is.
			if (info.getSig() == null || info.getSig().equals("")) {
				signatureText.setText("暂无个性签名");
			} else {
				signatureText.setText(info.getSig());
			}

		} else {
			// Logged out, the background is drawn from a fixed icon number with no cache path.
			HeadImageLoader.getInstance().showHead(getActivity(), blurBackground, 500, null);
			unloginInfoLayout.setVisibility(View.VISIBLE);
			loginInfoLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_main_mine_hs, container, false);
		return initViews(rootView);

	}

	/**
	 * Called at the end of initViews with the inflated root, after every base field is bound.
	 */
	public abstract void initExtraViews(View rootView);

	/**
	 * Starts empty for each instance; nothing in this class adds to it or reads it.
	 */
	protected ArrayList<Fragment> fragments = new ArrayList<Fragment>();
}
