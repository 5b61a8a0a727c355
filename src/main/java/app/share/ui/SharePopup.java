/*
 * Builds a bottom popup of share entries. Each use* call appends a ShareItem with a label, a
 * decoded icon and the type code that ShareItemClickListener switches on. setIconRes and
 * setItemWidth adjust the last entry and the grid, and build() attaches the adapter and dismissal
 * handlers and returns the configured PopupWindow held in target. setItemWidth reads the entry
 * count at call time, so it sizes the grid correctly only after all entries are added. Every way
 * the popup closes runs the ShareCallback's onShareDone.
 */
package app.share.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.netease.hearthstoneapp.R;

import app.util2.ViewUtils;

import share.action.ShareBuilder;
import share.callback.ShareCallback;

import java.util.ArrayList;
import java.util.List;

public class SharePopup extends ShareBuilder<PopupWindow> {

    private Activity activity;
    private View contentView;
    private LayoutInflater inflater;
    private ShareGridAdapter adapter;
    private GridView gridView;
    private Button cancelButton;
    /**
     * Kept equal to items.size(): each use* call adds one entry and increments it, and setIconRes
     * swaps an entry without changing the count.
     */
    private int itemCount = 0;
    private List<ShareItem> items;
    /**
     * Called from the popup's dismiss listener, not on share success; null means no callback.
     */
    private ShareCallback dismissListener;

    @SuppressLint("InflateParams")
    public SharePopup(Activity activity) {
        this.activity = activity;
        // target is ShareBuilder's field; it is created here, before any handler refers to it, and
        // build() configures and returns this same instance.
        target = new PopupWindow();
        inflater = activity.getLayoutInflater();
        // Inflated with no parent, so the root's layout attributes from the XML are not applied;
        // build() sets the popup's own width and height.
        contentView = inflater.inflate(R.layout.slot_share_grid_layout_hs, null);
        gridView = (GridView) contentView.findViewById(R.id.gridview);
        gridView.setHorizontalSpacing(ViewUtils.dpToPx(14.0F));
        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
        items = new ArrayList<>();
    }

    @Override
    public ShareBuilder<PopupWindow> useWechat() {
        // Each entry decodes its icon bitmap at once, and nothing checks for repeats, so calling a
        // use* method twice adds a second entry with its own bitmap.
        ShareItem item = new ShareItem("微信", BitmapFactory.decodeResource(
                activity.getResources(), R.drawable.share_icon_wechat_xxhdpi));
        item.setType(0);
        items.add(item);
        itemCount++;
        return this;
    }

    @Override
    public ShareBuilder<PopupWindow> useWechatCircle() {
        ShareItem item = new ShareItem("朋友圈", BitmapFactory.decodeResource(
                activity.getResources(), R.drawable.share_icon_wechatfriend_xxhdpi));
        item.setType(1);
        items.add(item);
        itemCount++;
        return this;
    }

    @Override
    public ShareBuilder<PopupWindow> useYixin() {
        ShareItem item = new ShareItem("易信", BitmapFactory.decodeResource(
                activity.getResources(), R.drawable.share_icon_yixin_xxhdpi));
        item.setType(2);
        items.add(item);
        itemCount++;
        return this;
    }

    @Override
    public ShareBuilder<PopupWindow> useYixinCircle() {
        ShareItem item = new ShareItem("易信朋友圈", BitmapFactory.decodeResource(
                activity.getResources(), R.drawable.share_icon_yixinfriend_xxhdpi));
        item.setType(3);
        items.add(item);
        itemCount++;
        return this;
    }

    @Override
    public ShareBuilder<PopupWindow> useWeibo() {
        ShareItem item = new ShareItem("新浪微博", BitmapFactory.decodeResource(
                activity.getResources(), R.drawable.share_icon_sweibo_xxhdpi));
        item.setType(4);
        items.add(item);
        itemCount++;
        return this;
    }

    @Override
    public ShareBuilder<PopupWindow> useNga() {
        ShareItem item = new ShareItem("NGA社区", BitmapFactory.decodeResource(
                activity.getResources(), R.drawable.share_icon_nga_xxhdpi));
        item.setType(11);
        items.add(item);
        itemCount++;
        return this;
    }

    @Override
    public ShareBuilder<PopupWindow> useTieba() {
        ShareItem item = new ShareItem("百度贴吧", BitmapFactory.decodeResource(
                activity.getResources(), R.drawable.share_icon_tieba_xxhdpi));
        item.setType(10);
        items.add(item);
        itemCount++;
        return this;
    }

    @Override
    public ShareBuilder<PopupWindow> useCopyLink() {
        ShareItem item = new ShareItem("复制链接", BitmapFactory.decodeResource(
                activity.getResources(), R.drawable.share_icon_copy));
        item.setType(13);
        items.add(item);
        itemCount++;
        return this;
    }

    @Override
    public ShareBuilder<PopupWindow> useEmail() {
        ShareItem item = new ShareItem("邮件", BitmapFactory.decodeResource(
                activity.getResources(), R.drawable.share_icon_email_xxhdpi));
        item.setType(6);
        items.add(item);
        itemCount++;
        return this;
    }

