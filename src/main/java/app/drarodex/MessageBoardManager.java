/*
 * Stores and reads message-board rows in the CollTbl_drarodex SQLite table for a given personId.
 * It takes JSON message strings, pulls fields out with org.json and writes them through
 * DraroDexDbHelper's shared database. The save methods build a ContentValues row with a type code,
 * then update the matching row or insert a new one, mostly through upsertValues. The flag setters
 * later rewrite aldIg or aldAF on rows picked by gid, uid, personId and type, and
 * loadVerifications reads every row of a personId back into VerificationBean objects, newest
 * first. The group-request and group-lookup paths call TeamSearcher asynchronously, so their
 * writes happen in callbacks after the method has returned.
 */
package app.drarodex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.netease.nimlib.sdk.team.model.Team;

import app.customer.db.GroupDbHelper;
import app.team.TeamSearchCallback;
import app.team.TeamSearcher;
import app.team.store.TeamDao;

import java.util.ArrayList;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;
import netease.ssapp.frame.personalcenter.group.model.bean.Group;
import netease.ssapp.frame.personalcenter.letter.bean.VerificationBean;

import org.json.JSONObject;

/**
 * Keeps message-board rows for each personId in the CollTbl_drarodex table. The type column tells
 * rows apart: "0" friend verification, "1" group invite, "2" user message, "3" group notice, "4"
 * group request. Each save method upserts on a key built from that type.
 */
public class MessageBoardManager {

    /**
     * Single shared instance, built on the first getInstance call and never cleared by this class.
     */
    private static MessageBoardManager instance;
    /**
     * Context from the first getInstance call; every helper lookup in this class uses it.
     */
    private Context context;
    /**
     * List most recently built by loadVerifications; reset clears it after wiping the table.
     */
    private ArrayList<VerificationBean> verifications;
    /**
     * Scratch parse target reused by every JSON-reading method. Each method overwrites it, first
     * with the whole message and in some methods then with a nested object, so no value in it
     * outlives a single call.
     */
    private JSONObject json;

