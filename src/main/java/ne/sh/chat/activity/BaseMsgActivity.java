/*
 * Base chat screen: it shows a message list, a text input with an emoji and sticker panel, and a
 * long-press action menu, and it sends text and image messages through MsgService from NIMClient.
 * Subclasses supply the session id and type, the menu group, the text-sending rule and whether the
 * report entry applies. onCreate inflates the layout and wires the views, then builds a
 * MessageController and a TypedListAdapter around the controller's msgItems list. That list is
 * what sending, deleting and resending read and change before the adapter is refreshed. The
 * expression panel is a ViewPager with a blank page at each end, and pageType, currentPageIndex
 * and the dot indicator are kept in step by the page listener and the two tabs.
 */
package ne.sh.chat.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.resourcelib.Constant;

import app.chat.listener.MessageActionListener;
import app.chat.listener.IMMessageListener;
import app.chat.message.item.ItemActionListener;
import app.chat.message.item.BaseMessageViewHolder;
import app.chat.message.item.ViewTypeProvider;
import app.util2.BitmapUtil;
import app.util2.Toaster;
import app.util2.ClipboardUtils;
import app.util2.MimeUtil;
import app.util2.PermissionHelper;
import app.chat.report.ReportMenuHelper;
import app.chat.callback.ContactListView;
import app.message.MessageRoamingConfig;
import app.chat.message.MessageController;
import app.chat.adapter.TypedListAdapter;
import app.chat.adapter.ItemViewHolder;
import com.netease.hearthstoneapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chat.emoji.ChatExpressionViewPagerAdapter;
import app.chat.emoji.FaceAdapter;
import app.chat.emoji.EmojiItem;
import app.chat.emoji.EmojiManager;
import ne.sh.chat.model.MsgListItem;
import ne.sh.chat.ui.BaseMsgEditText;
import ne.sh.chat.ui.dialog.ActionMenu;
import ne.sh.chat.ui.dialog.ConfirmDialog;
import ne.sh.chat.ui.listview.AutoRefreshListView;
import ne.sh.chat.ui.listview.ListViewUtil;
import ne.sh.chat.ui.listview.MessageListView;
import ne.sh.pickimagelibrary.activity.BaseSendImageActivity;
import ne.sh.pickimagelibrary.media.picker.model.PhotoInfo;
import ne.sh.pickimagelibrary.media.picker.model.PhotoPickerResult;
import app.util2.ViewUtils;

import org.json.JSONObject;

/**
 * 聊天界面基类
 */
@SuppressLint("ClickableViewAccessibility")
public abstract class BaseMsgActivity extends BaseSendImageActivity implements View.OnClickListener, AutoRefreshListView.OnRefreshListener, ViewTypeProvider, BaseMessageViewHolder.ItemEventListener, ItemActionListener, MessageActionListener {

    //顶部标题相关
    protected TextView leftTitleView, rightTitleView, titleView;

    //底部聊天相关
    protected BaseMsgEditText inputEditText;
    private TextView sendButton;
    protected TextView expressionButton;
    private Button sendImageButton;
    private GridView emojiGridView;
    private RelativeLayout bottomExpressionLayout;
    private LinearLayout indicatorLayout;
    protected RelativeLayout loadingLayout;
    protected ImageView loadingTurnImage;
    /**
     * currentPageIndex is the pager position minus one, so it indexes emojiAdapters directly
     * (pager position 1 gives adapter 0). pageType selects the active tab, the dot set and what an
     * item tap does.
     */
    private int currentPageIndex = 0, pageType = 0;//pageType，当前表情标签，0：表情，1：贴纸
    private ChatExpressionViewPagerAdapter expressionAdapter;
    private ViewPager expressionPager;
    private LinearLayout expressionSelectorLayout;
    protected LinearLayout bottomLayout;
    /**
     * Both fields are filled from EmojiManager's pages in initExpressionPager. Their sizes fix the
     * pager layout, and the first sticker page sits at position emojiPages.size() + 1.
     */
    private List<List<EmojiItem>> emojiPages, stickerPages;
    /**
     * Holds one adapter per grid, in pager order with emoji pages first and sticker pages after,
     * so the adapter for pager position p is at index p - 1.
     */
    private List<FaceAdapter> emojiAdapters;
    /**
     * indicatorImages is rebuilt by updateIndicator(0, …) on every tab switch. tabImages holds the
     * two tab icons, each tagged with its own index.
     */
    private ArrayList<ImageView> indicatorImages, tabImages;
    public ArrayList<Button> tabButtons;
    public ArrayList<View> expressionPages;

    //消息列表
    public TypedListAdapter messageAdapter;
    /**
     * Optional hook; each use below is null-checked, so leaving it unset only skips those
     * callbacks.
     */
    private ContactListView messageSender;
    /**
     * Told about each outgoing message at the end of sendMessage2; may be null.
     */
    protected IMMessageListener messageListener;
    /**
     * Created in initMessageList. Its msgItems list is the adapter's data, so indices found here
     * are adapter positions.
     */
    protected MessageController messageModel;
    public MessageListView messageListView;
    private RelativeLayout mainLayout;
    /**
     * The item currently holding the newest shown timestamp; updateTimeFlags moves it or searches
     * for a new one when that item is deleted.
     */
    protected MsgListItem lastTimeItem;

    //基类提供属性
    protected boolean isFriend = true, isInTeam = true;
    protected String targetName = "";
    /**
     * Adds the report entry to each long-press menu, after the resend, copy and delete entries.
     */
    ReportMenuHelper menuBuilder = new ReportMenuHelper();

    //聊天信息
    private int sessionFlag = 0;

    //类型
    private final int viewTypeOne = 1;
    private final int viewTypeTwo = 2;
    private final int viewTypeThree = 3;

    /**
     * Both send paths clear roaming on the message through this before handing it to MsgService.
     */
    MessageRoamingConfig messageCache = new MessageRoamingConfig();//获取是否是漫游
    /**
     * Created first in onCreate. showImagePicker uses request codes 1 and 2, which
     * onRequestPermissionsResult answers.
     */
    private PermissionHelper permissionHelper;//动态权限工具类

