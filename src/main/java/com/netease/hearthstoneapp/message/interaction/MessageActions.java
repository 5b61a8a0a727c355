/*
 * Groups static helpers behind the comment features of video, article and deck pages: reading
 * counts, liking, posting, opening comment details, and formatting times, names and the unread
 * badge. Likes and posts share one path: an account login check on the calling thread, then
 * withDataSession moves the blocking request onto a new thread and, when the data service has no
 * session, first asks BigDataManager for one. Replies are read by statusOf, and results return to
 * the UI thread through runOnUiThread, where the MyMessage objects held by the adapter are changed
 * in place before notifyDataSetChanged. A 403 from either call clears LoginStatus, so the next
 * action renews the session.
 */
package com.netease.hearthstoneapp.message.interaction;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.bigdata.loader.BigDataManager;
import com.netease.hearthstoneapp.deck.activity.DeckDetailBaseActivity;
import com.netease.hearthstoneapp.personalcenter.bean.MyMessage;
import com.netease.hearthstoneapp.personalcenter.bean.MyMessageUser;
import com.netease.hearthstoneapp.personalcenter.message.CommentDetailActivity;
import com.netease.hearthstoneapp.personalcenter.message.MessageCommentFragment;
import com.netease.hearthstoneapp.personalcenter.message.MyMessageAdapter;
import com.netease.hearthstoneapp.video.videomodel.VideoDetailActivity;

import org.apache.http.Header;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import app.account.SessionState;
import app.config.ServerUrls;
import app.config.login.LoginRequester;
import app.config.login.LoginStatus;
import app.head.loader.HeadImageLoader;
import app.net.HttpUtils;
import app.net.api.UserApi;
import app.text.util.StringUtils2;
import app.util2.NetUtils;
import app.util2.PrefStore;
import app.util2.TextHelper;
import app.util2.Toaster;
import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

/**
 * 文章、卡组、视频的评论互动：评论数、点赞、回复、打开评论详情。
 * 话题类型 type：0 视频，1 文章，2 卡组。点赞与回复要账号登录（G1）和数据服务会话（G2）。
 * 服务端（ServerUrls.hstgcepUrl 下）：
 * comment/count?topicid&amp;type → {sc, count}；
 * comment/like?id&amp;type&amp;sessionid → {sc}；
 * comment/post?topicid&amp;type&amp;topicname&amp;content&amp;rootid&amp;toid&amp;sessionid → {sc, data: 新评论}。
 */
public class MessageActions {
    /**
     * Each base ends in '?', so callers append the first parameter directly; the host comes from
     * ServerUrls.hstgcepUrl and is fixed once the class is initialized.
     */
    private static final String COUNT_URL = ServerUrls.hstgcepUrl + "/comment/count?";
    private static final String LIKE_URL = ServerUrls.hstgcepUrl + "/comment/like?";
    private static final String POST_URL = ServerUrls.hstgcepUrl + "/comment/post?";

