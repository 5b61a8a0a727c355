/*
 * Shows a paged, pull-to-refresh list of comments fetched from a URL given in the fragment
 * arguments, and lets the user reply to a comment or post a new one through a bottom input bar.
 * onCreate builds the base URL. onActivityCreated creates the list, wires the views, registers a
 * login broadcast receiver and loads page one. After that, loadComments fetches pages,
 * parseMessages appends them and updates total and page, and the adapter is refreshed. When hosted
 * by CommentDetailActivity it copies the host's topic and tap fields and, on page one, jumps to
 * the comment matching commentId to like it or prepare a reply. selectedMessage, position and
 * tapType are shared by the adapter callback, the keyboard observer and the send button, and
 * decide whether sending replies or posts a new comment.
 */
package com.netease.hearthstoneapp.personalcenter.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.message.interaction.MessageActions;
import com.netease.hearthstoneapp.personalcenter.activity.MessageActivity;
import com.netease.hearthstoneapp.personalcenter.bean.MyMessage;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshBase;
import com.netease.ssapp.resource.pullrefresh.PullToRefreshListView;

import app.config.loading.LoadingIndicator;
import app.config.login.LoginStatus;

import app.util2.AnalyticsTracker;
import frame.app.common.helper.util.KeyboardObserver;
import app.util2.NetUtils;
import app.util2.TextHelper;
import app.util2.Toaster;
import app.util2.ViewUtils;