    /**
     * Used only to post the delayed list scroll; the no-argument constructor binds it to the
     * looper of the thread constructing the activity.
     */
    private Handler handler = new Handler() {
    };

    /**
     * Called with the raw input text by the send button and the IME send action, and with a
     * sticker's text on sticker taps.
     */
    public abstract void sendTextContent(String message);

    /**
     * Group id passed to every ActionMenu entry added here.
     */
    public abstract int getMenuGroupId();

    /**
     * Session type used for every send and for the friend and team checks.
     */
    public abstract SessionTypeEnum getSessionType2();

    /**
     * Session id used for sends, for the controller, and in the broadcast sent when the last
     * message is deleted.
     */
    public abstract String getSessionId();

    /**
     * Passed to the report helper to decide whether the report entry appears for this item.
     */
    public abstract boolean shouldShowMenu(MsgListItem item);

    /**
     * Taps routed here by the item holders ask MsgService to download the message's attachment.
     */
    @Override
    public void onLeftMessageClick(IMMessage message) {
        downloadAttachment2(message);
    }

    public IMMessageListener getMessageListener() {
        return messageListener;
    }

    /**
     * Opens the action menu; returning true consumes the long press.
     */
    @Override
    public boolean onItemLongClick(View view, View touched, MsgListItem item) {
        showMessageMenu(item);
        return true;
    }

    /**
     * Pull refresh at the list start asks the controller for another page of 20 messages.
     */
    @Override
    public void onRefreshFromStart() {
        messageModel.loadMessages(20, true, true);
    }

    @Override
    public void onRefreshFromEnd() {

    }

    /**
     * Empties the list and loads the latest page of messages again.
     */
    protected void reloadMessages() {
        // Notifying right after the clear stops the adapter from showing rows whose items are gone
        // while the reload is pending.
        messageModel.msgItems.clear();
        messageAdapter.notifyDataSetChanged();
        messageModel.loadMessages(20, true, true);
    }

    /**
     * Taps routed here resend at once, without the confirmation dialog used by the menu path.
     */
    @Override
    public void onRightMessageClick(IMMessage message) {
        resendMessage(message);
    }

    public int getSessionFlag() {
        return sessionFlag;
    }

    /**
     * Returns false for every position.
     */
    @Override
    public boolean isViewTypeEnabled(int position) {
        return false;
    }

    /**
     * Maps a row to its holder class through the item's holder type, which relies on the item list
     * and adapter sharing indices.
     */
    @Override
    public Class<? extends ItemViewHolder> getItemClass(int position) {
        return messageAdapter.getViewClass(messageModel.msgItems.get(position).getViewHolderType());
    }

    @Override
    public int getViewTypeCount() {
        return messageAdapter.getViewTypeCount();
    }

    @Override
    public void onReload() {
    }

    @Override
    public void onEmptyClick() {

    }

    /**
     * Removes one message from the list and from local chat history. Items without a message, or
     * whose uuid is not in the list, are ignored. The removal must come before updateTimeFlags,
     * which treats the item now at the removed index as the deleted one's successor.
     */
    private void deleteMessage(final MsgListItem item) {
        if (item.getMessage() == null) {
            return;
        }

        int index = findMessageIndex(item.getMessage().getUuid());
        if (index < 0) {
            return;
        }
        messageModel.msgItems.remove(index);
        NIMClient.getService(MsgService.class).deleteChattingHistory(item.getMessage());
        updateTimeFlags(item, index);
        notifyDataChanged();
        // no message
        if (messageModel.msgItems.size() == 0) {
            // When the last message is gone, a broadcast carrying the session id under "fid" goes
            // out and the screen closes.
            Intent intent = new Intent();
            intent.setAction("onNeedDeleteMsgNoti");
            intent.putExtra("fid", getSessionId());
            sendBroadcast(intent);

            finish();
        }
    }

    /**
     * Menu path for resending: only messages still found in the list reach the confirmation
     * dialog.
     */
    private void retryMessage(final IMMessage message) {
        int index = findMessageIndex(message.getUuid());
        if (index >= 0) {
            confirmResend(message, index);
        }
    }

    //添加选项
    private void addMenuItems(MsgListItem item, IMMessage message, ActionMenu menu) {
        // Entry order is resend (failed messages only), copy (text only), delete (always), then
        // report.
        MsgTypeEnum msgType = message.getMsgType();
        addResendMenu(item, message, menu);//是否可以重发
        addCopyMenu(item, getMenuGroupId(), menu, msgType);//是否可以复制
        addDeleteMenu(item, getMenuGroupId(), menu);//删除消息
        menuBuilder.addReportOption(this, getMenuGroupId(), item, menu, msgType, shouldShowMenu(item));//举报选项添加
    }

    /**
     * Runs after the item at index has been removed. If that item showed a time, the marker passes
     * to the item now at the same index, or to the new last item when the removed one was last
     * (index == size). Example: deleting A from [A*, B, C] at 0 leaves size 2, so B at index 0 is
     * picked; deleting C* from [A, B, C*] at 2 gives index == size == 2, so B at index 1 is
     * picked.
     */
    private void updateTimeFlags(MsgListItem item, int index) {
        if (item.needShowTime) {
            if (messageModel.msgItems.size() > 0) {
                MsgListItem next;
                if (index == messageModel.msgItems.size()) {
                    next = messageModel.msgItems.get(index - 1);
                } else {
                    next = messageModel.msgItems.get(index);
                }

                // A notification neighbour is set not to show a time. If the deleted item held
                // lastTimeItem, the list is scanned from the end for the newest item still showing
                // a time, leaving null when none does.
                if (next.getMessage().getMsgType() == MsgTypeEnum.notification) {// next is a notification item, skip to its next
                    next.needShowTime = false;

                    if (lastTimeItem == null || lastTimeItem.getMessage() == null || !lastTimeItem.getMessage().isTheSame(item.getMessage())) {
                        return;
                    }

                    lastTimeItem = null;
                    for (int i = messageModel.msgItems.size() - 1; i >= 0; i--) {
                        MsgListItem result = messageModel.msgItems.get(i);
                        if (result.needShowTime) {
                            lastTimeItem = result;
                            break;
                        }
                    }
                } else {
                    // Otherwise the neighbour inherits the time and becomes lastTimeItem when
                    // there was none or when the deleted message held it.
                    next.needShowTime = true;
                    if (lastTimeItem == null || (lastTimeItem.getMessage() != null && lastTimeItem.getMessage().isTheSame(item.getMessage()))) {
                        lastTimeItem = next;
                    }
                }
            } else {
                // The list is now empty, so no item can hold the timestamp.
                lastTimeItem = null;
            }
        }
    }

