/*
 * Binds video comments to list rows, rendering each commenter's name, gender icon, avatar,
 * formatted time and comment text from a uid-keyed user map. Text carrying a "!~name~!" marker
 * pair is stripped of the markers, and the name between them is coloured. Tapping a row's reply
 * control writes "回复<name>:" into the shared reply label and the input hint. It also records the
 * target's name and uid in this adapter, for the host activity to read through the getters, and
 * raises the soft keyboard. Tapping an avatar broadcasts that user's information. Rows reuse views
 * through a tagged holder.
 */
package com.netease.hearthstoneapp.video.videomodel.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.video.bean.VideoComment;
import com.netease.hearthstoneapp.video.videomodel.VideoDetailActivity;

import app.head.loader.HeadImageLoader;
import app.util2.AnalyticsTracker;

import java.util.HashMap;
import java.util.List;

import ne.sh.utils.commom.base.NeBaseAdapter;
import app.util2.TimeFormatter;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

/**
 * The host activity must be a VideoDetailActivity, because the reply handler casts to it.
 */
public class VideoCommentAdapter extends NeBaseAdapter<VideoComment> {

    /**
     * Commenter profiles keyed by uid; a comment whose uid has no entry renders without name,
     * gender icon or avatar.
     */
    private HashMap<String, UserInformation> userInfoMap;
    private Activity activity;
    private TextView replyTextView;
    private EditText commentEditText;
    /**
     * Target of the most recent reply tap; a single value is shared by every row, so the last tap
     * wins.
     */
    private String replyUserName = "";
    private String replyUid = "";

    public VideoCommentAdapter(List<VideoComment> data, Activity activity, Context context, HashMap<String, UserInformation> map, TextView replyTextView, EditText commentEditText) {
        super(data, context);
        this.activity = activity;
        this.userInfoMap = map;
        this.replyTextView = replyTextView;
        this.commentEditText = commentEditText;
    }

    @Override
    @SuppressLint("InflateParams")
    public View createView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        CommentViewHolder holder;
        if (convertView == null) {
            holder = new CommentViewHolder();
            convertView = mInflater.inflate(R.layout.video_comment_list_item, null);
            holder.headImage = (ImageView) convertView.findViewById(R.id.video_comment_user_header);
            holder.sexImage = (ImageView) convertView.findViewById(R.id.video_comment_user_sex);
            holder.nameText = (TextView) convertView.findViewById(R.id.video_comment_user_name);
            holder.contentText = (TextView) convertView.findViewById(R.id.video_comment_content);
            holder.dateText = (TextView) convertView.findViewById(R.id.video_comment_date);
            holder.replyText = (TextView) convertView.findViewById(R.id.video_comment_reply);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        // Views may be recycled from another row, so every field that can differ is set or cleared
        // below.
        final VideoComment vc = data.get(position);
        final String uid = vc.getUid();
        // When the uid is missing from the map, this row's name, gender icon and avatar are
        // cleared.
        final UserInformation userInfo = userInfoMap.get(uid);
        if (userInfo != null) {
            holder.nameText.setText(userInfo.getBtg());
        } else {
            holder.nameText.setText("");
            holder.sexImage.setVisibility(View.GONE);
            holder.headImage.setImageDrawable(null);
        }

        String content = vc.getContent();
        // the replied user's name is wrapped in "!~" ... "~!" markers
        if (content.contains("!~") && content.contains("~!")) {
            // The span bounds assume one pair, with the opening marker first. For "回复!~Bob~!:hi",
            // start=2 and end=7. After both markers are removed the text is "回复Bob:hi", and 7-2=5
            // is the exclusive end of "Bob" at indices 2..4, because removing "!~" shifted it left
            // by two.
            int startIndex = content.indexOf("!~");
            int endIndex = content.indexOf("~!");
            SpannableStringBuilder builder = new SpannableStringBuilder(content.replace("!~", "").replace("~!", ""));
            // Only restyles the name with the reply colour and no underline; the click handler
            // does nothing.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.menu_video_reply_text_color));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                }

            };
            builder.setSpan(clickableSpan, startIndex, endIndex - 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.contentText.setText(builder);
            // A movement method is needed for spans in a TextView to receive touch events.
            holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            holder.contentText.setText(content.replace("!~", "").replace("~!", ""));
        }
        // The stored time is treated as seconds and scaled by 1000 to milliseconds before
        // formatting.
        holder.dateText.setText(TimeFormatter.formatTime(Long.valueOf(vc.getTime()).longValue() * 1000, false));
        if (userInfo != null) {
            final String sex = userInfo.getGender();
            if (sex != null) {
                holder.sexImage.setVisibility(View.VISIBLE);
                // "1" shows the male icon and "0" the female one; a null gender hides the icon.
                if (sex.equals("1")) {
                    holder.sexImage.setImageResource(R.drawable.main_icon_sex_male);
                } else if (sex.equals("0")) {
                    holder.sexImage.setImageResource(R.drawable.main_icon_sex_female);
                }
            } else {
                holder.sexImage.setVisibility(View.GONE);
            }
        }

        if (userInfo != null) {
            // The profile's icon value is parsed as an integer id and passed with the uid to the
            // shared head loader.
            final int icon = Integer.valueOf(userInfo.getIcon());
            HeadImageLoader.getInstance().displayHead(context, holder.headImage, icon, userInfo.getUid(), false, null);
        }
        holder.replyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo != null) {
                    ((VideoDetailActivity) activity).sendComment();
                    AnalyticsTracker.trackEvent2("P1_click_回复");
                    // The same prefix serves as both label and hint, e.g. name " Bob " gives
                    // "回复Bob:".
                    String contentHide = "回复" + userInfo.getBtg().trim() + ":";
                    replyTextView.setText(contentHide);
                    commentEditText.setHint(contentHide);
                    setReplyUserName(userInfo.getBtg().trim());
                    setReplyUid(userInfo.getUid());
                    // Focus must be on the input before showSoftInput, or the keyboard request has
                    // no target view.
                    commentEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) commentEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(commentEditText, 0);
                }
            }
        });
        holder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null) {
                    Intent intent = new Intent(
                            "OnClickHeadImage");
                    // Sent even when the map had no profile, in which case the extra is null.
                    intent.putExtra("userInformation", userInfo);
                    context.sendBroadcast(intent);
                }
            }
        });
        return convertView;

    }

    /**
     * Read by the sender to learn whom the pending comment replies to; stays empty until a reply
     * tap.
     */
    public String getReplyUserName() {
        return replyUserName;
    }

    public String getReplyUid() {
        return replyUid;
    }

    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }

    public void setReplyUid(String replyUid) {
        this.replyUid = replyUid;
    }

    /**
     * Caches a row's child views in the row's tag, so lookups run only when a row is first
     * inflated.
     */
    private final class CommentViewHolder {
        public ImageView headImage;
        public ImageView sexImage;
        public TextView nameText;
        public TextView contentText;
        public TextView dateText;
        public TextView replyText;
    }


}
