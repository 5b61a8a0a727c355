/*
 * Lets the user look up one player by a full tag that contains "#", shows that player's profile
 * card, and sends a friend request to them. The search click checks the keyword, shows the loading
 * indicator and calls UserApi.searchVcard on a background thread. That thread stores the raw reply
 * in searchResult and posts message 4 to the handler. On the main thread the handler routes the
 * reply to message 1, which parses it into userInfo, caches it and renders it through
 * showUserInfo, or to message 2, which shows the no-result text. Message 5 instead fills the list
 * view from a reply carried in msg.obj. The apply button and the avatar click both read userInfo,
 * so they depend on a successful search having filled it first.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.friend.navigation.Navigator;

import app.config.loading.LoadingIndicator;
import app.account.SessionState;
import app.friend.manage.FriendJsonParser;
import app.friend.manage.FriendListLoader;
import app.friend.manage.FriendRequestManager;
import app.friend.manage.PlayerAdapter;
import app.friend.store.FriendDao;
import app.head.loader.HeadImageLoader;
import app.net.api.UserApi;
import app.text.util.StringUtils2;
import app.util2.AnalyticsTracker;
import app.util2.Toaster;

import java.util.ArrayList;
import java.util.List;

import ne.sh.utils.commom.base.NeActivity;

import netease.ssapp.frame.personalcenter.friend.model.bean.PlayUser;
import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

/*
 * 搜索对手/好友界面
 */
