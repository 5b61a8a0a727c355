/*
 * Shows the user's own matches by hosting a MatchAllFragment in the layout's container. The
 * fragment is given the argument "from" = "myGame", and an analytics event is recorded on each
 * create.
 */
package com.netease.hearthstoneapp.match;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.fragment.MatchAllFragment;

import app.util2.AnalyticsTracker;

import ne.sh.utils.commom.base.NeActivity;

public class MyMatchActivity extends NeActivity {

	public static void launch(Context context) {
		if (context != null) {
			context.startActivity(new Intent(context, MyMatchActivity.class));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_match_activity);
		FragmentManager fm = getSupportFragmentManager();

		Fragment fragment = new MatchAllFragment();
		Bundle args = new Bundle();
		args.putString("from", "myGame");
		fragment.setArguments(args);

		// After recreation the FragmentManager restores the earlier fragment itself. Adding the
		// newly built one as well would put a second copy in the container.
		FragmentTransaction transaction = fm.beginTransaction();
		// The fragment is added only on the first onCreate.
		if (savedInstanceState == null) {
			transaction.add(R.id.my_match_container, fragment).commit();
		}
		AnalyticsTracker.trackEvent2("P5_page_我的赛事");
	}
}
