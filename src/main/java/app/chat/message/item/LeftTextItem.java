/*
 * Binds an incoming text message. The content becomes a spannable with clickable links, a link
 * click opens a popup when the network is up, and the result is passed to EmojiTextUtil together
 * with the bubble image view.
 */
package app.chat.message.item;

import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.util2.AnalyticsTracker;
import app.util2.TextHelper;
import com.netease.hearthstoneapp.R;
import app.collection.EquipmentPopup;
import app.chat.emoji.EmojiTextUtil;

import app.util2.NetUtils;

public class LeftTextItem extends BaseMessageViewHolder {

    private TextView contentView3;
    private ImageView bubbleView;

    private TextHelper textHelper = new TextHelper();
    private EquipmentPopup equipmentPopup = new EquipmentPopup();;

    @Override
    protected int getMessageType() {
        return TYPE_LEFT;
    }

    @Override
    public int getLayoutId() {
        return R.layout.menu_chat_chatpage_receive_msg;
    }

    @Override
    public void initView() {
        super.initView();
        contentView3 = (TextView) itemView.findViewById(R.id.tv_chat_content);
        bubbleView = (ImageView) itemView.findViewById(R.id.iv_bubble);
        contentView = contentView3;
    }

    @Override
    protected int getContentType() {
        return 2;
    }

    @Override
    public void bindData(Object o) {
        super.bindData(o);

        SpannableStringBuilder builder = textHelper.setHtmlWithLinks(contentView3, this.item.getMessage().getContent(), new TextHelper.OnLinkClickListener() {

            @Override
            public void onLinkClick(View widget, final URLSpan link) {
                // Without a connection a link click only shows a short toast asking the user to
                // check the network; nothing is tracked or opened.
                if(!NetUtils.isNetworkConnected(context)){
                    Toast.makeText(context, "数据获取失败，请检查网络状态后重试" , Toast.LENGTH_SHORT).show();
                }else{
                    String linkText = "点击查看动态（装备/成就/光辉事迹）详情网页";
                    // The analytics event uses a fixed label, so every link click records the same
                    // event whatever the URL; the clicked widget and the link URL then go to the
                    // popup.
                    AnalyticsTracker.trackEvent2(linkText);
                    equipmentPopup.show(getActivity(),widget,link.getURL());
                }
            }
        });
        EmojiTextUtil.setText(context, contentView3, builder, 0, getMessageType(), bubbleView);

    }
}
