/*
 * Binds a list of MyMessage records into rows showing the sender's avatar, name, relative time,
 * comment text and the topic it belongs to, and builds one nested reply row for each child
 * message. The mode given at construction picks the layout: reply and like modes show the topic
 * link and hide the like area and children, while any other mode shows likes and children and
 * hides the topic link. One popup window, created in the constructor, is shared by every row. A
 * long press on a comment places the popup above it and records that message in the currentMessage
 * field, which the popup's copy and report buttons then read. Like taps go to
 * MessageActions.likeMessage only while likeEnabled is set, and like and comment taps are
 * forwarded to the OnMessageActionListener with the row position.
 */
package com.netease.hearthstoneapp.personalcenter.message;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.common.activity.ReportActivity;
import com.netease.hearthstoneapp.homepage.ArticleOpener;
import com.netease.hearthstoneapp.deckload.DeckDownloader;
import com.netease.hearthstoneapp.message.interaction.MessageActions;
import com.netease.hearthstoneapp.personalcenter.activity.OthersInfoDetailActivity2;
import com.netease.hearthstoneapp.personalcenter.bean.MyMessage;
import com.netease.hearthstoneapp.video.VideoHelper;

import app.head.loader.HeadImageLoader;
import app.util2.ClipboardUtils;
import app.util2.TextHelper;
import app.util2.Toaster;

import lib.base.common.callback.DeckDownloadCallback;

import java.util.LinkedList;
import java.util.List;

import ne.sh.utils.commom.base.NeBaseAdapter;

/**
 * 消息列表（回复，赞）
 */
public class MyMessageAdapter extends NeBaseAdapter<MyMessage> {
    /**
     * Values compared with mode. TYPE_REPLY and TYPE_LIKE choose the topic-link layout, and any
     * other value, TYPE_OTHER included, chooses the layout with likes and child comments.
     */
    public static final int TYPE_REPLY = 0;
    public static final int TYPE_LIKE = 1;
    public static final int TYPE_OTHER = 2;

    private Activity activity;
    /**
     * Fixed at construction and read on every bind to pick the action text and visibilities.
     * Comment tap handlers also check it and do nothing in TYPE_LIKE mode.
     */
    private int mode;
    /**
     * May be null; every call on it below is guarded by a null check.
     */
    private OnMessageActionListener listener;

    /**
     * 是否可以点赞
     */
    private boolean likeEnabled = true;

    /**
     * Shared callback handed to the video, article and deck openers in the topic tap handler. It
     * only shows a network error toast on failure and does nothing on success.
     */
    private DeckDownloadCallback netCallback = new DeckDownloadCallback() {

        @Override
        public void onFailure() {
            //失败回调
            Toaster.showResource(getContext(), R.string.net_error);
        }

        @Override
        public void onSuccess() {

        }
    };
    /**
     * Alias of this adapter kept in a field, so anonymous listeners can pass the adapter itself to
     * MessageActions.likeMessage without writing MyMessageAdapter.this.
     */
    private BaseAdapter listAdapter = this;
    private PopupWindow popupWindow;
    private LayoutInflater inflater;
    private View popupView;
    private TextView reportButton;
    private TextView copyButton;
    /**
     * Message of the comment last long-pressed, set by the long-press handlers in createView. The
     * copy and report buttons read it, so they act on whichever comment opened the popup most
     * recently.
     */
    private MyMessage currentMessage;

