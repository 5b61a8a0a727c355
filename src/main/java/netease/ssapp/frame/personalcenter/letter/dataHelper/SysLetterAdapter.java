/*
 * Fills letter rows for system letters: title, message, and the stored time string shown as is.
 * The avatar view is never set.
 */
package netease.ssapp.frame.personalcenter.letter.dataHelper;

import android.content.Context;

import java.util.ArrayList;

import netease.ssapp.frame.personalcenter.letter.bean.SysLetterBean;

/**
 * 系统信件列表：标题、内容、时间
 */
public class SysLetterAdapter extends LetterListAdapter<SysLetterBean> {

	public SysLetterAdapter(Context context, ArrayList<SysLetterBean> data) {
		super(context, data);
	}

	@Override
	protected void bind(LetterItemHolder holder, SysLetterBean bean) {
		holder.titleView.setText(bean.getSysTitle());
		holder.contentView.setText(bean.getSysMsg());
		holder.timeView.setText(bean.getSysTime());
	}
}
