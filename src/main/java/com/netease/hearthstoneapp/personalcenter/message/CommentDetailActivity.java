/*
 * Opens a swipe-dismissable screen that shows the comment thread of one topic. A caller packs six
 * string extras through start, and onCreate reads them back along with the logged-in user's uid,
 * if there is one. It then builds a topic-list URL from the topic id, the type and that uid. The
 * URL goes to a MessageCommentFragment with type 2, placed in the content frame. The fragment
 * later reads this activity's public topic, tap-type, comment-id and commenter fields directly, so
 * onCreate sets them before switching in the fragment.
 */
package com.netease.hearthstoneapp.personalcenter.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.config.login.SocialApi;

import com.netease.hearthstoneapp.R;

import app.account.SessionState;

import ne.sh.utils.commom.base.SwipeActivity;

/**
 * 评论详情
 */

public class CommentDetailActivity extends SwipeActivity {
    /**
     * Intent extra keys shared by start and onCreate; each value must be written and read under
     * the same key.
     */
    public static String FLAG_TOPIC_TYPE_KEY = "FLAG_TOPIC_TYPE";
    public static String FLAG_TOPIC_ID_KEY = "FLAG_TOPIC_ID";
    public static String FLAG_TOPIC_NAME_KEY = "FLAG_TOPIC_NAME";
    public static String FLAG_TAP_TYPE_KEY = "FLAG_TAP_TYPE";
    public static String FLAG_COMMENT_ID_KEY = "FLAG_COMMENT_ID";
    public static String FLAG_COMMENTER_UID_KEY = "FLAG_COMMENTER_UID";

    private int contentFrameId = R.id.content_frame;
    /**
     * Filled from the intent in onCreate and read directly by MessageCommentFragment.initViews
     * when the fragment is hosted here.
     */
    public String topicType, topicId, topicName, tapType, commentId, commenterUid;
    /**
     * Stays empty when no user is logged in, so the URL then ends with "&uid=".
     */
    private String uid = "";



    public static void start(Context context, String topicType, String topicId, String topicName,
                             String tapType, String commentId, String commenterUid) {
        // A null context launches nothing.
        if (context != null) {
            Intent intent = new Intent(context, CommentDetailActivity.class);
            intent.putExtra(FLAG_TOPIC_TYPE_KEY, topicType);
            intent.putExtra(FLAG_TOPIC_ID_KEY, topicId);
            intent.putExtra(FLAG_TOPIC_NAME_KEY, topicName);
            intent.putExtra(FLAG_TAP_TYPE_KEY, tapType);
            intent.putExtra(FLAG_COMMENT_ID_KEY, commentId);
            intent.putExtra(FLAG_COMMENTER_UID_KEY, commenterUid);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_detail_activity);
        setSwipeEnabled(true);
        topicType = getIntent().getStringExtra(FLAG_TOPIC_TYPE_KEY);
        topicId = getIntent().getStringExtra(FLAG_TOPIC_ID_KEY);
        topicName = getIntent().getStringExtra(FLAG_TOPIC_NAME_KEY);
        if (SessionState.loginInfo.isLoggedIn()) {
            uid = SessionState.userProfile.getInformation().getUid();
        }

        tapType = getIntent().getStringExtra(FLAG_TAP_TYPE_KEY);
        commentId = getIntent().getStringExtra(FLAG_COMMENT_ID_KEY);
        commenterUid = getIntent().getStringExtra(FLAG_COMMENTER_UID_KEY);

        TextView leftBtn = (TextView) findViewById(R.id.mian_title_bar_left_view);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleText=(TextView)findViewById(R.id.main_title_bar_title);
        titleText.setText("评论详情");

        MessageCommentFragment commentFragment = new MessageCommentFragment();
        final Bundle bundle = new Bundle();
        // Example: topicId "12", topicType "1" and no login give topicListUrl +
        // "topicid=12&type=1&uid="; the fragment then appends "&pagesize=20&page=" and a page
        // number.
        String url = SocialApi.topicListUrl + "topicid=" + topicId + "&type=" + topicType + "&uid=" + uid;
        bundle.putString("url", url);
        // The fragment passes this type to its adapter; its badge clearing only acts for type 0.
        bundle.putInt("type", 2);
        commentFragment.setArguments(bundle);
        switchContent(contentFrameId, commentFragment);
    }
}
