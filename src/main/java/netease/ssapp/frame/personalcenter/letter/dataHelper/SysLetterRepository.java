/*
 * Reads and clears system letters in the shared DraroDex database. getLetters maps each matching
 * row to a SysLetterBean, newest first by auto-increment id. clearLetters sets push to "1" on
 * every row, so the letters drop out of later reads but stay in the table.
 */
package netease.ssapp.frame.personalcenter.letter.dataHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.drarodex.DraroDexDbHelper;
import netease.ssapp.frame.personalcenter.letter.bean.SysLetterBean;

/**
 * 系统信件列表：未标记为已推送(push=1)的信件，新的在前。
 */
public class SysLetterRepository {
	private Context context;

	public SysLetterRepository(Context context) {
		// Holds the application context, so a kept repository does not retain an activity.
		this.context = context.getApplicationContext();
	}

	private SQLiteDatabase db() {
		return DraroDexDbHelper.getInstance(context).getDatabase();
	}

	public ArrayList<SysLetterBean> getLetters() {
		ArrayList<SysLetterBean> letters = new ArrayList<SysLetterBean>();
		// A bare push <> '1' would skip rows where push is NULL, because a comparison with NULL
		// never matches; the IS NULL test keeps those rows.
		Cursor cursor = db().query(DraroDexDbHelper.TABLE_SYSLETTER, null, "push IS NULL OR push <> ?",
				new String[]{"1"}, null, null, "autoincrement_id desc");
		while (cursor.moveToNext()) {
			SysLetterBean bean = new SysLetterBean();
			// The auto-increment id becomes the letter's id, as a string.
			bean.setSysid(cursor.getString(cursor.getColumnIndex("autoincrement_id")));
			bean.setSysTitle(cursor.getString(cursor.getColumnIndex("sysTitle")));
			bean.setSysMsg(cursor.getString(cursor.getColumnIndex("sysMsg")));
			bean.setSysData(cursor.getString(cursor.getColumnIndex("sysData")));
			bean.setSysTime(cursor.getString(cursor.getColumnIndex("sysTime")));
			bean.setPush(cursor.getString(cursor.getColumnIndex("push")));
			letters.add(bean);
		}
		cursor.close();
		return letters;
	}

	/**
	 * 清空：全部标记为已推送
	 */
	public void clearLetters() {
		ContentValues values = new ContentValues();
		values.put("push", "1");
		// A null where clause updates every row.
		db().update(DraroDexDbHelper.TABLE_SYSLETTER, values, null, null);
	}
}
