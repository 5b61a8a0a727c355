/*
 * Stores message-board letters in CollTbl_msgbroad through the shared DraroDexDbHelper database.
 * saveFromJson parses a notification body, skips it if the same MsgBId already exists for the same
 * receiver, inserts it, and then raises the message-board unread count in UnreadCounter.
 * queryByUid reads one receiver's letters back into MsgBroadLetterBean objects, newest first, and
 * deleteByUid removes them.
 */
package app.drarodex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

import java.util.ArrayList;

import app.unread.UnreadCounter;
import netease.ssapp.frame.personalcenter.letter.bean.MsgBroadLetterBean;

/**
 * 留言板信件（评论/@ 通知）存储，表 CollTbl_msgbroad。
 */
public class DraroDexStore {
    private static DraroDexStore instance;
    private Context context;

    private DraroDexStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DraroDexStore getInstance(Context context) {
        if (instance == null) {
            instance = new DraroDexStore(context);
        }
        return instance;
    }

    /**
     * Fetched again on every use rather than cached, so a database reopened after close is picked
     * up.
     */
    private SQLiteDatabase db() {
        return DraroDexDbHelper.getInstance(context).getDatabase();
    }

    /**
     * 保存一条通知内容（JSON：MsgBId, receiverId, btg, act, type, content, uid）。
     * 同一接收者的同一 MsgBId 只存一次；存入后留言板未读数加一。返回是否存入。
     */
    public boolean saveFromJson(String json, long time) {
        try {
            JSONObject obj = new JSONObject(json);
            // optString gives an empty string for a missing key, and that empty string is stored
            // and matched like any other value.
            String msgBId = obj.optString("MsgBId");
            String receiverId = obj.optString("receiverId");
            Cursor cursor = db().query(DraroDexDbHelper.TABLE_MSGBROAD, null, "MsgBId = ? and receiverId = ?",
                    new String[]{msgBId, receiverId}, null, null, null);
            // Only the row count is needed, so the cursor is closed right after reading it.
            boolean exists = cursor.getCount() > 0;
            cursor.close();
            if (exists) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put("MsgBId", msgBId);
            values.put("receiverId", receiverId);
            values.put("uid", obj.optString("uid"));
            values.put("btg", obj.optString("btg"));
            values.put("act", obj.optString("act"));
            values.put("type", obj.optString("type"));
            values.put("content", obj.optString("content"));
            values.put("msgTime", time);
            // insert returns -1 on failure; the unread count is raised only after a row is really
            // written, so a failed or duplicate save never changes the badge.
            if (db().insert(DraroDexDbHelper.TABLE_MSGBROAD, null, values) == -1) {
                return false;
            }
            UnreadCounter counter = UnreadCounter.getInstance();
            counter.saveDraroDexCount(counter.loadDraroDexCount() + 1);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 某用户收到的信件，新的在前
     */
    public ArrayList<MsgBroadLetterBean> queryByUid(String uid) {
        ArrayList<MsgBroadLetterBean> letters = new ArrayList<MsgBroadLetterBean>();
        // A null uid is bound as an empty string, since Android rejects null selection arguments.
        Cursor cursor = db().query(DraroDexDbHelper.TABLE_MSGBROAD, null, "receiverId = ?",
                new String[]{uid == null ? "" : uid}, null, null, "msgTime desc");
        while (cursor.moveToNext()) {
            MsgBroadLetterBean bean = new MsgBroadLetterBean();
            bean.setMsgBId(cursor.getString(cursor.getColumnIndex("MsgBId")));
            bean.setReceiverId(cursor.getString(cursor.getColumnIndex("receiverId")));
            bean.setUid(cursor.getString(cursor.getColumnIndex("uid")));
            bean.setBtg(cursor.getString(cursor.getColumnIndex("btg")));
            bean.setAct(cursor.getString(cursor.getColumnIndex("act")));
            bean.setType(cursor.getString(cursor.getColumnIndex("type")));
            bean.setContent(cursor.getString(cursor.getColumnIndex("content")));
            // msgTime holds the time passed to saveFromJson, not a value from the JSON body.
            bean.setMsgTime(cursor.getLong(cursor.getColumnIndex("msgTime")));
            letters.add(bean);
        }
        cursor.close();
        return letters;
    }

    /**
     * 删除某用户收到的全部信件
     */
    public void deleteByUid(String uid) {
        db().delete(DraroDexDbHelper.TABLE_MSGBROAD, "receiverId = ?", new String[]{uid == null ? "" : uid});
    }
}