import app.account.SessionState;
import app.net.api.UserApi;
import app.head.loader.HeadImageLoader;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import ne.sh.utils.commom.base.NeFragment;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCommentFragment extends NeFragment implements View.OnClickListener {

    /**
     * Inflated in onCreateView; initViews looks up every view through it.
     */
    private View rootView;
    /**
     * Created in onActivityCreated before initViews; the same list is handed to the adapter,
     * cleared on a successful or failed reset, and appended to by parseMessages.
     */
    public LinkedList<MyMessage> messages;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    /**
     * Read from each response and compared with page, so it acts as the last page number.
     */
    private int total = 0;
    /**
     * 1-based page number appended to baseUrl; parseMessages overwrites it with the server's
     * "page" value.
     */
    private int page = 1;
    private int pageSize = 20;
    public String tapType, commentId, commenterUid;
    private LoadingIndicator loadingHelper;
    private LinearLayout errorLayout;
    /**
     * Read from the "type" argument; passed to the adapter and checked by
     * dismissMessageActivityPanel.
     */
    private int type;
    private String topicType, topicId, topicName;
    private ImageView headerImage;

    /**
     * When true, a keyboard close clears the reply target. The login receiver sets it false so the
     * next close keeps the target, and onClose sets it back to true.
     */
    private boolean shouldResetReply = true;
    private LinearLayout commentLayout;
    private EditText commentEditText;
    /**
     * The comment being replied to; while null, the send button posts a new top-level comment
     * instead of a reply.
     */
    private MyMessage selectedMessage;
    private int position;
    private MyMessageAdapter adapter;
    /**
     * Argument URL plus "&pagesize=20&page=", with the page number appended per request.
     */
    private String baseUrl;
    private LoginReceiver loginReceiver;

    /**
     * A reset loads page 1 and replaces the list; otherwise it requests the next page and appends.
     * page is advanced before the request and rolled back on failure. Example: at page 3 a pull-up
     * requests page 4, and if that fails page returns to 3, so the next pull-up retries page 4.
     */
    private void loadComments(final boolean reset) {
        if (reset) {
            page = 1;
            // Scroll loading is off during a reset and only turned back on in onSuccess when more
            // pages remain.
            refreshListView.setScrollLoadEnabled(false);
        } else {
            page += 1;
            refreshListView.setScrollLoadEnabled(true);
        }

        String url = baseUrl + page;
        NetUtils.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                if (!reset) {
                    page -= 1;
                } else {
                    // A failed reset empties the list so that only the error layout shows.
                    messages.clear();
                }
                adapter.changeData(messages);
                loadingHelper.hide();
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();

                Toaster.showResource(getActivity(), R.string.net_error_refresh);

                if (reset) {
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // Decoded with the platform default charset.
                String response = new String(responseBody);

                // Cleared only once a response arrives, so the old rows stay visible while a
                // refresh is in flight.
                if (reset) {
                    messages.clear();
                }
                parseMessages(response);
                adapter.changeData(messages);
                loadingHelper.hide();
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();

                // Example: total 3 and page 3 stop further loading; total 3 and page 2 re-enable
                // scroll loading.
                if (page >= total) {
                    refreshListView.setHasMoreData(false);
                } else {
                    refreshListView.setScrollLoadEnabled(true);
                    refreshListView.setHasMoreData(true);
                }

                if (reset) {
                    if (messages.size() > 0) {
                        listView.setSelection(0);
                        errorLayout.setVisibility(View.GONE);
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                    }

                    //第一页才查找
                    if (page == 1 && !TextHelper.isBlank(commentId)) {
                        for (int i = 0; i < messages.size(); i++) {
                            String id = messages.get(i).getId();
                            if (id != null && id.equals(commentId)) {
                                listView.setSelection(i);
                                selectedMessage = messages.get(i);
                                if (tapType.equals("like")) {
                                    MessageActions.likeMessage(getActivity(), selectedMessage, adapter);
                                } else if (tapType.equals("reply")) {

                                    position = i;
                                    commentEditText.setHint(selectedMessage.getUser().getName());
                                }
                            }
                        }
                        commentId = "";
                    }
                }
            }
        });
    }

    /**
     * Registered on the host activity and unregistered in onDestroyView.
     */
    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("afterLoginGetAllInfo_hstgc");
        loginReceiver = new LoginReceiver();
        getActivity().registerReceiver(loginReceiver, filter);
    }

    /**
     * On the login broadcast it reloads page one, shows the logged-in user's head image and keeps
     * the pending reply target across the next keyboard close.
     */
    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("afterLoginGetAllInfo_hstgc")) {
                loadComments(true);
                UserInformation userInformation = SessionState.userProfile.getInformation();
                if (userInformation != null && headerImage != null) {
                    HeadImageLoader.getInstance().displayHead(getActivity(), headerImage, Integer.valueOf(userInformation.getIcon()), userInformation.getUid(), false, null);
                }
                shouldResetReply = false;
            }
        }
    }

    /**
     * Reads total and page, then parses the "data" array with Gson and appends it to messages. A
     * JSONException stops at the failing step: values already read keep their new contents and
     * nothing is appended.
     */
    private void parseMessages(String responseString) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            total = jsonObject.getInt("total");
            page = jsonObject.getInt("page");

            // An "sc" of "403" marks the user logged out and finishes the host activity; parsing
            // still continues afterwards.
            if (jsonObject.optString("sc").equals("403")) {
                LoginStatus.setLoggedIn(false);
                getActivity().finish();
            }

            String dataString = jsonObject.getJSONArray("data").toString();

            // A TypeToken subclass keeps the generic List<MyMessage> type for Gson.
            Type listType2 = new TypeToken<List<MyMessage>>() {
            }.getType();
            Gson gsonParser = new Gson();
            List<MyMessage> list = gsonParser.fromJson(dataString, listType2);

            messages.addAll(list);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs rootView and messages to be set already, since the adapter receives the list.
     */
    private void initViews() {

        loadingHelper = new LoadingIndicator(rootView, true);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.error_layout_top);
        TextView errorText = (TextView) rootView.findViewById(R.id.error_layout_title);
        errorText.setText(R.string.error_pull_down);

        adapter = new MyMessageAdapter(messages, getActivity(), getContext(), type, new MyMessageAdapter.OnMessageActionListener() {
            @Override
            public void onCommentClick(MyMessage message, int index) {
                selectedMessage = message;
                position = index;

                // The bar may be hidden, because MessageActivity hosts hide it on every keyboard
                // close, so it is reopened here before focusing.
                if (commentLayout.getVisibility() == View.GONE) {
                    commentLayout.setVisibility(View.VISIBLE);
                    commentEditText.requestFocus();
                }
                // The hint shows the target's name after MessageActions.removeHashSuffix.
                commentEditText.setHint("回复 " + MessageActions.removeHashSuffix(message.getUser().getName()));
                dismissMessageActivityPanel();

                showKeyboard(true);
                // Message types "0", "1" and "2" each log their own event; any other type logs
                // nothing.
                switch (message.getType()) {
                    case "0":
                        AnalyticsTracker.trackEvent2(" P1_click_视频回复");
                        break;
                    case "1":
                        AnalyticsTracker.trackEvent2(" P1_click_文章回复");
                        break;
                    case "2":
                        AnalyticsTracker.trackEvent2("P1_click_套牌回复");
                        break;
                }

            }

            @Override
            public void onLikeClick(MyMessage message, int index) {

            }
        });

        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.my_message_listView);
        refreshListView.setPullRefreshEnabled(true);
        // Pull-up loading stays off; paging instead comes from scroll loading, which loadComments
        // switches on and off.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(false);

        listView = refreshListView.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        setupListStyle(listView);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissMessageActivityPanel();
            }
        });
        refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The badge is cleared once the user starts dragging the list.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    dismissMessageActivityPanel();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadComments(false);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadComments(true);
            }
        });

        commentLayout = (LinearLayout) rootView.findViewById(R.id.comment_detail_comment_layout);
        commentEditText = (EditText) rootView.findViewById(R.id.comment_detail_edit_text);
        // Makes the field focusable so requestFocus and the keyboard can reach it.
        commentEditText.setFocusable(true);
        commentEditText.setFocusableInTouchMode(true);
        commentEditText.setHint("请输入评论");

        LinearLayout countLayout = (LinearLayout) rootView.findViewById(R.id.comment_detail_comment_count_layout);
        // The counter is hidden and the send button is shown in its place.
        countLayout.setVisibility(View.GONE);

        TextView send = (TextView) rootView.findViewById(R.id.comment_detail_comment_count_send);
        send.setVisibility(View.VISIBLE);
        send.setOnClickListener(this);

        headerImage = (ImageView) rootView.findViewById(R.id.comment_detail_headerImage);
        MessageActions.loadUserIcon(getActivity(), headerImage);

        // Inside CommentDetailActivity the bar stays visible and the host's fields are copied.
        // Under other hosts the bar stays hidden until a reply is tapped.
        if (getActivity() instanceof CommentDetailActivity) {
            CommentDetailActivity activity = (CommentDetailActivity) getActivity();
            topicType = activity.topicType;
            topicId = activity.topicId;
            topicName = activity.topicName;
            tapType = activity.tapType;
            commentId = activity.commentId;
            commenterUid = activity.commenterUid;
            // "more" and "like" call showKeyboard(false) after 100 ms; "reply" and "mine" do
            // nothing here.
            switch (tapType) {
                case "more":
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showKeyboard(false);
                        }
                    }, 100);
                    break;
                case "like":
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showKeyboard(false);
                        }
                    }, 100);
                    break;
                case "reply":

                    break;
                case "mine":

                    break;
            }
            commentLayout.setVisibility(View.VISIBLE);
        } else {

            commentLayout.setVisibility(View.GONE);
        }


        new KeyboardObserver(getActivity().getWindow().getDecorView()).setOnKeyboardListener(new KeyboardObserver.OnKeyboardListener() {
            @Override
            public void onOpen(int height) {
                Log.v("tags", "open");
            }

            @Override
            public void onClose() {
                // In MessageActivity every keyboard close hides the bar and clears its text.
                if (getActivity() instanceof MessageActivity) {
                    commentLayout.setVisibility(View.GONE);
                    commentEditText.setText("");
                }
                // Drops the reply target and restores the default hint unless the login receiver
                // asked to keep it; the flag is reset to true either way.
                if (shouldResetReply) {
                    commentEditText.setText("");
                    selectedMessage = null;
                    tapType = "";
                    position = 0;
                    commentEditText.setHint("请输入评论");
                }
                shouldResetReply = true;
                Log.v("tags", "close");
            }
        });
    }

    /**
     * Sets transparent cache color and selector, no dividers or scrollbar, and lets children draw
     * outside the padding.
     */
    private void setupListStyle(ListView listView) {
        listView.setCacheColorHint(getResources().getColor(
                R.color.transparent));
        listView.setLayoutParams(new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        listView.setDivider(null);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setPadding(0, ViewUtils.dpToPx(0f), 0, 0);
        listView.setClipToPadding(false);
        listView.setClipChildren(false);
        listView.setSelector(R.color.transparent);
        listView.setVerticalScrollBarEnabled(false);
    }

    /**
     * Only clears MessageActivity's comment badge, and only when this fragment has type 0.
     */
    private void dismissMessageActivityPanel() {
        if (getActivity() != null && getActivity() instanceof MessageActivity) {
            if (type == 0) {
                ((MessageActivity) getActivity()).clearCommentBadge();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must exist before initViews, which hands it to the adapter.
        messages = new LinkedList<MyMessage>();
        initViews();

        registerLoginReceiver();

        // Both load callbacks hide the indicator again.
        loadingHelper.show();
        loadComments(true);

    }

    /**
     * Blank text only shows a toast. With a selected message it replies at the stored position.
     * With no selection, and tapType not "reply", it requires login and then posts a new comment
     * on the topic at position 0. With tapType "reply" and no selection, nothing is sent.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.comment_detail_comment_count_send) {
            if (!TextHelper.isBlank(TextHelper.getTextTrimmed(commentEditText))) {
                if (selectedMessage != null) {

                    MessageActions.replyOrLogin(getActivity(), this, selectedMessage, position, commentEditText, adapter, errorLayout);

                } else if (!tapType.equals("reply")) {

                    if (!SessionState.loginInfo.isLoggedIn()) {
                        UserApi.startLoginActivity();
                    } else {
                        switch (topicType) {
                            case "0":
                                AnalyticsTracker.trackEvent2("  P1_use_视频评论");
                                break;
                            case "1":
                                AnalyticsTracker.trackEvent2(" P1_use_文章评论");
                                break;
                            case "2":
                                AnalyticsTracker.trackEvent2("P1_use_套牌评论");
                                break;
                        }

                        String content = TextHelper.getTextTrimmed(commentEditText);
                        // Built from the topic fields copied from CommentDetailActivity and the
                        // trimmed input.
                        MyMessage message = MessageActions.buildMessage(false, topicType, topicId, topicName, "", content, null);
                        MessageActions.replyOrLogin(getActivity(), this, message, 0, commentEditText, adapter, errorLayout);
                    }

                }
            } else {

                Toaster.showText(getActivity(), "请输入内容");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Needs arguments from the creator. Example: a URL ending "uid=" becomes
        // "...uid=&pagesize=20&page=".
        baseUrl = arguments.getString("url") + "&pagesize=" + pageSize + "&page=";
        type = arguments.getInt("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.message_comment_fragment, null);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The null check covers a view destroyed before onActivityCreated registered the receiver.
        if (loginReceiver != null) {
            this.getActivity().unregisterReceiver(loginReceiver);
        }

        super.onDestroyView();
    }

}