    /**
     * Confirming resends through resendMessage; cancelling does nothing.
     */
    private void confirmResend(final IMMessage message, int index) {
        ConfirmDialog.build(this, null, "重新发送？", true, new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                resendMessage(message);
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    /**
     * Copies the message content; addCopyMenu offers this only for text messages.
     */
    protected void copyMessage(final MsgListItem item) {
        ClipboardUtils.copyText(this, item.getMessage().getContent());
    }

    /**
     * Sends one image message per result. A null intent shows an error toast instead. Gallery
     * results (from_local) are handled photo by photo, and other results carry a single file_path.
     */
    protected void handlePickResult(Intent data, int requestCode) {
        if (data != null) {
            boolean fromLocal = data.getBooleanExtra("from_local", false);
            if (fromLocal) {
                boolean isOriginal = data.getBooleanExtra("is_original", false);
                List<PhotoInfo> photos = PhotoPickerResult.getPhotos(data);
                for (PhotoInfo photoInfo : photos) {
                    String oldPath = photoInfo.getAbsolutePath();
                    String mimeType = MimeUtil.getMimeType(oldPath);
                    // GIFs skip compression: the source file is sent, both paths point to it and
                    // isGif is set.
                    if (mimeType.contains("gif")) {
                        sendImageFile(getSessionId(), getSessionType2(), new File(oldPath), isOriginal, oldPath, oldPath, true);
                    } else {
                        String localPath = BitmapUtil.compressImage(getApplicationContext(), photoInfo.getAbsolutePath(), true);
                        // Other gallery images are compressed first. Without is_original the
                        // compressed file is sent; with it the source file is sent, and the
                        // compressed one serves as thumbnail.
                        if (!isOriginal) {
                            sendImageFile(getSessionId(), getSessionType2(), new File(localPath), isOriginal, localPath, oldPath, false);
                        } else {
                            sendImageFile(getSessionId(), getSessionType2(), new File(oldPath), isOriginal, localPath, oldPath, false);
                        }
                    }
                }
            } else {
                // Non-gallery results are always sent as originals, with a compressed copy as
                // thumbnail.
                String oldPath = data.getStringExtra("file_path");
                String localPath = BitmapUtil.compressImage(getApplicationContext(), oldPath, true);
                sendImageFile(getSessionId(), getSessionType2(), new File(oldPath), true, localPath, oldPath, false);
            }
        } else {
            Toast.makeText(this, R.string.picker_image_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the full-list refresh to the UI thread, so callers on other threads can use it.
     */
    protected void notifyDataChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Rebinds a single row instead of redrawing the whole list. A negative position is ignored,
     * and so is any holder that is not a BaseMessageViewHolder, a null holder included, since
     * instanceof is false for null.
     */
    public void refreshItem(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (position < 0) {
                    return;
                }

                Object holder = ListViewUtil.getViewHolderByIndex(messageListView, position);
                if (holder instanceof BaseMessageViewHolder) {
                    ((BaseMessageViewHolder) holder).rebind();
                }
            }
        });
    }

    /**
     * If the message is listed, it is marked sending and only its row is rebound so the status
     * shows at once. The send then happens either way, with true as the second argument where
     * sendMessage2 passes false.
     */
    protected void resendMessage(IMMessage message) {
        int index = findMessageIndex(message.getUuid());
        if (index >= 0 && index < messageModel.msgItems.size()) {
            MsgListItem item = messageModel.msgItems.get(index);
            item.getMessage().setStatus(MsgStatusEnum.sending);
            refreshItem(index);
        }

        messageCache.setRoamingEnabled(message, false);
        NIMClient.getService(MsgService.class).sendMessage(message, true);
    }

    /**
     * 判别是否需要重发，决定是否显示重发菜单
     */
    private void addResendMenu(final MsgListItem item, IMMessage message, ActionMenu menu) {
        // Only messages whose status is fail get the resend entry; choosing it goes through
        // retryMessage and its confirmation.
        boolean isFailedMessage = (message.getStatus() == MsgStatusEnum.fail);
        if (isFailedMessage) {
            menu.addItem("重发消息?", new ActionMenu.ActionSheetListener() {
                @Override
                public void onItemSelected() {
                    retryMessage(item.getMessage());
                }
            });
        }
    }

    /**
     * 发送图片消息的样例
     */
    protected void sendImageFile(String sessionId, SessionTypeEnum type, File imageFile,
                                 boolean isOrig, String localPath, String oldPath, boolean isGif) {
        // imageFile is either the compressed copy or the source file, as chosen by
        // handlePickResult.
        IMMessage message = MessageBuilder.createImageMessage(sessionId, type, imageFile, imageFile.getName());

        //处理图片逻辑添加的额外信息字段
        Map<String, Object> localExtension = message.getLocalExtension();
        // Any local extension the builder already set is kept, and the thumbnail and source paths
        // are added to it.
        if (localExtension == null) {
            localExtension = new HashMap<>();
        }
        localExtension.put("localTumbPath", localPath);//占位图
        localExtension.put("localPath", oldPath);//原始图片路径
        message.setLocalExtension(localExtension);//展示以及文件路径

        //这里用来标记是否是原图的
        Map<String, Object> remoteExtension = new HashMap<>();
        // The remote map starts empty here, so it ends up holding isOrig = "hd" only for originals
        // and isGif = "gif" only for GIFs.
        if (isOrig) {
            remoteExtension.put("isOrig", "hd");
        } else {
            if (remoteExtension.containsKey("isOrig")) {
                remoteExtension.remove("isOrig");
            }
        }
        if (isGif) {
            remoteExtension.put("isGif", "gif");
        } else {
            if (remoteExtension.containsKey("isGif")) {
                remoteExtension.remove("isGif");
            }
        }
        message.setRemoteExtension(remoteExtension);

        // sendMessage2 also appends the item and scrolls; the sender hook is told afterwards.
        sendMessage2(message);

        if (messageSender != null) {
            messageSender.onContentShown();
        }
    }

    /**
     * 发送文字消息的样例
     */
    protected void sendInputText(String text) {
        // Whitespace-only input is refused with a toast. Otherwise the input is cleared after the
        // send call, even when sendTextMessage refuses for the team or friend check.
        if (!text.trim().equals("")) {
            sendTextMessage(getSessionId(), getSessionType2(), text);
            inputEditText.setText("");
        } else {
            Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_LONG).show();
        }
    }

    //发送带扩展字段的消息
    protected void sendInputTextWithExtension(String text, Map<String, Object> bundle) {
        // Same flow as sendInputText, except that the map becomes the text message's remote
        // extension.
        if (!text.trim().equals("")) {
            sendTextMessageWithExtension(getSessionId(), getSessionType2(), text, bundle);
            inputEditText.setText("");
        } else {
            Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_LONG).show();
        }
    }

