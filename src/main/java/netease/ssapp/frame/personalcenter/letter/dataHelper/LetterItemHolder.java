/*
 * Groups the avatar, title and text views of one letter list row in one holder object.
 */
package netease.ssapp.frame.personalcenter.letter.dataHelper;

import android.widget.ImageView;
import android.widget.TextView;

class LetterItemHolder{
	ImageView avatarView;//头像
	TextView titleView;//名字
	TextView contentView, timeView, countView, statusView, dateView;
}