    /**
     * Builds the popup and its button handlers once, for the adapter's whole life; rows never
     * create their own. The popup view comes from the context's inflater, while the copy and
     * report handlers use the activity.
     */
    public MyMessageAdapter(List<MyMessage> data, Activity activity, Context context, int mode, OnMessageActionListener listener) {
        super(data, context);
        this.activity = activity;
        this.mode = mode;
        this.listener = listener;
        //弹窗
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.message_report_popwindow_layout, null);
        //包裹内容
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        //设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //点击外部可关闭，并获取焦点
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        copyButton = (TextView) popupView.findViewById(R.id.message_report_popwindow_copy);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the copied text in a toast first, then puts the same text on the clipboard
                // and closes the popup.
                Toaster.showText(activity, "复制内容:" + currentMessage.getCont());
                ClipboardUtils.copyToClipboard(activity, currentMessage.getCont());
                popupWindow.dismiss();
            }
        });
        reportButton = (TextView) popupView.findViewById(R.id.message_report_popwindow_report);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the message type to a report target: "0" becomes "vod", "1" becomes
                // "article", "2" becomes "deck", and any other type gives an empty target. The
                // report also receives the message id, the sender's uid and the comment text.
                String target = currentMessage.getType();
                if (target.equals("0")) {
                    target = "vod";
                } else if (target.equals("1")) {
                    target = "article";
                } else if (target.equals("2")) {
                    target = "deck";
                } else {
                    target = "";
                }
                ReportActivity.start3(activity, currentMessage.getId(), target, currentMessage.getUser().getUid(), currentMessage.getCont());

                popupWindow.dismiss();
            }
        });
    }

    /**
     * Reuses convertView and its ViewHolder when the list passes one in, so a row may still hold
     * state from another message. That is why every text, drawable and visibility below is
     * assigned on both branches of each check. Rows are inflated with the base class's mInflater,
     * not the inflater parameter.
     */
    @Override
    public View createView(final int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        // 配置viewholder
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.my_message_item, null);
            // 头像
            holder.headerImage = (ImageView) convertView.findViewById(R.id.my_message_user_header);
            // 用户名
            holder.userName = (TextView) convertView.findViewById(R.id.my_message_user_name);
            // 动作文字：回复了你/赞了你的评论
            holder.actionText = (TextView) convertView.findViewById(R.id.my_message_user_action);
            // 点赞
            holder.likeLayout = (LinearLayout) convertView.findViewById(R.id.my_message_like_layout);
            // 点赞的数量
            holder.likeCount = (TextView) convertView.findViewById(R.id.my_message_like_count);
            //点赞图片
            holder.likeImage = (ImageView) convertView.findViewById(R.id.my_message_like_img);
            // 时间
            holder.timeText = (TextView) convertView.findViewById(R.id.my_message_time);
            //评论
            holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.my_message_comment_layout);
            // 评论内容
            holder.commentText = (TextView) convertView.findViewById(R.id.my_message_comment);
            // 点击跳转文章部分
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.my_message_content_layout);
            // 文章头图
            holder.contentImage = (ImageView) convertView.findViewById(R.id.my_message_content_img);
            // 文章标题
            holder.contentTitle = (TextView) convertView.findViewById(R.id.my_message_content_title);
            //子评论
            holder.childCommentLayout = (LinearLayout) convertView.findViewById(R.id.my_message_child_comment_layout);

            // Stores the holder on the row so the else branch can recover it when the row is
            // recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // This local shadows the currentMessage field, so the long-press handler has to write the
        // field through MyMessageAdapter.this.
        final MyMessage currentMessage = data.get(position);

        HeadImageLoader.getInstance().displayHead(context, holder.headerImage, currentMessage.getUser().getIcon(),
                currentMessage.getUser().getUid(), false, null);
        holder.timeText.setText(MessageActions.formatRelativeTime(currentMessage.getUpdtime()));
        holder.userName.setText(MessageActions.removeHashSuffix(currentMessage.getUser().getName()));
        holder.headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OthersInfoDetailActivity2.openUserDetail(context, currentMessage.getUser().getUid());
            }
        });
        holder.commentText.setText(currentMessage.getCont());
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In TYPE_LIKE mode tapping the comment does nothing.
                if (mode != TYPE_LIKE && listener != null) {
                    listener.onCommentClick(currentMessage, position);
                }
            }
        });

        // Final copy of the holder so the anonymous long-click listener can capture it.
        final ViewHolder holder2 = holder;
        holder.commentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showReportPopup(holder2.commentText);
                // Records this row's message for the popup buttons. Returning true consumes the
                // long press, so the comment's click listener does not fire as well.
                MyMessageAdapter.this.currentMessage = currentMessage;
                return true;
            }
        });


        if (mode == TYPE_REPLY) {
            holder.actionText.setText("回复了你");
        } else if (mode == TYPE_LIKE) {
            holder.actionText.setText("赞了你的评论");
        } else {
            holder.actionText.setText("");
        }

        // Set on every bind because a recycled row may still show the other like drawable.
        if (currentMessage.isLiked()) {
            holder.likeImage.setBackgroundResource(R.drawable.icon_comment_like_pressed);
        } else {
            holder.likeImage.setBackgroundResource(R.drawable.icon_comment_like_normal);
        }

        holder.contentTitle.setText(currentMessage.getTopicName());
        //0:视频
        //1:文章
        //2:卡组
        final String type = currentMessage.getType();
        final String topicId = currentMessage.getTopicId();
        // Types "2" and "3" share the deck icon. Any other type clears the background, so a
        // recycled row shows no stale icon.
        if (type.equals("0")) {
            holder.contentImage.setBackgroundResource(R.drawable.icon_me_video);
        } else if (type.equals("1")) {
            holder.contentImage.setBackgroundResource(R.drawable.icon_me_article);
        } else if (type.equals("2") || type.equals("3")) {
            holder.contentImage.setBackgroundResource(R.drawable.icon_me_deck);
        } else {
            holder.contentImage.setBackgroundDrawable(null);
        }
        // Opens the topic that matches the type, passing netCallback. For types other than "0",
        // "1" and "2" the tap does nothing.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("0")) {
                    VideoHelper.openMovie(getContext(), topicId, netCallback);
                } else if (type.equals("1")) {
                    ArticleOpener.openArticleById(getContext(), topicId, netCallback);
                } else if (type.equals("2")) {
                    DeckDownloader.downloadDeck(getContext(), topicId, netCallback);
                }
            }
        });

        if (mode == TYPE_REPLY || mode == TYPE_LIKE) {
            // 回复我的、赞了我的。不显示子评论
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.likeLayout.setVisibility(View.GONE);
            holder.childCommentLayout.setVisibility(View.GONE);
            holder.likeImage.setVisibility(View.GONE);
            // The count is still written here even though likeLayout is hidden in this branch.
            holder.likeCount.setText("" + currentMessage.getDing());
        } else {
            holder.contentLayout.setVisibility(View.GONE);
            holder.likeLayout.setVisibility(View.VISIBLE);
            holder.childCommentLayout.setVisibility(View.VISIBLE);
            // With likes enabled, the count sits next to the icon. With likes disabled, the icon
            // is hidden and the count carries a suffix, so a ding of 5 shows "5赞".
            if (likeEnabled) {
                holder.likeImage.setVisibility(View.VISIBLE);
                holder.likeCount.setText("" + currentMessage.getDing());
            } else {
                holder.likeImage.setVisibility(View.GONE);
                holder.likeCount.setText(currentMessage.getDing() + "赞");
            }
        }

        // When likes are disabled, the tap skips likeMessage but still reaches the listener.
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点赞
                if (likeEnabled) {
                    MessageActions.likeMessage(activity, currentMessage, listAdapter);
                }
                if (listener != null) {
                    listener.onLikeClick(currentMessage, position);
                }
            }
        });

        LinkedList<MyMessage> subMessages = currentMessage.getChildren();
        // Clears children left over from a recycled row before adding this message's replies;
        // without this, another message's replies would stay on screen.
        holder.childCommentLayout.removeAllViews();
        // A null or empty children list leaves the nested area empty.
        if (subMessages != null && subMessages.size() > 0) {
            for (final MyMessage message : subMessages) {
                // Each child reuses the full row layout, but only the avatar, name, like, time and
                // comment views are bound. Its other views keep their layout defaults.
                View cv = mInflater.inflate(R.layout.my_message_item, null);
                ImageView childHeaderImage = (ImageView) cv.findViewById(R.id.my_message_user_header);
                TextView childUserName = (TextView) cv.findViewById(R.id.my_message_user_name);
                LinearLayout childLikeLayout = (LinearLayout) cv.findViewById(R.id.my_message_like_layout);
                TextView childLikeCount = (TextView) cv.findViewById(R.id.my_message_like_count);
                ImageView childLikeImage = (ImageView) cv.findViewById(R.id.my_message_like_img);
                TextView childTimeText = (TextView) cv.findViewById(R.id.my_message_time);
                LinearLayout childCommentLayout = (LinearLayout) cv.findViewById(R.id.my_message_comment_layout);
                final TextView childCommentText = (TextView) cv.findViewById(R.id.my_message_comment);

                // Child rows always show the like area, whatever the mode or likeEnabled.
                childLikeLayout.setVisibility(View.VISIBLE);

                if (message.isLiked()) {
                    childLikeImage.setBackgroundResource(R.drawable.icon_comment_like_pressed);
                } else {
                    childLikeImage.setBackgroundResource(R.drawable.icon_comment_like_normal);
                }

                childLikeImage.setVisibility(View.VISIBLE);
                childLikeCount.setText("" + message.getDing());

                HeadImageLoader.getInstance().displayHead(context, childHeaderImage, message.getUser().getIcon(),
                        message.getUser().getUid(), false, null);
                childUserName.setText(MessageActions.removeHashSuffix(message.getUser().getName()));

                childTimeText.setText(MessageActions.formatRelativeTime(message.getUpdtime()));

                // A non-blank target name becomes a "回复 <name>:" prefix. A blank value gives no
                // prefix.
                String targetContent = message.getToName();
                if (!TextHelper.isBlank(targetContent)) {
                    targetContent = "回复 " + MessageActions.removeHashSuffix(targetContent) + ":";
                } else {
                    targetContent = "";
                }

                childHeaderImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OthersInfoDetailActivity2.openUserDetail(context, message.getUser().getUid());
                    }
                });

                // The prefix and the text are joined with no space after the colon; a blank target
                // name leaves just the text.
                childCommentText.setText(targetContent + message.getCont());

                childCommentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Child taps pass the child message but the parent row's position.
                        if (mode != TYPE_LIKE && listener != null) {
                            listener.onCommentClick(message, position);
                        }
                    }
                });

                childCommentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showReportPopup(childCommentText);
                        // Records the child message, not the parent, so copy and report act on the
                        // reply that was pressed.
                        MyMessageAdapter.this.currentMessage = message;
                        return true;
                    }
                });

                childLikeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点赞
                        if (likeEnabled) {
                            MessageActions.likeMessage(activity, message, listAdapter);
                        }
                        if (listener != null) {
                            // As with comment taps, the position given is the parent row's index.
                            listener.onLikeClick(message, position);
                        }
                    }
                });
                // Children are appended in the order of the getChildren list.
                holder.childCommentLayout.addView(cv);
            }
        }

        return convertView;
    }

    /**
     * Caches the views looked up once per inflated row; it is stored as the row's tag and
     * recovered on reuse.
     */
    private final class ViewHolder {
        private ImageView headerImage;
        private TextView userName;
        private TextView actionText;
        private LinearLayout likeLayout;
        private TextView likeCount;
        private ImageView likeImage;
        private TextView timeText;
        private LinearLayout commentLayout;
        private TextView commentText;
        private LinearLayout contentLayout;
        private ImageView contentImage;
        private TextView contentTitle;
        private LinearLayout childCommentLayout;
    }

    /**
     * Takes effect only as rows are bound again; this method does not refresh the list.
     */
    public void setLikeEnabled(boolean likeEnabled) {
        this.likeEnabled = likeEnabled;
    }

    /**
     * 弹出举报弹窗，显示在锚点视图上方居中
     *
     * @param anchorView
     */
    public void showReportPopup(final View anchorView) {
        // Measures the popup before it is shown, because an unshown view has no size yet and the
        // size is needed to centre it.
        popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int popupWidth = popupView.getMeasuredWidth();    //  获取测量后的宽度
        int popupHeight = popupView.getMeasuredHeight();  //获取测量后的高度

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // Centres the popup horizontally on the anchor and puts its bottom edge at the anchor's
        // top, in screen coordinates. For example, an anchor at x=100, y=500 with width 200 and a
        // popup of 80 by 40 gives x = 100 + 100 - 40 = 160 and y = 500 - 40 = 460.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,
                (location[0] + anchorView.getWidth() / 2) - popupWidth / 2, location[1] - popupHeight);
    }


    /**
     * Callbacks for row taps. The position is always the top-level row index, including for child
     * messages.
     */
    public interface OnMessageActionListener {
        //点赞
        public void onLikeClick(MyMessage message, int position);

        //评论
        public void onCommentClick(MyMessage message, int position);
    }
}
