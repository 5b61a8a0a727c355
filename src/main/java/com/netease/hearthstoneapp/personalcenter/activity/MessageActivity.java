/*
 * Message centre with two pages, replies and likes, each a MessageCommentFragment loaded from a
 * URL that carries the login session id. A two-tab RadioGroup and a ViewPager drive each other:
 * checking a tab moves the pager, and swiping the pager checks the tab, whose listener then
 * restyles both tabs. Unread counts for each page come from PrefStore and are shown as badges. The
 * like badge clears when the second tab is checked; the comment badge clears when the screen is
 * left by the back key or the title bar's back view.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.config.login.LoginStatus;
import app.config.login.SocialApi;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.personalcenter.message.MessageCommentFragment;

import app.util2.PrefStore;

import java.util.ArrayList;

import ne.sh.utils.commom.base.NeActivity;
import ne.sh.utils.commom.base.NeViewPagerAdapter;
import ne.sh.utils.view.StrokeRadioButton;

/**
 * 消息中心
 */
public class MessageActivity extends NeActivity {

	/**
	 * Index 0 holds the comment page and index 1 the like page, matching the tab cases and the
	 * pager indices below.
	 */
	private ArrayList<Fragment> fragments;
	private StrokeRadioButton deckTab;
	private StrokeRadioButton otherTab;
    private MessageCommentFragment commentFragment;
    private MessageCommentFragment likeFragment;
	public ViewPager viewPager;
	/**
	 * Only ever 0, so the pager opens on the comment page.
	 */
	private int pageIndex = 0;
	/**
	 * Used for the checked tab's shadow and for both tabs' stroke.
	 */
	private String highlightColor = "#a74104";
	/**
	 * Gives the checked tab a coloured shadow and stroke, removes them from the other tab (a
	 * colour of 0 makes the shadow transparent) and turns the pager to that tab's page. Only the
	 * like tab clears its badge here.
	 */
	private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.my_collection_deck_tab:
				deckTab.setShadowLayer(25, 0, 2, Color.parseColor(highlightColor));
				otherTab.setShadowLayer(25, 0, 2, 0);
				deckTab.showStroke();
				otherTab.hideStroke();
				viewPager.setCurrentItem(0);

				break;
			case R.id.my_collection_other_tab:
				otherTab.setShadowLayer(25, 0, 2, Color.parseColor(highlightColor));
				deckTab.setShadowLayer(25, 0, 2, 0);
				otherTab.showStroke();
				deckTab.hideStroke();
				viewPager.setCurrentItem(1);
                clearLikeBadge();
				break;
			}
		}
	};

	/**
	 * Keeps the tabs in step with swipes. Checking a tab fires tabCheckListener, which then sets
	 * the page the pager is already on.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int index) {
			switch (index) {
			case 0:
				deckTab.setChecked(true);
				break;
			case 1:
				otherTab.setChecked(true);
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int paramInt1, float factor, int position) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};
    private TextView commentCountView;
    private TextView likeCountView;

    /**
     * Hides the badge when the view exists and resets the stored count to 0, so initViews keeps it
     * hidden next time.
     */
    public void clearCommentBadge() {
        if (commentCountView != null) {
            commentCountView.setVisibility(View.GONE);
        }
        PrefStore.putInt("MESSAGE_UNREAD_COMMENT_COUNT_FLAG", 0);
    }

    private void clearLikeBadge() {
        if (likeCountView != null) {
            likeCountView.setVisibility(View.GONE);
        }
        PrefStore.putInt("MESSAGE_UNREAD_LIKE_COUNT_FLAG", 0);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.message_activity);

		fragments = new ArrayList<Fragment>();

		initViews();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {

        ((TextView)findViewById(R.id.mian_title_bar_left_view)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCommentBadge();
                finish();
            }
        });
		((TextView) findViewById(R.id.main_title_bar_title)).setText(R.string.package_my_message);

        // Counts above 99 show as "99+" (150 shows 99+, 7 shows 7); zero or less hides the badge.
        int likeCount = PrefStore.getInt("MESSAGE_UNREAD_LIKE_COUNT_FLAG");
        int commentCount = PrefStore.getInt("MESSAGE_UNREAD_COMMENT_COUNT_FLAG");

        commentCountView = (TextView) findViewById(R.id.message_comment_count);
        if (commentCount > 0){
            commentCountView.setVisibility(View.VISIBLE);
            if (commentCount > 99) {
                commentCountView.setText("99+");
            } else {
                commentCountView.setText(String.valueOf(commentCount));
            }
        } else {
            commentCountView.setVisibility(View.GONE);
        }

        likeCountView = (TextView) findViewById(R.id.message_like_count);
        if (likeCount > 0){
            likeCountView.setVisibility(View.VISIBLE);
            if (likeCount > 99) {
                likeCountView.setText("99+");
            } else {
                likeCountView.setText(String.valueOf(likeCount));
            }
        } else {
            likeCountView.setVisibility(View.GONE);
        }

        commentFragment = new MessageCommentFragment();

		Bundle bundle2 = new Bundle();
		// The list address is followed directly by "sessionid=" and the login session id. The type
		// argument is 0 for replies and 1 for likes.
		bundle2.putString("url", SocialApi.replyListUrl +
				"sessionid=" + LoginStatus
				.getSessionId());

		bundle2.putInt("type", 0);

		commentFragment.setArguments(bundle2);

        likeFragment = new MessageCommentFragment();

		Bundle bundle3 = new Bundle();

		bundle3.putString("url", SocialApi.likeListUrl +
				"sessionid=" + LoginStatus
				.getSessionId());

		bundle3.putInt("type", 1);

		likeFragment.setArguments(bundle3);

		// 添加到集合
        fragments.add(commentFragment);
        // Marks the comment page as current, matching the pager's starting page.
        currentFragment = commentFragment;
        fragments.add(likeFragment);

		RadioGroup group = (RadioGroup) findViewById(R.id.my_collection_radiogroup);
		group.setOnCheckedChangeListener(tabCheckListener);

		viewPager = (ViewPager) findViewById(R.id.my_collection_viewPager);

		viewPager.setAdapter(new NeViewPagerAdapter(getSupportFragmentManager(), fragments));

		// With only two pages, this keeps both fragments alive while switching tabs.
		viewPager.setOffscreenPageLimit(2);

		viewPager.addOnPageChangeListener(pageChangeListener);

		viewPager.setVerticalScrollBarEnabled(false);

		// The first tab is styled here directly so that it matches the page the pager starts on.
		deckTab = (StrokeRadioButton) findViewById(R.id.my_collection_deck_tab);
		deckTab.setShadowLayer(25, 0, 2, Color.parseColor(highlightColor));
		deckTab.setStrokeColor(Color.parseColor(highlightColor));
		deckTab.showStroke();

		otherTab = (StrokeRadioButton) findViewById(R.id.my_collection_other_tab);
        otherTab.setStrokeColor(Color.parseColor(highlightColor));

        viewPager.setCurrentItem(pageIndex);
	}

	/**
	 * A null context is ignored.
	 */
	public static void start(Context context) {
		if (context != null) {
			context.startActivity(new Intent(context, MessageActivity.class));
		}
	}

    @Override
    public void onBackPressed() {
        // Clears the comment badge on leaving, the same as the title bar's back view.
        clearCommentBadge();
        super.onBackPressed();
    }
}
