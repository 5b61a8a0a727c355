/*
 * Keeps the views of one friend row, filled by FriendViewBinder.findViews and stored as the row's
 * tag so that recycled rows skip the view lookups.
 */
package app.friend.list.adapter;

import android.widget.ImageView;
import android.widget.TextView;

//好友holder
public  class FriendItemHolder {

    public ImageView hdIcon;
    public ImageView genderIcon;
    public TextView battleNameView;
    public TextView signatureView;//签名
    public ImageView wowIcon;
    public ImageView sc2Icon;
    public ImageView hsIcon;
    public ImageView d3Icon;
    public ImageView hosIcon;

    public TextView applyButton;
    public TextView appliedText;

}
