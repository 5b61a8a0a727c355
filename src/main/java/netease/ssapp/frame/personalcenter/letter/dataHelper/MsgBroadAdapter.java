/*
 * Fills letter rows for message-board items: the title from getBtg, the message text, and the
 * message time formatted by TimeFormatter. The avatar view is never set.
 */
package netease.ssapp.frame.personalcenter.letter.dataHelper;

import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

import app.util2.TimeFormatter;
import netease.ssapp.frame.personalcenter.letter.bean.MsgBroadLetterBean;

/**
 * 留言板信件列表：留言人、内容、时间
 */
public class MsgBroadAdapter extends LetterListAdapter<MsgBroadLetterBean> {

	public MsgBroadAdapter(FragmentActivity activity, ArrayList<MsgBroadLetterBean> data) {
		super(activity, data);
	}

	@Override
	protected void bind(LetterItemHolder holder, MsgBroadLetterBean bean) {
		holder.titleView.setText(bean.getBtg());
		holder.contentView.setText(bean.getContent());
		holder.timeView.setText(TimeFormatter.formatMillisChinese(bean.getMsgTime()));
	}
}