    private MessageBoardManager(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the instance; once it exists, the context argument of later calls is not
     * stored.
     */
    public static MessageBoardManager getInstance(Context context){
        if(instance == null){
            instance = new MessageBoardManager(context);
        }
        return instance;
    }

    /**
     * Parses a friend-verification message of the form {msg, uv:{...}} and stores it as a type "0"
     * row. Every uv key is read with getString, so one missing key throws, nothing is written and
     * the method returns false. Rows are keyed by paras plus personId: a second message with the
     * same paras for the same person updates the existing row and resets both flags to false
     * instead of adding a row. time is stored as given, while the other save methods stamp the
     * current clock.
     */
    public boolean saveFriendVerification(String aldMessage, final String personId, long time) {

        String msgContent = "";
        String uid = "", user_header = "", user_sex = "", user_btg = "",
                sig = "", addr = "", name = "",
                wow = "", sc2 = "", d3 = "", hos = "", hs = "",
                paras = "";

        try {
            json = new JSONObject(aldMessage);

            msgContent = json.getString("msg");

            // json now points at the nested uv object, so every read below comes from uv and not
            // from the top level.
            json = json.getJSONObject("uv");
            user_btg = json.getString("btg");
            uid = json.getString("uid");
            user_header = json.getString("icon");
            paras = json.getString("paras");
            sig = json.getString("sig");
            addr = json.getString("addr");
            name = json.getString("name");
            user_sex = json.getString("gender");

            wow = json.getString("wow");
            sc2 = json.getString("sc2");
            d3 = json.getString("d3");
            hos = json.getString("hos");
            hs = json.getString("hs");

            ContentValues values = new ContentValues();
            values.put("msgContent", msgContent);
            values.put("msgTime", time);
            values.put("personId", personId);
            values.put("type", "0");
            // New or refreshed requests start with both flags cleared.
            values.put("aldAF", false);
            values.put("aldIg", false);

            values.put("uid", uid);
            values.put("user_header", user_header);
            values.put("user_sex", user_sex);
            values.put("user_btg", user_btg);
            values.put("paras", paras);
            values.put("sig", sig);
            values.put("addr", addr);
            values.put("name", name);

            values.put("wow", wow);
            values.put("sc2", sc2);
            values.put("d3", d3);
            values.put("hos", hos);
            values.put("hs", hs);

            // Same key that hasFriendMessage checks, so that method predicts whether this call
            // will update or insert.
            String whereClause = " paras = ? and personId = ? and type = ?";
            String[] selectionArgs = {paras, personId, "0"};

            Cursor cursor = DraroDexDbHelper.getInstance(context).getDatabase().query("CollTbl_drarodex", null, whereClause, selectionArgs, null, null, null);
            // moveToNext returning true means at least one row matches, and update then rewrites
            // every matching row with the new values.
            if(cursor != null && cursor.moveToNext()){
                // 更新动作
                DraroDexDbHelper.getInstance(context).getDatabase().update("CollTbl_drarodex", values, whereClause, selectionArgs);
            } else {
                // 添加动作
                insert3(values);
            }
            cursor.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Returns every row of this personId, of all type codes, ordered by msgTime with the newest
     * first, each mapped into a VerificationBean with its user fields wrapped in a
     * UserInformation. Columns that a row's type never filled, such as uid on a group notice, come
     * back as whatever the table holds for columns left out of the insert. A fresh list is built
     * on each call and also kept in the verifications field.
     */
    public ArrayList<VerificationBean> loadVerifications(String personId) {

        verifications = new ArrayList<>();

        String selection = "personId = ?";
        String[] selectionArgs = {personId};

        Cursor cursor = DraroDexDbHelper.getInstance(context).getDatabase().query("CollTbl_drarodex", null, selection, selectionArgs, null, null, "msgTime desc");

        verifications.clear();
        while (cursor.moveToNext()) {
            VerificationBean bean = new VerificationBean();
            String msgContent = "";
            long msgTime = 0;
            String personId_bean = "";
            String type = "";
            String aldAF = "";
            String aldIg = "";

            String uid = "";
            String user_header = "";
            String user_sex = "";
            String user_btg = "";
            String user_paras = "";
            String user_sig = "";
            String user_addr = "";
            String user_name = "";
            String user_wow = "";
            String user_sc2 = "";
            String user_hos = "";
            String user_hs = "";
            String user_d3 = "";

            String gid = "";
            String gname = "";

            // These reads always replace the empty-string defaults declared above.
            msgContent = cursor.getString(cursor.getColumnIndex("msgContent"));
            msgTime = cursor.getLong(cursor.getColumnIndex("msgTime"));
            personId_bean = cursor.getString(cursor.getColumnIndex("personId"));
            type = cursor.getString(cursor.getColumnIndex("type"));
            aldAF = cursor.getString(cursor.getColumnIndex("aldAF"));
            aldIg = cursor.getString(cursor.getColumnIndex("aldIg"));

            uid = cursor.getString(cursor.getColumnIndex("uid"));
            user_header = cursor.getString(cursor.getColumnIndex("user_header"));
            user_sex = cursor.getString(cursor.getColumnIndex("user_sex"));
            user_btg = cursor.getString(cursor.getColumnIndex("user_btg"));
            user_paras = cursor.getString(cursor.getColumnIndex("paras"));
            user_sig = cursor.getString(cursor.getColumnIndex("sig"));
            user_addr = cursor.getString(cursor.getColumnIndex("addr"));
            user_wow = cursor.getString(cursor.getColumnIndex("wow"));
            user_sc2 = cursor.getString(cursor.getColumnIndex("sc2"));
            user_hos = cursor.getString(cursor.getColumnIndex("hos"));
            user_hs = cursor.getString(cursor.getColumnIndex("hs"));
            user_d3 = cursor.getString(cursor.getColumnIndex("d3"));
            //好友信息
            user_name = cursor.getString(cursor.getColumnIndex("name"));
            // gid and gname are read for every row, but only the group-related save methods write
            // them.
            gid = cursor.getString(cursor.getColumnIndex("gid"));
            gname = cursor.getString(cursor.getColumnIndex("gname"));

            UserInformation ui = new UserInformation();
            ui.setUid(uid);
            ui.setIcon(user_header);
            ui.setUser_sex(user_sex);
            ui.setBtg(user_btg);
            ui.setSig(user_sig);
            ui.setAddr(user_addr);
            //好友信息
            ui.setWow(user_wow);
            ui.setSc2(user_sc2);
            ui.setHos(user_hos);
            ui.setHs(user_hs);
            ui.setD3(user_d3);
            ui.setParas(user_paras);
            ui.setName(user_name);

            bean.setInformation(ui);
            bean.setMsgContent(msgContent);
            bean.setMsgTime(msgTime);
            bean.setPersonId(personId_bean);
            bean.setType(type);
            bean.setAldAF(aldAF);
            bean.setAldIg(aldIg);
            // group
            bean.setGid(gid);
            bean.setGname(gname);


            verifications.add(bean);
        }

        cursor.close();
        return verifications;
    }
    /**
     * Sets aldIg on the group-invite (type "1") row for this gid and personId, stored as the
     * caller's string.
     */
    public void updateGroupAldIg(String gid,String personId,String ignore){
        ContentValues values = new ContentValues();
        values.put("aldIg",ignore);
        String whereClause = " gid = ? and personId = ? and type = ? ";
        String[] selectionArgs = {gid,personId,"1"};
        DraroDexDbHelper.getInstance(context).getDatabase().update("CollTbl_drarodex",values,whereClause,selectionArgs);
    }
    /**
     * Sets aldIg on the user-message (type "2") row matched by uid, gid and personId, the same key
     * upsertValues uses for that type.
     */
    public void updateUserAldIg(String uid,String gid,String personId,String ignore){
        ContentValues values = new ContentValues();
        values.put("aldIg",ignore);
        String whereClause = " gid = ? and personId = ? and type = ? and uid=?";
        String[] selectionArgs = {gid,personId,"2",uid};
        DraroDexDbHelper.getInstance(context).getDatabase().update("CollTbl_drarodex",values,whereClause,selectionArgs);
    }
    /**
     * Sets aldAF on the same type "2" row that updateUserAldIg targets.
     */
    public void updateUserAldAF(String uid,String gid,String personId,String af){
        ContentValues values = new ContentValues();
        values.put("aldAF",af);
        String whereClause = " gid = ? and personId = ? and type = ? and uid=? ";
        String[] selectionArgs = {gid,personId,"2",uid};
        DraroDexDbHelper.getInstance(context).getDatabase().update("CollTbl_drarodex",values,whereClause,selectionArgs);
    }
    /**
     * Writes the same column on the same rows as updateUserAldIg.
     */
    public void setUserAldIg(String uid, String gid, String personId, String ignore){
        ContentValues values = new ContentValues();
        values.put("aldIg",ignore);
        String whereClause = " gid = ? and personId = ? and type = ? and uid=?";
        String[] selectionArgs = {gid,personId,"2",uid};
        DraroDexDbHelper.getInstance(context).getDatabase().update("CollTbl_drarodex",values,whereClause,selectionArgs);
    }
    /**
     * Sets aldAF on the type "1" group-invite row for this gid and personId; the parameter named
     * ignore carries the value written.
     */
    public void updateGroupAldAF(String gid,String personId,String ignore){
        ContentValues values = new ContentValues();
        values.put("aldAF", ignore);
        String whereClause = " gid = ? and personId = ? and type = ?";
        String[] selectionArgs = {gid,personId,"1"};
        DraroDexDbHelper.getInstance(context).getDatabase().update("CollTbl_drarodex",values,whereClause,selectionArgs);
    }
    /**
     * Sets aldAF on friend-verification (type "0") rows matched by uid, whereas
     * saveFriendVerification keys those rows by paras. Every type "0" row of this person with that
     * uid is changed.
     */
    public void updateFriendAldAF(String uid,String personId,String aldAF){
        ContentValues values = new ContentValues();
        values.put("aldAF", aldAF);
        String whereClause = "uid=? and personId=? and type=?";
        String[] selectionArgs = {uid,personId,"0"};
        DraroDexDbHelper.getInstance(context).getDatabase().update("CollTbl_drarodex",values,whereClause,selectionArgs);
    }
    /**
     * Writes aldIg on type "1" rows with the same key as updateGroupAldIg.
     */
    public void resetGroupAldIg(String gid,String personId,String aldIgnore){
        ContentValues values = new ContentValues();
        values.put("aldIg",aldIgnore);
        String whereClause = " gid = ? and personId = ? and type = ?";
        String[] selectionArgs = {gid,personId,"1"};
        DraroDexDbHelper.getInstance(context).getDatabase().update("CollTbl_drarodex",values,whereClause,selectionArgs);
    }
    /**
     * Sets aldIg on type "0" rows by uid and personId, the counterpart of updateFriendAldAF.
     */
    public void updateFriendAldIg(String uid,String personId,String ignore){
        ContentValues values = new ContentValues();
        values.put("aldIg",ignore);
        String whereClause = " uid = ? and personId = ? and type = ?";
        String[] selectionArgs = {uid,personId,"0"};
        DraroDexDbHelper.getInstance(context).getDatabase().update("CollTbl_drarodex",values,whereClause,selectionArgs);
    }
    /**
     * Deletes every row in the table for all personIds, then empties the cached list. The null
     * check covers a reset made before any loadVerifications call.
     */
    public void reset(){
        deleteAll();
        if(verifications!=null){
            verifications.clear();
        }
    }
    /**
     * Closes the database that DraroDexDbHelper returns, the same object every other method here
     * queries.
     */
    public void closeDb(){
        DraroDexDbHelper.getInstance(context).getDatabase().close();
    }

    /**
     * Removes one row by its autoincrement_id column, whatever its personId or type.
     */
    public void deleteById(int autoincrement_id){
        DraroDexDbHelper.getInstance(context).getDatabase().delete("CollTbl_drarodex","autoincrement_id=?",new String[]{String.valueOf(autoincrement_id)});
    }

    public void deleteAll(){
        DraroDexDbHelper.getInstance(context).getDatabase().delete("CollTbl_drarodex",null,null);
    }

    /**
     * Synchronous lookup in the group table; saveGroupNotice and saveUserMessage use it, while
     * saveGroupRequest asks TeamSearcher instead.
     */
    public String getGroupName(String gid){
        return GroupDbHelper.getInstance(context).getGroupName(context,gid);
    }
    /**
     * Plain insert with no conflict handling; callers choose between this and update by querying
     * first.
     */
    public void insert3(ContentValues values){
        DraroDexDbHelper.getInstance(context).getDatabase().insert("CollTbl_drarodex", null,values);
    }
    /**
     * Tells whether saveFriendVerification would find an existing row for this message, using the
     * same paras, personId and type "0" key. A message that fails to parse counts as already
     * present, so a string without a uv object returns true, not false.
     */
    public boolean hasFriendMessage(String aldMessage,String personId){
        try{
            json = new JSONObject(aldMessage);
            json = json.getJSONObject("uv");
            String paras = json.getString("paras");
            String whereClause = " paras = ? and personId = ? and type = ?";
            String[] selectionArgs = {paras, personId, "0"};
            Cursor cursor = DraroDexDbHelper.getInstance(context).getDatabase().query("CollTbl_drarodex", null, whereClause, selectionArgs, null, null, null);
            if(cursor!=null && cursor.moveToNext()){
                cursor.close();
                return true;
            }else {
                cursor.close();
                return false;
            }
        }catch (Exception e){
            return true;
        }
    }
    /**
     * Stores a group notice ({msg, gid}) as a type "3" row, one row per gid for each person. A
     * repeat notice for the same gid overwrites the earlier text and time and clears both flags.
     */
    public boolean saveGroupNotice(String aldMessage,String personId){
        String msg = "";
        String gid = "";
        try{
            json = new JSONObject(aldMessage);
            msg = json.getString("msg");
            gid = json.getString("gid");
            ContentValues values = new ContentValues();
            values.put("type","3");
            values.put("msgContent",msg);
            values.put("gid",gid);
            // gname is filled from the local group table at save time, so it holds whatever name
            // that table has at that moment.
            values.put("gname",getGroupName(gid));
            values.put("personId",personId);
            values.put("msgTime",System.currentTimeMillis());

            values.put("aldAF",false);
            values.put("aldIg",false);


            upsertValues(values,personId);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Stores a user message ({gid, msg, uid}) as a type "2" row. upsertValues keys it by uid and
     * gid, so one row is kept per sender per group for each person, holding the latest message.
     */
    public boolean saveUserMessage(String aldMessage,String personId){
        String msg = "";
        String gid = "";
        String uid = "";
        try{
            json = new JSONObject(aldMessage);
            gid = json.getString("gid");
            msg = json.getString("msg");
            uid = json.getString("uid");

            ContentValues values = new ContentValues();
            values.put("msgContent",msg);
            values.put("gid",gid);
            values.put("uid",uid);
            values.put("gname",getGroupName(gid));
            values.put("type","2");
            values.put("personId",personId);
            values.put("msgTime",System.currentTimeMillis());

            values.put("aldAF",false);
            values.put("aldIg",false);

            upsertValues(values,personId);

            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Looks up the group named by gid through TeamSearcher and, when found, saves it as a Group
     * for personId. The method returns before the search finishes; a failed search saves nothing,
     * and only a parse error is logged.
     */
    public void addGroupFromMessage(String aldMessage,final String personId){
        String gid = "";
        try {
            json = new JSONObject(aldMessage);
            gid = json.getString("gid");
            TeamSearcher.getInstance().searchTeam2(gid, new TeamSearchCallback() {
                @Override
                public void onTeamFound(Team team) {
                    Group group = TeamDao.getInstance().toGroup(team,personId);
                    TeamDao.getInstance().saveGroup(context,group);
                }

                // Failure codes are not acted on.
                @Override
                public void onFailed(int code) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Stores a group request as a type "4" row after the group's name has been fetched. A true
     * result only means the message parsed and the search began: the row is written later in
     * fetchGroupNameAndSave's callback, so a read made right after this call may not see it yet.
     */
    public boolean saveGroupRequest(String aldMessage,String personId){
        String msg = "";
        String gid = "";
        try{
            json = new JSONObject(aldMessage);
            msg = json.getString("msg");
            gid = json.getString("gid");
            ContentValues values = new ContentValues();
            values.put("type","4");
            values.put("msgContent",msg);
            values.put("gid",gid);
            values.put("personId",personId);
            values.put("msgTime",System.currentTimeMillis());

            values.put("aldAF",false);
            values.put("aldIg",false);

            // the group name is looked up before the row is saved
            fetchGroupNameAndSave(values,personId);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Reads gid from the message and removes that team for personId through TeamDao on a new
     * background thread, so the deletion may finish after this method returns.
     */
    public void loadGroupAsync(String aldMessage,final String personId){
        try{
            json = new JSONObject(aldMessage);
            final String gid = json.getString("gid");
            if(gid!=null){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        TeamDao.getInstance().deleteTeam(context,gid,personId);
                    }
                }).start();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Stores a group invite as a type "1" row. msg comes from aldMessage, while gid and gname come
     * from the tinfo object inside the second string, under the keys "1" and "3". A missing key
     * leaves that field empty rather than failing: an invite without "1" is saved with gid "" and
     * shares its row with any other such invite for the same person. The method reports no result
     * to its caller.
     */
    public void saveGroupInvite(String aldMessage,String tinfo,String personId){
        String msg = "";
        String gid = "";
        String gname = "";
        try{
            json = new JSONObject(aldMessage);
            msg = json.getString("msg");
            // json switches to the second string here; the msg read above is already held in a
            // local.
            json = new JSONObject(tinfo);
            json = json.getJSONObject("tinfo");
            if(json.has("1")){
                gid = json.getString("1");
            }
            if(json.has("3")){
                gname = json.getString("3");
            }

            ContentValues values = new ContentValues();
            values.put("msgContent",msg);
            values.put("gid",gid);
            values.put("gname",gname);
            values.put("type","1");
            values.put("personId",personId);
            values.put("msgTime",System.currentTimeMillis());

            values.put("aldAF",false);
            values.put("aldIg",false);

            upsertValues(values,personId);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Writes values as one row. It builds a key from personId, the type code in values and gid,
     * plus uid for type "2", then updates every matching row if one exists and inserts otherwise.
     * Example: two type "3" notices for gid 7 and the same person leave one row holding the later
     * message, while a notice for gid 8 adds a second row.
     */
    public void upsertValues(ContentValues values,String personId){
        String selection = "";
        String[] selectionArgs = null;
        // The switch reads the type code that the caller put into values.
        switch (values.getAsString("type")){
            //group invite
            case "1":
                selection = " personId = ? and type = ? and gid = ?";
                selectionArgs = new String[]{personId,"1",values.getAsString("gid")};
                break;
            //group notice
            case "3":
                selection = " personId = ? and type = ? and gid = ?";
                selectionArgs = new String[]{personId,"3",values.getAsString("gid")};
                break;
            //user
            case "2":
                selection = " personId = ? and type = ? and uid = ? and gid = ?";
                selectionArgs = new String[]{personId,"2",values.getAsString("uid"),values.getAsString("gid")};
                break;
            //friend request
            case "0":
                // Type "0" sets no key here; friend verifications are upserted by
                // saveFriendVerification with its own paras key.
                break;
            //group request
            case "4":
                selection = " personId = ? and type = ? and gid = ?";
                selectionArgs = new String[]{personId,"4",values.getAsString("gid")};
                break;
            // Type "5" is keyed like the group types, though no save method in this class writes
            // that type.
            case "5":
                selection = " personId = ? and type = ? and gid = ?";
                selectionArgs = new String[]{personId,"5",values.getAsString("gid")};
                break;

        }
        Cursor cursor = DraroDexDbHelper.getInstance(context).getDatabase().query("CollTbl_drarodex",null,selection,selectionArgs,null,null,null);
        if(cursor!=null && cursor.moveToNext()){
            DraroDexDbHelper.getInstance(context).getDatabase().update("CollTbl_drarodex",values,selection,selectionArgs);
        }else {
            insert3(values);
        }
        // The cursor is closed only after the update or insert has run.
        if(cursor!=null){
            cursor.close();
        }
    }
    /**
     * Fills gname from the team search and then upserts, using "unknown" when the search fails, so
     * the row is written in both cases. The callback changes the ContentValues object passed in,
     * and the write runs on whatever thread TeamSearcher calls back on.
     */
    private void fetchGroupNameAndSave(final ContentValues values, final String personId){
        TeamSearcher.getInstance().searchTeam2(values.getAsString("gid"), new TeamSearchCallback() {
            @Override
            public void onTeamFound(Team team) {
                values.put("gname",team.getName());
                upsertValues(values,personId);
            }

            @Override
            public void onFailed(int i) {
                values.put("gname","unknown");
                upsertValues(values,personId);
            }
        });
    }
}
