/*
 * Lists the phone's address-book contacts so the user can send friend requests or SMS invitations.
 * A worker thread reads the contacts. The main-thread handler then asks the server which contacts
 * have accounts, merges the reply with the local list into dataList, and refreshes ContactAdapter.
 * Handler message codes drive the flow: 6 and 7 end the local read, 1 and 2 end the server query,
 * 4 and 5 send a friend request and report its outcome, and 3 sends an invite. Requested ids
 * collect in FriendCacheLists.recentIds, which is saved in onDestroy.
 */
package com.netease.hearthstoneapp.personalcenter.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.hearthstoneapp.R;
import com.netease.hearthstoneapp.friend.adapter.ContactAdapter;

import app.config.loading.LoadingIndicator;
import app.util2.AnalyticsTracker;
import app.contacts.io.ContactReader;
import app.contacts.io.SmsSender;
import app.friend.cache.FriendCacheLists;
import app.friend.manage.ContactSyncManager;
import app.net.api.UserApi;

import java.util.ArrayList;
import java.util.HashMap;

import ne.sh.utils.commom.base.NeActivity;

public class AddContactFriendActivity extends NeActivity implements View.OnClickListener {

    private TextView leftTitleView, titleView;
    private ListView listView;
    private LoadingIndicator loadingHelper;
    private ContactAdapter contactAdapter;
    // 获取通讯录数据
    private ArrayList<HashMap<String, Object>> contacts = new ArrayList<>();
    // 向服务端查询通讯录的好友信息
    private ArrayList<HashMap<String, Object>> phoneContacts = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> sentContacts = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> recommendList = new ArrayList<>();
    /**
     * Backing list of ContactAdapter. It must be changed in place, since the adapter holds this
     * same reference and reassigning the field would leave the screen on the old list.
     */
    private ArrayList<HashMap<String, Object>> dataList = new ArrayList<>();
    // 加好友的返回码
    private String resultCode = "";
    // 通讯录好友管理类
    private ContactSyncManager contactManager = new ContactSyncManager();
    private LinearLayout noContactLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pc_add_contactfriend_hs);
        initViews();
        loadContacts();
    }

    /**
     * Reads the address book off the main thread, replacing the contacts field before posting so
     * the handler sees the new list. An empty result and any exception both post 7, so a denied
     * permission and an empty book look the same to the user.
     */
    private void loadContacts() {
        ContactReader reader = new ContactReader(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    contacts = reader.readContacts();
                    if (contacts.size() > 0) {
                        handler.sendEmptyMessage(6);
                    } else {
                        handler.sendEmptyMessage(7);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(7);
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Saves recentIds, which message 5 adds to, before the activity is torn down.
        contactManager.saveRecentIds();
        super.onDestroy();
    }

    private void initViews() {
        loadingHelper = new LoadingIndicator(getWindow().getDecorView());
        // The spinner stays up and the list stays hidden until the contact read or the server
        // query reports back.
        loadingHelper.show();
        leftTitleView = (TextView) findViewById(R.id.mian_title_bar_left_view);
        titleView = (TextView) findViewById(R.id.main_title_bar_title);
        titleView.setText("添加手机联系人");
        listView = (ListView) findViewById(R.id.listview);
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
        // The adapter is handed this handler, so list rows can post messages such as 3 and 4 back
        // here.
        contactAdapter = new ContactAdapter(dataList, this, handler);
        listView.setAdapter(contactAdapter);
        listView.setVisibility(View.GONE);
        leftTitleView = (TextView) findViewById(R.id.mian_title_bar_left_view);
        leftTitleView.setOnClickListener(this);

        noContactLayout = (LinearLayout) findViewById(R.id.no_contact);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mian_title_bar_left_view: {
                this.finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Created while the activity is constructed on the UI thread, so the handler runs on the main
     * looper and worker threads post here to touch views.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {// 查询推荐好友(手机通讯录)
                    loadingHelper.hide();
                    listView.setVisibility(View.VISIBLE);
                    String result = (String) msg.obj;
                    // parseContacts fills phoneContacts from the server reply. mergeContacts then
                    // combines it with the local contacts into dataList, which the adapter
                    // redraws.
                    contactManager.parseContacts(result, phoneContacts);
                    contactManager.mergeContacts(contacts, phoneContacts, sentContacts, recommendList, dataList,
                            AddContactFriendActivity.this);
                    contactAdapter.notifyDataSetChanged();
                    break;
                }
                case 2: {
                    loadingHelper.hide();
                    Toast.makeText(getApplicationContext(), "获取网络通讯录失败", Toast.LENGTH_SHORT).show();
                    break;
                }
                case 6:
                    // Queries the server with the local contacts, naming 1 as the success code and
                    // 2 as the failure code to post back to this handler.
                    contactManager.queryWebPhone(contacts, handler, 1, 2);
                    break;
                case 3: {// 发送邀请
                    String filterContent = (String) msg.obj;
                    SmsSender sender = new SmsSender(AddContactFriendActivity.this);
                    // Sends the fixed invitation text, passing msg.obj as the second argument of
                    // sendSms.
                    sender.sendSms("我正在使用【随身炉石传说】APP，可以查看我的炉石游戏数据，你也来试试吧~https://hs.blizzard" +
                            ".cn/minisite/appsite", filterContent);
                    break;
                }
                case 4: {
                    loadingHelper.show();
                    final String target = (String) msg.obj;
                    // The verify-code call runs on a worker thread. Its return goes into
                    // resultCode, and the target travels on as msg.obj of message 5, so case 5
                    // reads both only after the network call ends.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            resultCode = UserApi.getPnVerifyCode(target);
                            Message msg = handler.obtainMessage();
                            msg.obj = target;
                            msg.what = 5;
                            handler.sendMessage(msg);
                        }
                    }).start();
                    break;
                }
                case 5: {// 通讯录好友 申请添加
                    loadingHelper.hide();
                    String contactFid = (String) msg.obj;
                    if (resultCode != null) {
                        // "ok", or any code starting with "alrdy", counts as success. For example,
                        // "alrdy_max" gives indexOf 0 and is accepted before the "max" test is
                        // reached.
                        if (resultCode.equals("ok") || resultCode.indexOf("alrdy") == 0) {
                            // Keeps recentIds free of duplicates when the same contact is
                            // requested again.
                            if (!FriendCacheLists.recentIds.contains(contactFid))
                                FriendCacheLists.recentIds.add(contactFid);
                            contactAdapter.notifyDataSetChanged();
                            AnalyticsTracker.trackEvent2("申请添加好友");
                            Toast.makeText(AddContactFriendActivity.this, "已申请", Toast.LENGTH_SHORT).show();
                        } else if (resultCode.contains("max")) {
                            Toast.makeText(getApplicationContext(), "好友数量已到上限", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 7:
                    Toast.makeText(AddContactFriendActivity.this, "请检查通讯录权限", Toast.LENGTH_SHORT).show();
                    loadingHelper.hide();
                    noContactLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;

            }
        }
    };
}