    //发送文字信息
    protected void sendTextMessage(String sessionId, SessionTypeEnum type, String content) {
        //是否在群中
        if (!isInTeam && getSessionType2() == SessionTypeEnum.Team) {
            Toast.makeText(getApplicationContext(), "你已不在该群，不能发送消息", Toast.LENGTH_LONG).show();
            return;
        }
        //是否是朋友
        if (!isFriend && getSessionType2() == SessionTypeEnum.P2P) {
            Toast.makeText(getApplicationContext(),
                    "你不是" + targetName + "的好友。请先发送好友申请，对方验证通过后，才能聊天。",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Both membership checks run before the message is built, so a refused send adds nothing
        // to the list.
        IMMessage textMessage = MessageBuilder.createTextMessage(sessionId, type, content);
        sendMessage2(textMessage);
    }

    //发送带有扩展字段的文字信息
    protected void sendTextMessageWithExtension(String sessionId, SessionTypeEnum type, String content, Map<String, Object> bundle) {
        //是否在群中
        if (!isInTeam && getSessionType2() == SessionTypeEnum.Team) {
            Toast.makeText(getApplicationContext(), "你已不在该群，不能发送消息", Toast.LENGTH_LONG).show();
            return;
        }
        //是否是朋友
        if (!isFriend && getSessionType2() == SessionTypeEnum.P2P) {
            Toast.makeText(getApplicationContext(),
                    "你不是" + targetName + "的好友。请先发送好友申请，对方验证通过后，才能聊天。",
                    Toast.LENGTH_LONG).show();
            return;
        }

        IMMessage textMessage = MessageBuilder.createTextMessage(sessionId, type, content);
        // The caller's map is set as the remote extension as passed in.
        textMessage.setRemoteExtension(bundle);
        sendMessage2(textMessage);
    }

    public void setMessageListener(IMMessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public void setMessageSender(ContactListView messageSender) {
        this.messageSender = messageSender;
    }

    /**
     * onCreate uses a non-zero value as a layout resource id, so it takes effect only if a
     * subclass sets it before this class's onCreate runs.
     */
    public void setSessionFlag(int tagNum) {
        this.sessionFlag = tagNum;
    }

    /**
     * Scrolls to the bottom only when add is true.
     */
    public void refreshOnStatus(final IMMessage msg, boolean add) {
        if (add) {
            ListViewUtil.scrollToBottom(messageListView);
        }
    }

    //图片选择器（拍照/图片选择）
    public void showImagePicker() {
        // Offers camera and album entries. Each first checks its permission with request code 1
        // (camera) or 2 (storage); if a request is needed, onRequestPermissionsResult opens the
        // same picker once access is granted.
        ActionMenu menu = new ActionMenu(getActivity());
        menu.setTitle("图片");
        menu.addItem(getString(R.string.input_panel_take), getMenuGroupId(), new ActionMenu.ActionSheetListener() {
            @Override
            public void onItemSelected() {
                if (permissionHelper.checkAndRequest(1, Manifest.permission.CAMERA)) {
                    //拍照
                    openImagePicker(getActivity(), 9, 2);
                }
            }
        });
        menu.addItem(getString(R.string.choose_from_photo_album), getMenuGroupId(), new ActionMenu.ActionSheetListener() {
            @Override
            public void onItemSelected() {
                if (permissionHelper.checkAndRequest(2, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //相册
                    openImagePicker(getActivity(), 9, 1);
                }
            }
        });
        menu.show();
    }

    protected void downloadAttachment2(IMMessage message) {
        NIMClient.getService(MsgService.class).downloadAttachment(message, true);
    }

    //寻找当前消息位置
    protected int findMessageIndex(String uuid) {
        // Linear scan that returns the first item whose message uuid equals the argument, or -1.
        // TextUtils.equals counts two nulls as equal.
        for (int i = 0; i < messageModel.msgItems.size(); i++) {
            if (TextUtils.equals(messageModel.msgItems.get(i).getMessage().getUuid(), uuid)) {
                return i;
            }
        }

        return -1;
    }

    protected void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        loadingTurnImage.clearAnimation();
    }

    /**
     * Needs the list view from initMainViews and the adapter from initMessageList; this activity
     * becomes the adapter's item callback and view-type provider.
     */
    protected void setupMessageList() {
        messageListView.setAdapter(messageAdapter);
        messageAdapter.setCallback(this);
        messageAdapter.setViewTypeProvider(this);
        ListViewUtil.scrollToBottom(messageListView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code together with RESULT_OK counts as a picker result; every other
        // result goes to the superclass alone.
        if (requestCode == 4120 && resultCode == RESULT_OK) {
            handlePickResult(data, requestCode);
        }
    }

    @Override
    public void onClick(View v) {
        // The raw input goes to the subclass, then onError is called on the sender hook if one is
        // set.
        if (v.getId() == R.id.btn_send) {
            sendTextContent(inputEditText.getText().toString());
            if (messageSender != null) {
                messageSender.onError();
            }
        } else if (v.getId() == R.id.mian_title_bar_left_view) {
            finish();
        } else if (v.getId() == R.id.mian_title_bar_right_view) {
            Toast.makeText(this, "进入用户信息", Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.btn_expression) {
            // Toggles between the expression panel and the keyboard, swapping the button icon to
            // match, and scrolls to the bottom after a delay in both directions.
            if (bottomExpressionLayout.getVisibility() == View.VISIBLE) {
                hideExpressionPanel();
                expressionButton.setBackgroundResource(R.drawable.btn_smile_blue);
                showKeyboard(inputEditText);
                scrollListToBottomDelayed();
            } else {
                hideKeyboard();
                expressionButton.setBackgroundResource(R.drawable.btn_keyboard_blue);
                showExpressionPanel();
                scrollListToBottomDelayed();
            }
        } else if (v.getId() == R.id.btn_sendImage) {
            showImagePicker();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view, so the picker menu and the storage check below can use it.
        permissionHelper = new PermissionHelper(this);
        // A non-zero sessionFlag is taken as a layout resource id; otherwise the default chat
        // layout is used.
        if (this.getSessionFlag() != 0) {
            // 如果子类提供了自定义布局的layout, 那么优先考虑这种情况
            this.setContentView(this.getSessionFlag());
        } else {
            //默认统一布局
            this.setContentView(R.layout.menu_chat_chatpage);
        }
        // initViews must run first: initMessageList passes messageListView to the controller, and
        // setupMessageList attaches the adapter to that view.
        initViews();//初始化控件，及数据
        this.initMessageList();//初始化消息列表显示区域
        this.setupMessageList();//消息列表显示函数
        // This request uses code 3, which has no branch in onRequestPermissionsResult, so nothing
        // follows the answer.
        if (!permissionHelper.hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {//权限
            permissionHelper.requestPermissions(3, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The controller exists only once initMessageList has run, hence the null check before
        // unregistering.
        if (messageModel != null) {
            messageModel.unregisterReceiver(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen sets the chatting account to the NONE constant; onResume sets it back
        // to "all".
        this.updateChattingAccount(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 1 and 2 match the camera and album entries of showImagePicker. On a grant the same
        // picker call is made; on a denial a toast asks the user to enable the permission.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImagePicker(getActivity(), 9, 2);
            } else {
                Toaster.showText(getApplicationContext(), "请先开启权限");
            }
        } else if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImagePicker(getActivity(), 9, 1);
            } else {
                Toaster.showText(getApplicationContext(), "请先开启权限");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the expression panel is open, Back closes it and the keyboard instead of leaving.
        // Any exception falls back to the default Back behaviour.
        try {
            if (bottomExpressionLayout.getVisibility() == View.VISIBLE) {
                this.hideExpressionPanel();//隐藏表情框
                this.hideKeyboard();//隐藏键盘
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            super.onBackPressed();
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.updateChattingAccount(false);
    }

    //标题栏，消息列表，底部栏初始化
    void initViews() {
        // Order matters: the bottom views supply indicatorLayout and the tab container,
        // initExpressionPager fills emojiPages, and only then can updateIndicator(0, 0) draw the
        // emoji dots and initTabs add the tabs.
        this.initBottomViews();
        this.initMainViews();
        this.initTitleBar();
        this.initExpressionPager();
        this.updateIndicator(0, 0);
        this.initTabs();
    }

    /**
     * 初始化主Layout Views
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void initMainViews() {
        loadingTurnImage = findViewById(R.id.add_loading_turn);
        loadingLayout = findViewById(R.id.add_loading);
        this.hideLoading();
        mainLayout = findViewById(R.id.chatpage_main);
        mainLayout.setOnTouchListener(touchListener);
        messageListView = findViewById(R.id.chat_chatpage_listview);
        messageListView.requestDisallowInterceptTouchEvent(true);
        // This activity is the refresh listener, so refreshes at the list start reach
        // onRefreshFromStart.
        messageListView.setMode(AutoRefreshListView.Mode.START);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            messageListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        messageListView.setOnRefreshListener(this);

        // Touching the list or the main layout closes the panel and the keyboard through
        // touchListener.
        messageListView.setOnTouchListener(touchListener);
    }

    /**
     * 初始化消息列表
     */
    private void initMessageList() {
        // The controller receives the session, this activity and the list view. The adapter is
        // built on the controller's own msgItems, so both work on the same list.
        this.messageModel = new MessageController(getSessionId(), this, messageListView, getSessionType2());
        this.messageAdapter = new TypedListAdapter(getActivity(), messageModel.msgItems, this);
        messageAdapter.setActivity(this);
    }

    private void initTitleBar() {
        this.leftTitleView = findViewById(R.id.mian_title_bar_left_view);
        this.rightTitleView = findViewById(R.id.mian_title_bar_right_view);
        this.titleView = findViewById(R.id.main_title_bar_title);
        leftTitleView.setVisibility(View.VISIBLE);
        leftTitleView.setOnClickListener(this);
        rightTitleView.setOnClickListener(this);
    }

    /**
     * 初始化底部表情Menu
     */
    private void initBottomViews() {
        this.bottomLayout = findViewById(R.id.layout_bottom);
        // With the WOW app tag the bottom bar's children are replaced before any lookup, so the
        // findViewById calls below find views from send_bottom_wow.
        if (Constant.getAppTag() != null && Constant.getAppTag().equals(Constant.AppTagEume.WOW)) {
            bottomLayout.removeAllViews();
            bottomLayout.addView(getLayoutInflater().inflate(R.layout.send_bottom_wow, null));
        }
        this.expressionButton = findViewById(R.id.btn_expression);
        this.sendImageButton = findViewById(R.id.btn_sendImage);
        this.sendButton = findViewById(R.id.btn_send);
        this.bottomExpressionLayout = findViewById(R.id.chat_chatpage_bottom_expression);//底部表情框
        this.indicatorLayout = findViewById(R.id.layout_indicator);
        this.expressionSelectorLayout = findViewById(R.id.chatpage_bottom_expression_selector);//切换表情、贴纸标签按钮
        expressionButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        bottomExpressionLayout.setOnClickListener(this);
        sendImageButton.setOnClickListener(this);
        expressionSelectorLayout.setOnClickListener(this);
        inputEditText = findViewById(R.id.yx_et_input);
        // Custom text colours are applied only when a tag is set and it is not WOW.
        if (Constant.getAppTag() != null && !Constant.getAppTag().equals(Constant.AppTagEume.WOW)) {
            inputEditText.setHintTextColor(getResources().getColor(R.color.textcorol_light));
            inputEditText.setTextColor(getResources().getColor(R.color.textcorol_send));
        }
        inputEditText.setOnTouchListener(touchListener);
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME send action sends the text; returning false lets the editor go on with
                // its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendTextContent(inputEditText.getText().toString());
                }
                return false;
            }
        });
        inputEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On the delete key, if the caret lies inside a ForegroundColorSpan range, that
                // whole range is removed and the key is consumed. The scan starts at the third
                // span found, so the first two are left to normal deletion. Example: for a span
                // over 4..9 with the caret at 9, one press deletes characters 4 to 9.
                if (keyCode == KeyEvent.KEYCODE_DEL) {

                    Editable editable = inputEditText.getEditableText();
                    ForegroundColorSpan[] spans = inputEditText.getEditableText().getSpans(0, editable.length(), ForegroundColorSpan.class);
                    int start = inputEditText.getSelectionStart();
                    for (int i = 2; i < spans.length; i++) {
                        int spanStart = editable.getSpanStart(spans[i]);
                        int spanEnd = editable.getSpanEnd(spans[i]);
                        if (start >= spanStart && start <= spanEnd) {
                            inputEditText.getText().delete(spanStart, spanEnd);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * 初始化布局相关
     */
    private void initExpressionPager() {
        // Both fields take EmojiManager's pages list.
        this.emojiPages = EmojiManager.getInstance().pages;
        this.stickerPages = EmojiManager.getInstance().pages;
        this.expressionPages = new ArrayList<>();
        this.expressionPager = findViewById(R.id.vp_expression);//表情滑动容器
        // The adapter receives expressionPages before initExpressionPages fills it and calls
        // notifyDataSetChanged.
        if (this.expressionAdapter == null) {
            this.expressionAdapter = new ChatExpressionViewPagerAdapter();//表情滑动适配器
            this.expressionAdapter.setViews(expressionPages);
        }
        this.expressionPager.setAdapter(expressionAdapter);//表情滑动适配器指定adapter
        this.initExpressionPages();
        // Position 1 is the first emoji page, just past the left blank page. The listener is
        // attached only afterwards, so this jump does not run onPageSelected, which is why
        // currentPageIndex is set to 0 by hand.
        this.expressionPager.setCurrentItem(1);
        this.currentPageIndex = 0;
        this.expressionPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * 初始化channelTab按钮
     */
    private void initTabs() {
        // Builds two tab icons, tag 0 for emoji and tag 1 for stickers; the first starts with the
        // selected background.
        this.tabImages = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            ImageView btn = new ImageView(this);
            if (Constant.getAppTag().equals(Constant.AppTagEume.WOW)) {
                if (i == 0) {
                    btn.setImageResource(R.drawable.face_01);
                } else if (i == 1) {
                    btn.setImageResource(R.drawable.face_02);
                }
                if (i == 0) {
                    btn.setSelected(true);
                    btn.setBackgroundResource(R.drawable.bg_chat_action_selected);
                }
            } else {
                if (i == 0) {
                    btn.setImageResource(R.drawable.chat_ico_emoji);
                } else if (i == 1) {
                    btn.setImageResource(R.drawable.chat_ico_hos01);
                }
                if (i == 0) {
                    btn.setBackgroundResource(R.drawable.bg_chat_action_selected);
                }
            }
            // Each tab is 50 by 37 dp; WOW adds a 5 dp top margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewUtils.dpToPx(50), ViewUtils.dpToPx(37)));
            if (Constant.getAppTag() != null && Constant.getAppTag().equals(Constant.AppTagEume.WOW)) {
                params.setMargins(0, ViewUtils.dpToPx(5), 0, 0);
            }
            this.expressionSelectorLayout.addView(btn, params);
            btn.setTag(i);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // pageType is set before updateIndicator(0, 0) because the dot count and the
                    // hidden dot depend on it. The jump, without animation, goes to position 1
                    // (first emoji page) or emojiPages.size() + 1 (first sticker page), and when
                    // the page changes it also runs onPageSelected.
                    updateTabSelection(Integer.parseInt(v.getTag().toString()));
                    if (Integer.parseInt(v.getTag().toString()) == 0) {
                        pageType = 0;
                        updateIndicator(0, 0);
                        expressionPager.setCurrentItem(1, false);
                    } else if (Integer.parseInt(v.getTag().toString()) == 1) {
                        pageType = 1;
                        updateIndicator(0, 0);
                        expressionPager.setCurrentItem(emojiPages.size() + 1, false);
                    }
                }
            });
            this.tabImages.add(btn);
        }
    }

    /**
     * 每页一个FaceAdapter，首尾各加一个空白页
     */
    private void initExpressionPages() {
        //增加左边空白面
        View v = new View(this);
        // Pager layout: position 0 is blank, then one grid per emoji page, then one per sticker
        // page, then a trailing blank. With three pages of each that gives positions 0..7: emoji
        // 1..3, stickers 4..6, blank 7.
        v.setBackgroundColor(0);
        expressionPages.add(v);

        // Filled in pager order, so emojiAdapters.get(position - 1) is the grid at that position.
        emojiAdapters = new ArrayList<>();

        //Emoji
        for (int i = 0; i < emojiPages.size(); i++) {
            this.emojiGridView = new GridView(this);
            FaceAdapter faceAdapter = new FaceAdapter(this, emojiPages.get(i));//表情框内容适配器
            // Emoji grids get style 0 and 7 columns; the sticker grids below get style 1 and 4
            // columns.
            faceAdapter.style = 0;
            emojiGridView.setAdapter(faceAdapter);
            emojiAdapters.add(faceAdapter);
            // All grids share emojiItemClickListener, which finds the tapped item through
            // currentPageIndex rather than through the clicked grid.
            emojiGridView.setOnItemClickListener(emojiItemClickListener);//表情框点击监听事件
            emojiGridView.setNumColumns(7);
            emojiGridView.setBackgroundColor(0);
            emojiGridView.setHorizontalSpacing(1);
            emojiGridView.setVerticalSpacing(1);
            emojiGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            emojiGridView.setCacheColorHint(0);
            emojiGridView.setPadding(5, 0, 5, 0);//填充
            emojiGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            emojiGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            emojiGridView.setGravity(Gravity.CENTER);
            expressionPages.add(emojiGridView);
        }
        //Sticker
        for (int i = 0; i < stickerPages.size(); i++) {
            this.emojiGridView = new GridView(this);
            FaceAdapter faceAdapter = new FaceAdapter(this, stickerPages.get(i));//表情框内容适配器
            faceAdapter.style = 1;
            emojiGridView.setAdapter(faceAdapter);
            emojiAdapters.add(faceAdapter);
            emojiGridView.setOnItemClickListener(emojiItemClickListener);//表情框点击监听事件
            emojiGridView.setNumColumns(4);
            emojiGridView.setBackgroundColor(0);
            emojiGridView.setHorizontalSpacing(1);
            emojiGridView.setVerticalSpacing(1);
            emojiGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            emojiGridView.setCacheColorHint(0);
            emojiGridView.setPadding(5, 0, 5, 0);//填充
            emojiGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            emojiGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            emojiGridView.setGravity(Gravity.CENTER);
            expressionPages.add(emojiGridView);
        }

        //增加右边空白面
        View rightB = new View(this);
        rightB.setBackgroundColor(0);
        expressionPages.add(rightB);
        // Tells the pager adapter that the page list is now complete.
        expressionAdapter.notifyDataSetChanged();
    }

    /**
     * The chosen tab gets the selected background and state; the others get a transparent colour
     * and are deselected.
     */
    private void updateTabSelection(int index) {
        for (int i = 0; i < tabImages.size(); i++) {
            if (index == i) {
                tabImages.get(i).setSelected(true);
                tabImages.get(i).setBackgroundResource(R.drawable.bg_chat_action_selected);
            } else {
                tabImages.get(i).setSelected(false);
                tabImages.get(i).setBackgroundColor(getActivity().getResources().
                        getColor(R.color.transparent));
            }
        }
    }

    private void addCopyMenu(final MsgListItem item, int groupId, ActionMenu menu, MsgTypeEnum type) {
        boolean isText = (type == MsgTypeEnum.text);
        if (isText) {
            menu.addItem("复制", groupId, new ActionMenu.ActionSheetListener() {
                @Override
                public void onItemSelected() {
                    copyMessage(item);
                }
            });
        }
    }

    private void addDeleteMenu(final MsgListItem item, int groupId, ActionMenu menu) {
        menu.addItem(getString(R.string.delete_has_blank), groupId, new ActionMenu.ActionSheetListener() {
            @Override
            public void onItemSelected() {
                deleteMessage(item);
            }
        });
    }

    /**
     * The scroll runs 200 ms later through handler, after the keyboard or panel change requested
     * just before it.
     */
    private void scrollListToBottomDelayed() {
        Runnable scrollTask = new Runnable() {
            @Override
            public void run() {
                ListViewUtil.scrollToBottom(messageListView);
            }
        };
        handler.postDelayed(scrollTask, 200);
    }

    /**
     * onPause passes true and onResume passes false.
     */
    private void updateChattingAccount(boolean back) {
        if (back) {
            NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        } else {
            NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
        }
    }

    /**
     * The panel and the tab selector are shown and hidden together.
     */
    private void hideExpressionPanel() {
        expressionSelectorLayout.setVisibility(View.GONE);
        bottomExpressionLayout.setVisibility(View.GONE);
    }

    private void showExpressionPanel() {
        expressionSelectorLayout.setVisibility(View.VISIBLE);
        bottomExpressionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the soft keyboard using the input's window token, then drops the input's focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) BaseMsgActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        inputEditText.clearFocus();
    }

    /**
     * Focus is requested first so the input method has a focused view to attach to.
     */
    private void showKeyboard(View v) {
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }

    /**
     * The menu can be dismissed with Back or by touching outside it.
     */
    private void showMessageMenu(MsgListItem item) {
        IMMessage message = item.getMessage();
        ActionMenu menu = new ActionMenu(this);
        menu.setCancelable(true);
        menu.setCanceledOnTouchOutside(true);
        addMenuItems(item, message, menu);
        menu.show();
    }

    /**
     * Roaming is cleared and the message sent before the item is appended. The adapter refresh is
     * posted to the UI thread, while the scroll and the listener callback run on the calling
     * thread.
     */
    private void sendMessage2(IMMessage message) {
        final MsgListItem item = new MsgListItem(message);
        this.messageCache.setRoamingEnabled(item.getMessage(), false);
        NIMClient.getService(MsgService.class).sendMessage(item.getMessage(), false);
        this.messageModel.msgItems.add(item);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageAdapter.notifyDataSetChanged();
            }
        });
        ListViewUtil.scrollToBottom(messageListView);
        if (this.messageListener != null) {
            this.messageListener.onMessage(message);
        }
    }

    //当前所处的那个表情页面的图标
    private void updateIndicator(int action, int pageIndex) {
        // COUNT is the page count of the current tab and sets how many dots exist.
        int COUNT = 0;
        if (pageType == 0) {
            COUNT = emojiPages.size();
        } else if (pageType == 1) {
            COUNT = stickerPages.size();
        }
        // Action 0 rebuilds COUNT + 1 dots so that one can be hidden. The emoji tab hides dot 0
        // and lights dot 1; the sticker tab lights dot 0 and hides the last. With three pages on
        // each tab, three dots show either way.
        if (action == 0) {//初始化
            this.indicatorLayout.removeAllViews();//清空原有indicatorImage，重新添加，以防从emoji切换到sticker的时候会造成layout混乱
            this.indicatorImages = new ArrayList<>();
            for (int i = 0; i < COUNT + 1; i++) {
                ImageView imageView = new ImageView(this);
                imageView.setBackgroundResource(R.drawable.d1);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                layoutParams.leftMargin = 10;
                layoutParams.rightMargin = 10;
                layoutParams.width = ViewUtils.dpToPx(10);
                layoutParams.height = ViewUtils.dpToPx(10);
                this.indicatorLayout.addView(imageView, layoutParams);
                if (pageType == 0) {
                    if (i == 0) {
                        imageView.setVisibility(View.GONE);//最左边一个黑点并不显示
                    }
                    if (i == 1) {
                        imageView.setBackgroundResource(R.drawable.d2);
                    }
                } else if (pageType == 1) {
                    if (i == 0) {
                        imageView.setBackgroundResource(R.drawable.d2);
                    }
                    if (i == stickerPages.size()) {
                        imageView.setVisibility(View.GONE);//最右边一个黑点并不显示
                    }
                }
                this.indicatorImages.add(imageView);
            }
        } else if (action == 1) {//改变
            // Action 1 maps a pager position to a dot: emoji position p lights dot p, and sticker
            // position p lights dot p - emojiPages.size() - 1. Example with three emoji pages:
            // position 5 lights sticker dot 1. Blank positions map outside the loop range, so they
            // light no dot.
            int reaPage;
            if (pageType == 1) {
                reaPage = pageIndex - emojiPages.size() - 1;
            } else {
                reaPage = pageIndex;
            }
            // The loop skips the hidden dot, covering 1..COUNT for emoji and 0..COUNT-1 for
            // stickers.
            for (int i = (pageType == 0) ? 1 : 0; i < ((pageType == 0) ? (COUNT + 1) : COUNT); i++) {
                if (reaPage == i) {
                    indicatorImages.get(i).setBackgroundResource(R.drawable.d2);
                } else {
                    indicatorImages.get(i).setBackgroundResource(R.drawable.d1);
                }
            }
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int arg0) {
            // currentPageIndex becomes position - 1, the adapter index of the grid on screen.
            // Positions up to emojiPages.size() belong to the emoji tab and later ones to the
            // sticker tab, and the tab highlight follows.
            currentPageIndex = arg0 - 1;
            if (arg0 < emojiPages.size() + 1) {//表情页
                pageType = 0;
                updateTabSelection(pageType);
            } else if (arg0 > emojiPages.size()) {//贴纸页
                pageType = 1;
                updateTabSelection(pageType);
            }
            // Reaching the last emoji page (position E) or the first sticker page (E + 1) rebuilds
            // the dot set for the current pageType before the active dot is set. Example with E =
            // 3: arriving at 4 rebuilds the sticker dots, then lights dot 0.
            if (arg0 == emojiPages.size() || arg0 == emojiPages.size() + 1) {
                updateIndicator(0, currentPageIndex);
            }
            updateIndicator(1, arg0);
            // A blank end page bounces to its neighbour: position 0 goes to 1, and the last
            // position goes to currentPageIndex, which is last - 1. Each bounce selects a new page
            // and runs this method again.
            if (arg0 == 0) {//首尾两页是空白页
                expressionPager.setCurrentItem(arg0 + 1);
            } else if (arg0 == expressionPages.size() - 1) {
                expressionPager.setCurrentItem(currentPageIndex);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    AdapterView.OnItemClickListener emojiItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            // currentPageIndex indexes emojiAdapters, so the item comes from the grid on screen;
            // arg2 is the tapped cell.
            EmojiItem emojiItem = (EmojiItem) emojiAdapters.get(currentPageIndex).getItem(arg2);
            // The delete cell removes text before the caret. If the character just before is "]"
            // and a "[" lies at or before it, everything from that "[" up to the caret goes: for
            // "hi[ab]" with the caret at 6, characters 2..6 are removed, leaving "hi". Otherwise
            // one character is removed, and the method goes on to the code check below.
            if (emojiItem.getResId() == R.drawable.face_del_icon) {
                int selectionStart = inputEditText.getSelectionStart();
                String body = inputEditText.getText().toString();
                if (selectionStart > 0) {
                    String tempStr = body.substring(selectionStart - 1, selectionStart);
                    int i = body.lastIndexOf("[", selectionStart - 1);
                    if ("]".equals(tempStr) && i >= 0) {
                        inputEditText.getText().delete(i, selectionStart);
                        return;
                    } else {
                        inputEditText.getText().delete(selectionStart - 1, selectionStart);
                    }
                }
            }
            // An item with a code becomes a spannable. On the sticker tab it is sent at once
            // through sendTextContent, as its plain string from the concatenation, after onError
            // and onEmpty on the sender hook. On the emoji tab it is inserted at the caret.
            if (!TextUtils.isEmpty(emojiItem.getCode())) {
                SpannableString spanStr = EmojiManager.getInstance().buildSpannable(getActivity(), emojiItem.getResId(), emojiItem.getCode());
                if (pageType == 1) {
                    if (messageSender != null) {
                        messageSender.onError();
                        messageSender.onEmpty();
                    }
                    sendTextContent(spanStr + "");
                } else {
                    inputEditText.getEditableText().insert(inputEditText.getSelectionStart(), spanStr);
                }
            }
        }
    };

    /**
     * Every touch resets the expression button to the smile icon. On touch down, the input field
     * closes the panel, opens the keyboard and scrolls later, while other views close both panel
     * and keyboard. Returning false leaves the event to the touched view.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            expressionButton.setBackgroundResource(R.drawable.btn_smile_blue);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v.getId() == R.id.yx_et_input) {//触碰输入框
                    hideExpressionPanel();//隐藏表情框
                    showKeyboard(inputEditText);//显示键盘
                    scrollListToBottomDelayed();
                } else {
                    hideExpressionPanel();//隐藏表情框
                    hideKeyboard();//隐藏键盘
                }
            }
            return false;
        }
    };

    /**
     * The content is parsed as JSON with an integer "id": 1 shows the typing toast and any other
     * id shows the raw content. Parse errors and a missing id are ignored.
     */
    void handleCommandNotification(CustomNotification notification) {
        String content = notification.getContent();
        try {
            JSONObject json = new JSONObject(content);
            int id = json.getInt("id");
            if (id == 1) {
                Toast.makeText(this, "对方正在输入...", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "command: " + content, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

        }
    }
}