    /**
     * 显示话题的评论数
     */
    public static void loadCommentCount(String topicId, String type, final TextView countView) {
        // Runs asynchronously through NetUtils. Only the topic id is URL-encoded and type goes in
        // as given; a failed request leaves countView showing whatever text it already had.
        NetUtils.get(COUNT_URL + "topicid=" + StringUtils2.urlEncode(topicId) + "&type=" + type, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    // Any sc other than "200", or a body that is not JSON, leaves the view
                    // unchanged; a missing count field shows 0 because optInt defaults to 0.
                    if ("200".equals(json.optString("sc"))) {
                        countView.setText(String.valueOf(json.optInt("count")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * 当前用户头像；未登录时显示默认头像
     */
    public static void loadUserIcon(Activity activity, ImageView imageView) {
        // Both an account login and a loaded profile are needed. The icon text goes through
        // parseIcon, so a missing or non-numeric icon reaches the loader as 500.
        UserInformation information = SessionState.userProfile.getInformation();
        if (SessionState.loginInfo.isLoggedIn() && information != null) {
            HeadImageLoader.getInstance().displayHead(activity, imageView, parseIcon(information.getIcon()),
                    information.getUid(), false, null);
        } else {
            imageView.setImageResource(R.drawable.main_icon_head_xxhdpi);
        }
    }

    /**
     * 点赞；已赞过的不再提交
     */
    public static void likeMessage(final Activity activity, final MyMessage message, final BaseAdapter adapter) {
        // The account check runs before the null and already-liked checks, so a logged-out user is
        // sent to login even for a message that would be ignored.
        if (!SessionState.loginInfo.isLoggedIn()) {
            UserApi.startLoginActivity();
            return;
        }
        // isLiked blocks a second request, which would otherwise raise the like count again.
        if (message == null || message.isLiked()) {
            return;
        }
        // Everything inside runs on a background thread. That is why the blocking HttpUtils call
        // is allowed here, and why all view and adapter work must go through runOnUiThread.
        withDataSession(new Runnable() {
            @Override
            public void run() {
                final String response = HttpUtils.getWithCookie(LIKE_URL + "id=" + StringUtils2.urlEncode(message.getId())
                        + "&type=" + message.getType() + "&sessionid=" + LoginStatus.getSessionId(), ServerUrls.hstgcepUrl);
                // statusOf yields null for no response or for non-JSON, and that falls into the
                // failure branch below.
                final String sc = statusOf(response);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success updates the adapter's object in place instead of reloading:
                        // liked is set and ding rises by one, e.g. 4 becomes 5, then the list is
                        // redrawn.
                        if ("200".equals(sc)) {
                            message.setLiked(true);
                            message.setDing(message.getDing() + 1);
                            adapter.notifyDataSetChanged();
                        } else {
                            // A 403 clears the data-service login flag, so the next
                            // withDataSession call asks BigDataManager for a new session before
                            // sending.
                            if ("403".equals(sc)) {
                                LoginStatus.setLoggedIn(false);
                            }
                            Toaster.showText(activity, "点赞失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * 发表评论或回复：target 没有 id 时是新评论，否则是对 target 的回复。
     * 未登录时打开登录页。成功后加进列表并清空输入框。
     */
    public static void replyOrLogin(final FragmentActivity activity, final MessageCommentFragment fragment, final MyMessage target,
                                    final int position, final EditText editText, final MyMessageAdapter adapter,
                                    final LinearLayout errorLayout) {
        if (!SessionState.loginInfo.isLoggedIn()) {
            UserApi.startLoginActivity();
            return;
        }
        // Text is trimmed before the blank check, so input of only spaces gets a toast and no
        // request is made.
        final String content = TextHelper.getTextTrimmed(editText);
        if (TextHelper.isBlank(content)) {
            Toaster.showText(activity, "请输入内容");
            return;
        }
        // A blank target id means target itself is the new top-level comment and is sent as is, so
        // the caller must already have filled its type, topic id and topic name. Otherwise a fresh
        // message is built as a reply to target.
        final boolean isReply = !TextHelper.isBlank(target.getId());
        final MyMessage posted = isReply
                ? buildMessage(true, target.getType(), target.getTopicId(), target.getTopicName(),
                target.getUser() == null ? "" : target.getUser().getName(), content, target)
                : target;
        withDataSession(new Runnable() {
            @Override
            public void run() {
                // Null topic name, root id and to id are sent as empty strings. Encoding keeps '&'
                // and '=' in user text from splitting the query, while type and session id are
                // appended unencoded.
                String url = POST_URL + "topicid=" + StringUtils2.urlEncode(posted.getTopicId())
                        + "&type=" + posted.getType()
                        + "&topicname=" + StringUtils2.urlEncode(posted.getTopicName() == null ? "" : posted.getTopicName())
                        + "&content=" + StringUtils2.urlEncode(content)
                        + "&rootid=" + StringUtils2.urlEncode(posted.getRootId() == null ? "" : posted.getRootId())
                        + "&toid=" + StringUtils2.urlEncode(posted.getToId() == null ? "" : posted.getToId())
                        + "&sessionid=" + LoginStatus.getSessionId();
                final String response = HttpUtils.getWithCookie(url, ServerUrls.hstgcepUrl);
                final String sc = statusOf(response);
                // The new id comes from the data object of a "200" reply, read through Gson into
                // MyMessage. A missing data object or a parse error leaves it null, and the
                // comment is then added below with a null id.
                String newId = null;
                if ("200".equals(sc)) {
                    try {
                        JSONObject data = new JSONObject(response).optJSONObject("data");
                        if (data != null) {
                            newId = new Gson().fromJson(data.toString(), MyMessage.class).getId();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Copied into a final local so the UI-thread Runnable can read it.
                final String postedId = newId;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!"200".equals(sc)) {
                            if ("403".equals(sc)) {
                                LoginStatus.setLoggedIn(false);
                            }
                            Toaster.showText(activity, "评论失败");
                            return;
                        }
                        // posted is the same object that was sent, so for a new comment this also
                        // sets the id on the caller's target.
                        posted.setId(postedId);
                        List<MyMessage> data = adapter.getData();
                        if (isReply) {
                            // A reply joins the children of its thread's root, and the child list
                            // is created on first use. If no root is found, the reply is not shown
                            // locally even though the server returned success.
                            MyMessage root = findRoot(data, target, position);
                            if (root != null) {
                                LinkedList<MyMessage> children = root.getChildren();
                                if (children == null) {
                                    children = new LinkedList<MyMessage>();
                                    root.setChildren(children);
                                }
                                children.add(posted);
                            }
                        } else {
                            // New top-level comments go to index 0, so they appear at the head of
                            // the adapter's list.
                            data.add(0, posted);
                        }
                        adapter.notifyDataSetChanged();
                        editText.setText("");
                        // The reply may arrive after the fragment was removed, so the error layout
                        // is only touched while the fragment is still added.
                        if (fragment.isAdded()) {
                            errorLayout.setVisibility(View.GONE);
                        }
                        Toaster.showText(activity, "评论成功");
                    }
                });
            }
        });
    }

    /**
     * Finds the top-level comment a reply belongs to. The root id is target's rootId, or target's
     * own id when rootId is blank, meaning target is itself top-level: id "c9" with rootId "c1"
     * searches for "c1", and id "c1" with no rootId also searches for "c1". Every item's id is
     * compared; when none matches, the item at position is used if position is in range, otherwise
     * null.
     */
    private static MyMessage findRoot(List<MyMessage> data, MyMessage target, int position) {
        String rootId = TextHelper.isBlank(target.getRootId()) ? target.getId() : target.getRootId();
        for (MyMessage message : data) {
            if (rootId.equals(message.getId())) {
                return message;
            }
        }
        if (position >= 0 && position < data.size()) {
            return data.get(position);
        }
        return null;
    }

    /**
     * 本地生成一条当前用户的评论；isReply 时作为对 replyTo 的回复（同一楼）
     */
    public static MyMessage buildMessage(boolean isReply, String type, String topicId, String topicName,
                                         String toName, String content, MyMessage replyTo) {
        MyMessage message = new MyMessage();
        message.setType(type);
        message.setTopicId(topicId);
        message.setTopicName(topicName);
        message.setToName(toName);
        message.setCont(content);
        // updtime is the local send time in milliseconds, the unit formatRelativeTime works in;
        // selfAdd marks the item as created on this device rather than loaded.
        message.setUpdtime(System.currentTimeMillis());
        message.setSelfAdd(true);
        if (isReply && replyTo != null) {
            // A reply stays in its thread: its root is replyTo's root, or replyTo's own id when
            // replyTo is top-level, and toId is always replyTo's id, so a reply to a reply keeps
            // the same root.
            message.setRootId(TextHelper.isBlank(replyTo.getRootId()) ? replyTo.getId() : replyTo.getRootId());
            message.setToId(replyTo.getId());
        }
        // Author fields come from the current profile, with getBtg as the name. With no profile
        // the user object stays empty and its icon is left at the int default 0.
        UserInformation information = SessionState.userProfile.getInformation();
        MyMessageUser user = new MyMessageUser();
        if (information != null) {
            user.setUid(information.getUid());
            user.setName(information.getBtg());
            user.setIcon(parseIcon(information.getIcon()));
        }
        message.setUser(user);
        return message;
    }

    /**
     * 网页里点了评论：打开评论详情。comment 可以是评论 id，也可以是带参数的地址
     * （type、topicid、commentid、taptype、uid）。
     */
    public static void handleTapAction(Activity activity, String comment, String tapType, String topicId, String topicName) {
        // Without '=', the whole comment string is taken as the comment id and the other arguments
        // are used unchanged; null becomes an empty id.
        String commentId = comment == null ? "" : comment;
        String type = null;
        String uid = "";
        if (comment != null && comment.contains("=")) {
            // Uri.parse only finds a query after '?', so a bare "commentid=5&type=2" becomes
            // "?commentid=5&type=2", giving comment id "5" and type "2". Parameters left out fall
            // back to the passed topicId and tapType, or to empty strings.
            Uri uri = Uri.parse(comment.contains("?") ? comment : "?" + comment);
            commentId = orElse(uri.getQueryParameter("commentid"), "");
            type = uri.getQueryParameter("type");
            topicId = orElse(uri.getQueryParameter("topicid"), topicId);
            tapType = orElse(uri.getQueryParameter("taptype"), tapType);
            uid = orElse(uri.getQueryParameter("uid"), "");
        }
        // With no type in the link, the hosting activity decides it, using the class's codes:
        // video pages 0, DeckDetailBaseActivity and its subclasses 2, anything else 1.
        if (type == null) {
            if (activity instanceof VideoDetailActivity) {
                type = "0";
            } else if (activity instanceof DeckDetailBaseActivity) {
                type = "2";
            } else {
                type = "1";
            }
        }
        CommentDetailActivity.start(activity, type, topicId, topicName, tapType, commentId, uid);
    }

    /**
     * 相对时间：刚刚、N分钟前、N小时前、N天前，一周以上显示日期
     */
    public static String formatRelativeTime(long timeMillis) {
        // Future times give a negative diff and show as just now. Each step divides with
        // truncation, so 90 minutes (5,400,000 ms) is past the hour limit and prints "1小时前", and 6
        // days 23 hours prints "6天前".
        long diff = System.currentTimeMillis() - timeMillis;
        if (diff < 60 * 1000L) {
            return "刚刚";
        } else if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        } else if (diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        } else if (diff < 7 * 24 * 60 * 60 * 1000L) {
            return diff / (24 * 60 * 60 * 1000L) + "天前";
        }
        // Seven days or more falls through to a yyyy-MM-dd date in the default time zone. A new
        // SimpleDateFormat is made per call, so no formatter is shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * 去掉战网昵称的 #数字 后缀
     */
    public static String removeHashSuffix(String name) {
        if (name == null) {
            return "";
        }
        // Cuts at the first '#': "abc#1234" gives "abc", and a name with no '#' comes back
        // unchanged.
        int index = name.indexOf('#');
        return index >= 0 ? name.substring(0, index) : name;
    }

    /**
     * "我的消息"未读数角标：评论与点赞未读数之和，超过 99 显示 99+，为 0 时隐藏
     */
    public static void updateUnreadBadge(TextView badge) {
        // Adds the two stored unread counts. For example, 60 comments and 50 likes give 110, which
        // is shown as "99+"; a sum of 0 or below hides the badge.
        int count = PrefStore.getInt("MESSAGE_UNREAD_COMMENT_COUNT_FLAG") + PrefStore.getInt("MESSAGE_UNREAD_LIKE_COUNT_FLAG");
        if (count > 0) {
            badge.setVisibility(View.VISIBLE);
            badge.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    /**
     * Always starts a new thread, so callers return at once and the task never runs on the UI
     * thread when the data session already exists. Without that session,
     * BigDataManager.withAccessToken is asked for one, and the task runs only from onLoginSuccess,
     * on whichever thread calls it; onFailed does nothing, so the like or post is not sent and no
     * message is shown.
     */
    private static void withDataSession(final Runnable task) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (LoginStatus.isLoggedIn()) {
                    task.run();
                } else {
                    BigDataManager.withAccessToken(new LoginRequester.LoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            task.run();
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns null for a null or non-JSON response, and "" when sc is missing. Callers compare
     * against "200" and "403", so both count as failure.
     */
    private static String statusOf(String response) {
        if (response == null) {
            return null;
        }
        try {
            return new JSONObject(response).optString("sc");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Turns the profile's icon text into a head number; null or non-numeric text gives 500.
     */
    private static int parseIcon(String icon) {
        try {
            return Integer.parseInt(icon);
        } catch (Exception e) {
            return 500;
        }
    }

    private static String orElse(String value, String fallback) {
        return value == null ? fallback : value;
    }
}