public class SearchPlayerActivity extends NeActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView backView;
    private TextView searchButton;
    private EditText searchInput;
    private ListView resultList;
    private TextView applyButton;
    private RelativeLayout resultLayout;

    private TextView noResultView;
    private ImageView genderView;
    private ImageView wowIcon, hsIcon, hosIcon, sc2Icon, d3Icon;

    /**
     * Raw reply text, written by the search thread and read by the handler. The thread posts
     * message 4 only after writing it, so the handler sees the new reply. Message 5 overwrites it
     * with its own payload.
     */
    private String searchResult;
    private String searchKeyword;
    private FriendJsonParser searchService = new FriendJsonParser();
    /**
     * Default label. onCreate replaces it with the "title" extra, which leaves it null when the
     * extra is absent.
     */
    private String title = "添加好友";

    private LoadingIndicator loadingDialog;
    private FriendListLoader friendHelper;
    private PlayerAdapter playerAdapter;
    private List<PlayUser> players;
    private TextView footerView;
    private TextView signatureView;
    private TextView appliedView;
    private ImageView avatarView;
    private UserInformation userInfo;
    private TextView battleTagView;
    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pc_search_player);

        // The value also chooses the analytics event label at the search click. That check is
        // written as "搜对手".equals(title), so a null title takes the else branch instead of
        // throwing.
        title = getIntent().getStringExtra("title");
        initViews();
	}

    private void initViews() {
        // One indicator, attached to the window's decor view, is shared by the search flow and the
        // friend-request flow.
        loadingDialog = new LoadingIndicator(this.getWindow().getDecorView());
        backView = (TextView) findViewById(R.id.mian_title_bar_left_view);
        backView.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.main_title_bar_title);
        titleView.setText(title);

        searchInput = (EditText) findViewById(R.id.et_search);
        showKeyboard(true);
        searchButton = (TextView) findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);

        resultLayout = (RelativeLayout) findViewById(R.id.search_player_layout);
        resultList = (ListView) findViewById(R.id.search_friends_lv);
        players = new ArrayList<PlayUser>();
        // The list has a footer below the players that shows the result count. It also takes a
        // list position equal to players.size(), which onItemClick has to tolerate.
        footerView = (TextView) View.inflate(this,
                R.layout.player_last_item, null);
        resultList.addFooterView(footerView);
        resultList.setOnItemClickListener(this);
        noResultView = (TextView) findViewById(R.id.tv_noresult);

        applyButton = (TextView) findViewById(R.id.tv_apply);
        applyButton.setOnClickListener(this);
        appliedView = (TextView) findViewById(R.id.tv_applyed);

        avatarView = (ImageView) findViewById(R.id.frd_page1_fhdimg);
        genderView = (ImageView) findViewById(R.id.frd_page1_fgderimg);
        battleTagView = (TextView) findViewById(R.id.frd_page1_fbtTxt);
        wowIcon = (ImageView) findViewById(R.id.frd_page_wow_icon);
        hsIcon = (ImageView) findViewById(R.id.frd_page_hs_icon);
        hosIcon = (ImageView) findViewById(R.id.frd_page_hos_icon);
        sc2Icon = (ImageView) findViewById(R.id.frd_page_sc2_icon);
        d3Icon = (ImageView) findViewById(R.id.frd_page_d3_icon);
        signatureView = (TextView) findViewById(R.id.frd_page1_fsigTxt);
        avatarView.setOnClickListener(this);
    }

    /**
     * Hides the previous profile card and the no-result text before the indicator appears, so
     * stale data is not shown while a new request runs.
     */
    private void resetSearchView() {
        resultLayout.setVisibility(View.GONE);
        noResultView.setVisibility(View.GONE);
        loadingDialog.show();
    }

    private void showUserInfo() {
        // A reply that is literally "null", or that starts with "<!" (an HTML page rather than
        // JSON), is treated as no result.
        if (searchResult.equals("null")
                || searchResult.indexOf("<!") == 0) {
            noResultView.setVisibility(View.VISIBLE);
        } else {
            if (userInfo.getBtg() == null
                    || userInfo.getBtg().equals("null")) {
                battleTagView.setText("尚未绑定战网");
            } else if (userInfo.getBtg().contains("|")) {
                userInfo.setBtg(userInfo.getBtg().substring(0,
                        userInfo.getBtg().indexOf("|")));
                battleTagView.setText(userInfo.getBtg());
            } else {
                battleTagView.setText(userInfo.getBtg());
            }

            // A signature that is empty or only whitespace shows the placeholder text instead.
            if (!userInfo.getSig().trim().equals("")) {
                signatureView.setText(userInfo.getSig());
            } else {
                signatureView.setText("暂无个性签名");
            }

            // The icon id arrives as a string and is turned into an Integer for the head loader,
            // together with the uid.
            HeadImageLoader.getInstance().displayHead(this, avatarView, Integer.valueOf(userInfo.getIcon()), userInfo.getUid(), false, null);
            // Only "0" selects the female icon; every other gender value shows the male icon.
            if (userInfo.getGender().equals("0")) {
                genderView.setBackgroundResource(R.drawable.main_icon_sex_female);
            } else {
                genderView.setBackgroundResource(R.drawable.main_icon_sex_male);
            }

            // Each game badge is visible only when its flag is exactly "1"; null or any other
            // value hides it. The constant-first equals keeps a null flag from throwing.
            if ("1".equals(userInfo.getWow())) {
                wowIcon.setVisibility(View.VISIBLE);
            } else {
                wowIcon.setVisibility(View.GONE);
            }
            if ("1".equals(userInfo.getHs())) {
                hsIcon.setVisibility(View.VISIBLE);
            } else {
                hsIcon.setVisibility(View.GONE);
            }
            if ("1".equals(userInfo.getHos())) {
                hosIcon.setVisibility(View.VISIBLE);
            } else {
                hosIcon.setVisibility(View.GONE);
            }
            if ("1".equals(userInfo.getSc2())) {
                sc2Icon.setVisibility(View.VISIBLE);
            } else {
                sc2Icon.setVisibility(View.GONE);
            }
            if ("1".equals(userInfo.getD3())) {
                d3Icon.setVisibility(View.VISIBLE);
            } else {
                d3Icon.setVisibility(View.GONE);
            }

            // Resets the apply controls each time a profile is shown, so a new result offers
            // "apply" again even after an earlier request swapped in the applied label.
            resultLayout.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
            applyButton.setVisibility(View.VISIBLE);
            appliedView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mian_title_bar_left_view:
                showKeyboard(false);
                onBackPressed();
                break;
            case R.id.btn_search:
                showKeyboard(false);
                searchKeyword = searchInput.getText().toString()
                        .trim();

                // The checks run in order: empty input, a search for your own tag, then a missing
                // "#". Each one toasts and stops. The self check lower-cases the keyword and
                // compares it with the stored tag exactly, so it only matches when that tag is
                // stored in lower case. Input such as "Name#1234" that is not your own tag goes on
                // to the search.
                if (searchKeyword.equals("")) {
                    Toast.makeText(this,
                            "请输入要搜索的姓名", Toast.LENGTH_LONG).show();
                    return;
                } else if (SessionState.userProfile.getInformation() != null
                        && searchKeyword.toLowerCase().equals(
                        SessionState.userProfile
                                .getInformation().getBtg())) {
                    Toast.makeText(this,
                            "你在搜索自己么亲爱的小伙伴？", Toast.LENGTH_LONG).show();
                    return;
                } else if (!searchKeyword.contains("#")) {
                    Toast.makeText(getApplicationContext(),
                            "请输入完整的战网昵称#0000", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    if ("搜对手".equals(title))
                        AnalyticsTracker.trackEvent2("搜对手点击数");
                    else {
                        AnalyticsTracker.trackEvent2("搜对手搜索");
                    }
                    // Clears the old result and shows the indicator before the request starts. The
                    // network call then runs off the main thread, and its outcome comes back only
                    // through the handler.
                    resetSearchView();
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // The keyword is URL-encoded before it goes into the request, so "#"
                            // is sent as "%23".
                            searchResult = UserApi
                                    .searchVcard(StringUtils2.urlEncode(searchKeyword));
                            handler.sendEmptyMessage(4);
                        }
                    }).start();
                }
                break;

            case R.id.frd_page1_fhdimg:
                // Opens the detail page for the profile currently shown, passing its uid and the
                // whole userInfo object.
                Navigator.openUserDetail(this, userInfo.getUid(), userInfo, false);
                break;
            case R.id.tv_apply:
                loadingDialog.show();
                // The loader is created on first use and reused afterwards. If the local list
                // already holds this uid, the code toasts, hides the indicator and sends no
                // request.
                if (friendHelper == null)
                    friendHelper = new FriendListLoader();
                if (friendHelper
                        .isFriendAdded(userInfo.getUid())) {
                    Toast.makeText(this, "已经是好友",
                            Toast.LENGTH_LONG).show();
                    loadingDialog.hide();
                    return;
                }
                noResultView.setVisibility(View.GONE);
                loadingDialog.show();
                FriendRequestManager requester = new FriendRequestManager();
                // Sends the friend request. Success swaps the apply button for the applied label
                // and toasts. Failure only hides the indicator, which leaves the apply button
                // there for a retry.
                requester.requestFriend(getApplicationContext(), userInfo.getUid(), new FriendRequestManager.AddFriendListener() {
                    @Override
                    public void onAddSucceeded() {
                        appliedView.setVisibility(View.VISIBLE);
                        applyButton.setVisibility(View.GONE);
                        Toast.makeText(SearchPlayerActivity.this, "已申请",
                                Toast.LENGTH_LONG).show();
                        appliedView.setVisibility(View.VISIBLE);
                        applyButton.setVisibility(View.GONE);
                        loadingDialog.hide();
                    }

                    @Override
                    public void onAddFailed() {
                        loadingDialog.hide();
                    }
                });
                break;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it. Field
     * initialisation happens while the activity is constructed on the main thread, so all the view
     * updates below run on the UI thread.
     */
    public Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 4:
                    // A reply that is a valid JSON object with a valid uid goes to 1. A valid
                    // object with no usable uid goes to 2. Anything else also goes to 2, and
                    // additionally shows the network-failure toast.
                    if (searchService.isValidJsonObject(searchResult)) {
                        if (searchService.hasValidUid(searchResult)) {
                            handler.sendEmptyMessage(1);
                        }else {
                            handler.sendEmptyMessage(2);
                        }
                    } else {
                        handler.sendEmptyMessage(2);
                        Toaster.showText(getApplicationContext(), "数据获取失败，请检查网络后重试");
                    }
                    break;
                case 1:
                    loadingDialog.hide();
                    // The parsed player is written to the local friend store only when logged in,
                    // keyed by the current user's uid. Any exception is swallowed, so a storage
                    // failure still lets the profile be shown.
                    userInfo = searchService.parseUserInfo(searchResult);
                    try {
                        if (SessionState.loginInfo.isLoggedIn())
                            FriendDao.getInstance(
                                    getApplicationContext()).updateFriend(
                                    userInfo,
                                    SessionState.userProfile
                                            .getInformation().getUid());
                    } catch (Exception e) {

                    }
                    // Switches to single-profile mode, hiding the list in case an earlier message
                    // 5 had shown it.
                    resultList.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.VISIBLE);
                    showUserInfo();
                    break;
                case 5:
                    // List mode. It replaces both searchResult and players, so the adapter and
                    // onItemClick index the same list. For example, 3 parsed players set the
                    // footer to "共搜索到3位玩家".
                    searchResult = (String) msg.obj;
                    if (searchService.isValidJsonObject(searchResult)) {
                        resultLayout.setVisibility(View.GONE);
                        resultList.setVisibility(View.VISIBLE);
                        loadingDialog.hide();
                        players = searchService.parsePlayerList(searchResult);
                        footerView.setText("共搜索到" + String.valueOf(players.size())
                                + "位玩家");
                        playerAdapter = new PlayerAdapter(players, SearchPlayerActivity.this);
                        resultList.setAdapter(playerAdapter);
                    } else {
                        handler.sendEmptyMessage(2);
                        Toaster.showText(getApplicationContext(), "数据获取失败，请检查网络后重试");
                    }
                    break;
                // Ends a search with no result: hides the indicator and the list, then shows the
                // no-result text.
                case 2:
                    loadingDialog.hide();
                    resultList.setVisibility(View.GONE);
                    noResultView.setVisibility(View.VISIBLE);
                    break;
            }
        }

        ;
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        try {
            // List positions map straight onto players. A click on the footer gives position ==
            // players.size(); the resulting exception is caught and ignored, so that click does
            // nothing. The uid and name extras go to the other player's page.
            PlayUser user = players.get(position);
            Intent intent = new Intent(this, OthersInfoActivity.class);
            intent.putExtra("uid", user.getId());
            intent.putExtra("name", user.getName());
            startActivity(intent);
        } catch (Exception e) {
        }
    }
}