    @Override
    public ShareBuilder<PopupWindow> useSms() {
        ShareItem item = new ShareItem("短信", BitmapFactory.decodeResource(
                activity.getResources(), R.drawable.share_icon_chat_xxhdpi));
        item.setType(9);
        items.add(item);
        itemCount++;
        return this;
    }

    @Override
    public ShareBuilder<PopupWindow> useQq() {
        ShareItem item = new ShareItem("QQ", BitmapFactory.decodeResource(
                activity.getResources(), R.drawable.share_icon_qq_xxhdpi));
        item.setType(7);
        items.add(item);
        itemCount++;
        return this;
    }

    @Override
    public ShareBuilder<PopupWindow> useQzone() {
        ShareItem item = new ShareItem("QQ空间", BitmapFactory.decodeResource(
                activity.getResources(), R.drawable.share_icon_qzone_xxhdpi));
        item.setType(8);
        items.add(item);
        itemCount++;
        return this;
    }

    @Override
    public ShareBuilder<PopupWindow> usePreview() {
        // Shares its label and icon with useSaveImage but carries type 5, for which the click
        // listener runs no share action.
        ShareItem item = new ShareItem("保存到本地", BitmapFactory.decodeResource(
                activity.getResources(), R.drawable.share_icon_download));
        item.setType(5);
        items.add(item);
        itemCount++;
        return this;
    }

    @Override
    public ShareBuilder<PopupWindow> useSaveImage() {
        ShareItem item = new ShareItem("保存到本地", BitmapFactory.decodeResource(
                activity.getResources(), R.drawable.share_icon_download));
        item.setType(12);
        items.add(item);
        itemCount++;
        return this;
    }

    /**
     * Every item, in type order.
     */
    @Override
    public ShareBuilder<PopupWindow> useAllPlatforms() {
        // Adds all 14 entries; anything added before this stays, so mixing it with single use*
        // calls repeats entries.
        return useWechat().useWechatCircle().useYixin().useYixinCircle().useWeibo().usePreview()
                .useEmail().useQq().useQzone().useSms().useTieba().useNga().useSaveImage().useCopyLink();
    }

    /**
     * The social platforms: WeChat, its circle, Yixin, its circle, Weibo, QQ and Qzone.
     */
    @Override
    public ShareBuilder<PopupWindow> useDefault() {
        // Adds 7 entries with types 0, 1, 2, 3, 4, 7 and 8, in that order.
        return useWechat().useWechatCircle().useYixin().useYixinCircle().useWeibo().useQq().useQzone();
    }

    /**
     * Replaces the icon of the item added last.
     */
    @Override
    public ShareBuilder<PopupWindow> setIconRes(int iconRes) {
        // With no entries this does nothing; otherwise a new ShareItem copies the last one's text
        // and type, takes the decoded resource as its bitmap and replaces it in place.
        if (!items.isEmpty()) {
            ShareItem last = items.get(items.size() - 1);
            ShareItem item = new ShareItem(last.getText(), BitmapFactory.decodeResource(activity.getResources(), iconRes));
            item.setType(last.getType());
            items.set(items.size() - 1, item);
        }
        return this;
    }

    @Override
    public ShareBuilder<PopupWindow> setItemWidth(int itemWidth) {
        // Width is itemCount times itemWidth, passed through ViewUtils.dpToPx: with useDefault's 7
        // entries and itemWidth 70 it gets 490; entries added after this call count toward neither
        // width nor columns.
        RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(
                ViewUtils.dpToPx(itemCount * itemWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the grid under btn_share_to, centred, with 16 passed through dpToPx as the top
        // margin; these params replace whatever the layout XML gave the grid.
        gridParams.addRule(RelativeLayout.BELOW, R.id.btn_share_to);
        gridParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        gridParams.setMargins(0, ViewUtils.dpToPx(16.0F), 0, 0);
        gridView.setLayoutParams(gridParams);
        // One column per entry, so all entries sit in a single row.
        gridView.setNumColumns(itemCount);
        return this;
    }
    
    @Override
    public ShareBuilder<PopupWindow> setCallback(ShareCallback dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    @Override
    public  ShareBuilder<PopupWindow> setItemClickListener(AdapterView.OnItemClickListener listener) {
        // Wraps the caller's listener so the popup closes after each item tap, which in turn fires
        // dismissListener.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, position, id);
                target.dismiss();
            }
        });
        return this;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public PopupWindow build() {
        // setItems runs before setAdapter because the adapter's getCount fails on a null list.
        adapter = new ShareGridAdapter(activity);
        adapter.setItems(items);
        gridView.setAdapter(adapter);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A release above the top of pop_layout closes the popup: with that top at 300, a
                // release at y 120 dismisses and one at 450 does not.
                int pop_Y = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < pop_Y) {
                        target.dismiss();
                    }
                }
                // Returning true consumes every touch on contentView itself, including down and
                // move events.
                return true;
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.dismiss();
            }
        });
        // Runs on every dismissal: the cancel button, a tap above the panel, an item tap or any
        // other way the PopupWindow closes.
        target.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onShareDone();
                }
            }
        });
        target.setContentView(contentView);
        target.setAnimationStyle(R.style.AnimBottom);
        target.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        target.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable PopupWindow receives key input, so the back key can close it and fire the
        // dismiss listener.
        target.setFocusable(true);
        target.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return target;
    }
}
