/*
 * Stores and reloads one user's big-data profile across two SQLite databases. The profile fields
 * go into a single row of the BigDataDbHelper table, keyed by uid. The achievements go into the
 * AchievementDbHelper table, one row each, tagged with the same uid. List fields are turned into
 * JSON text by one shared Gson on save and parsed back with matching TypeTokens on load, so the
 * save and load column lists must stay in step. saveUserBigData replaces both sets of rows for a
 * uid, loadUserBigData rebuilds a UserBigData2 from them, and updateAcList rewrites the ac_list
 * column directly.
 */
package com.netease.hearthstoneapp.bigdata.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.hearthstoneapp.bigdata.bean.Achievement;
import com.netease.hearthstoneapp.bigdata.bean.Career;
import com.netease.hearthstoneapp.bigdata.bean.Statistic;
import com.netease.hearthstoneapp.bigdata.bean.UserBigData2;
import com.netease.hearthstoneapp.pk.bean.PKSpiderData;
import com.netease.hearthstoneapp.database.AchievementDbHelper;
import com.netease.hearthstoneapp.database.BigDataDbHelper;

import java.util.ArrayList;
import java.util.List;

public class UserBigDataDao {
    /**
     * One Gson instance does every conversion between the list fields and their JSON column text.
     */
    private Gson gson;

    /**
     * Filled lazily by getInstance and holds the single DAO that callers share.
     */
    public static UserBigDataDao instance;

    private UserBigDataDao() {
        if (gson == null) {
            gson = new Gson();
        }
    }

    /**
     * Turns JSON array text such as "[3,7]" into a List<Integer> holding 3 and 7, the same shape
     * that updateAcList writes into ac_list.
     */
    private List<Integer> parseIntList(String acList) {
        return gson.fromJson(acList, new TypeToken<List<Integer>>() {
        }.getType());
    }

    /**
     * Creates the DAO on the first call and returns that same object on every later call.
     */
    public static UserBigDataDao getInstance() {
        if (instance == null) {
            instance = new UserBigDataDao();
        }
        return instance;
    }

    /**
     * Gson writes a null list as the text "null", which parses back to null on load, so an absent
     * list comes back as null after a save and reload.
     */
    private String toJson(List list) {
        return gson.toJson(list);
    }


    /**
     * Reads the profile row for uid from the big-data table and every achievement row for uid from
     * the achievement table, then merges them into one new UserBigData2. If no profile row exists,
     * the returned object still carries the achievement list, and its profile fields stay at their
     * defaults.
     */
    public UserBigData2 loadUserBigData(Context context, String uid) {
        UserBigData2 userBigData = new UserBigData2();
        SQLiteDatabase database = BigDataDbHelper.getInstance(context).getDatabase();
        Cursor cursor = database.query(BigDataDbHelper.TABLE_NAME, null,
                "uid = ?", new String[]{
                        uid
                }, null, null, null, null);

        // Only the first matching row is read; saveUserBigData deletes before it inserts, so there
        // is normally at most one.
        if (cursor.moveToFirst()) {

            int columnIndex = cursor.getColumnIndex("uid");
            String dbUid = cursor.getString(columnIndex);
            int accidColumn = cursor.getColumnIndex("accid");
            String accid = cursor.getString(accidColumn);
            int careersColummn = cursor.getColumnIndex("careers");
            String careers = cursor.getString(careersColummn);
            int acListColumn = cursor.getColumnIndex("ac_list");
            String acList = cursor.getString(acListColumn);
            int unameCOlumn = cursor.getColumnIndex("uname");
            String uname = cursor.getString(unameCOlumn);
            int socreColumn = cursor.getColumnIndex("score");
            String score = cursor.getString(socreColumn);
            int rankCoulumn = cursor.getColumnIndex("rank");
            String rank = cursor.getString(rankCoulumn);
            int btgCoulumn = cursor.getColumnIndex("btg");
            String btg = cursor.getString(btgCoulumn);
            int lastUpdateCoulumn = cursor.getColumnIndex("last_update");
            String last_update = cursor.getString(lastUpdateCoulumn);
            int scCoulumn = cursor.getColumnIndex("sc");
            String sc = cursor.getString(scCoulumn);
            int msgColumu = cursor.getColumnIndex("msg");
            String msg = cursor.getString(msgColumu);

            int gameStatisticsColumn = cursor.getColumnIndex("game_statistics");
            String game_statistics = cursor.getString(gameStatisticsColumn);
            int funFactsColumn = cursor.getColumnIndex("fun_facts");
            String fun_facts = cursor.getString(funFactsColumn);
            userBigData.setUid(dbUid);
            userBigData.setAccid(accid);
            userBigData.setUname(uname);
            userBigData.setRank(rank);
            userBigData.setLast_update(last_update);
            userBigData.setSc(sc);
            userBigData.setMsg(msg);
            userBigData.setBtg(btg);
            // Gson returns null for a NULL column, so any list field may come back null rather
            // than empty.
            List<Career> careerList = gson.fromJson(careers, new TypeToken<List<Career>>() {
            }.getType());


            // The TypeToken asks for an ArrayList, so Gson builds an ArrayList and the raw cast
            // passed to setScore holds.
            List<PKSpiderData> scoreList = gson.fromJson(score, new TypeToken<ArrayList<PKSpiderData>>() {
            }.getType());
            List<Integer> acListInInteger = gson.fromJson(acList, new TypeToken<List<Integer>>() {
            }.getType());

            List<Statistic> gameStatistics = gson.fromJson(game_statistics, new TypeToken<List<Statistic>>() {
            }.getType());

            List<Statistic> funFacts = gson.fromJson(fun_facts, new TypeToken<List<Statistic>>() {
            }.getType());

            userBigData.setCareers(careerList);
            userBigData.setScore((ArrayList) scoreList);
            userBigData.setAc_list(acListInInteger);
            userBigData.setGame_statistics(gameStatistics);
            userBigData.setFun_facts(funFacts);


        }
        cursor.close();

        SQLiteDatabase achievementDatabase = AchievementDbHelper.getInstance(context).getDatabase();

        // No ordering is given, so achievements come back in whatever order SQLite returns the
        // matching rows.
        Cursor query = achievementDatabase.query(AchievementDbHelper.TABLE_NAME, null,
                "uid = ?", new String[]{
                        uid
                }, null, null, null, null);

        ArrayList<Achievement> achievements = new ArrayList<>();
        // moveToNext from the starting position visits every matching row; with no match the loop
        // is skipped and an empty list is set.
        while (query.moveToNext()) {
            Achievement achievement = new Achievement();
            int idColumnIndex = query.getColumnIndex("id");
            int id = query.getInt(idColumnIndex);
            int iconColumnIndex = query.getColumnIndex("icon");
            String icon = query.getString(iconColumnIndex);
            int numColumn = query.getColumnIndex("num");
            int num = query.getInt(numColumn);
            int dislayColumn = query.getColumnIndex("desc");
            String desc = query.getString(dislayColumn);
            int tColumn = query.getColumnIndex("t");
            int t = query.getInt(tColumn);
            int nameCOlumn = query.getColumnIndex("name");
            String name = query.getString(nameCOlumn);
            int acColumn = query.getColumnIndex("ac");
            int ac = query.getInt(acColumn);
            int laColumn = query.getColumnIndex("la");
            String la = query.getString(laColumn);
            int faColumn = query.getColumnIndex("fa");
            String fa = query.getString(faColumn);
            int typeColumn = query.getColumnIndex("type");
            int type = query.getInt(typeColumn);
            int illustrationColuumn = query.getColumnIndex("illustration");
            String illustration = query.getString(illustrationColuumn);
            int subAchievements = query.getColumnIndex("sub_achievements");
            String acJson = query.getString(subAchievements);
            // sub_achievements holds a JSON array of Achievement objects written by toJson on
            // save, so nested achievements are rebuilt whole from that text and not from rows of
            // their own.
            List data = gson.fromJson(acJson, new TypeToken<List<Achievement>>() {
            }.getType());
            achievement.setId(id);
            achievement.setIcon(icon);
            achievement.setNum(num);
            achievement.setDesc(desc);
            achievement.setT(t);
            achievement.setName(name);
            achievement.setAc(ac);
            achievement.setLa(la);
            achievement.setFa(fa);
            achievement.setType(type);
            achievement.setIllustration(illustration);
            achievement.setSub_achievements(data);
            achievements.add(achievement);
        }

        userBigData.setAchievement(achievements);
        query.close();
        return userBigData;
    }

    /**
     * Replaces the stored profile and achievements for bd's uid in two separate transactions, one
     * per database, and returns true only if both commit.
     */
    public boolean saveUserBigData(Context context, UserBigData2 bd) {
        //删除数据库原有数据，一个人只存一份。
        try {
            // Statements between beginTransaction and endTransaction are committed only if
            // setTransactionSuccessful has run; otherwise endTransaction rolls them back.
            BigDataDbHelper.getInstance(context).getDatabase().beginTransaction();
            ContentValues values = new ContentValues();

            values.put("uid", bd.getUid());
            values.put("accid", bd.getAccid());
            values.put("careers", toJson(bd.getCareers()));
            values.put("ac_list", toJson(bd.getAc_list()));
            values.put("uname", bd.getUname());
            values.put("score", toJson(bd.getScore()));
            values.put("rank", bd.getRank());
            values.put("last_update", bd.getLast_update());
            values.put("sc", bd.getSc());
            values.put("msg", bd.getMsg());
            values.put("btg", bd.getBtg());
            values.put("game_statistics", toJson(bd.getGame_statistics()));
            values.put("fun_facts", toJson(bd.getFun_facts()));
            // The delete and the insert share one transaction, so an exception between them rolls
            // back the delete and the previous row stays.
            BigDataDbHelper.getInstance(context).getDatabase().delete(
                    BigDataDbHelper.TABLE_NAME, "uid = ?", new String[]{
                            bd.getUid()
                    });
            BigDataDbHelper.getInstance(context).getDatabase().insert(BigDataDbHelper.TABLE_NAME
                    ,
                    null, values);
            BigDataDbHelper.getInstance(context).getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Returning here skips the achievement step entirely and leaves the achievement table
            // untouched.
            return false;
        } finally {
            BigDataDbHelper.getInstance(context).getDatabase().endTransaction();
        }


        // If this list is null, the loop throws inside the try below. The achievement delete is
        // then rolled back and false is returned, while the profile row from the first transaction
        // stays committed.
        List<Achievement> achievement = bd.getAchievement();

        AchievementDbHelper.getInstance(context).getDatabase().beginTransaction();

        try {
            ContentValues values = new ContentValues();
            AchievementDbHelper.getInstance(context).getDatabase().delete(
                    AchievementDbHelper.TABLE_NAME, "uid = ?", new String[]{
                            bd.getUid()
                    });


            for (Achievement ac : achievement) {
                // The same ContentValues object is reused for each achievement, so it is cleared
                // before it is filled again.
                values.clear();
                values.put("id", ac.getId());
                values.put("icon", ac.getIcon());
                values.put("num", ac.getNum());
                values.put("desc", ac.getDesc());
                values.put("t", ac.getT());
                values.put("name", ac.getName());
                values.put("ac", ac.getAc());
                values.put("la", ac.getLa());
                values.put("fa", ac.getFa());
                values.put("type", ac.getType());
                values.put("illustration", ac.getIllustration());
                // The uid column ties each achievement row to its user; load and delete both
                // select on it.
                values.put("uid", bd.getUid());
                values.put("sub_achievements", toJson(ac.getSub_achievements()));
                AchievementDbHelper.getInstance(context).getDatabase().insert(
                        AchievementDbHelper.TABLE_NAME, null, values);
            }
            AchievementDbHelper.getInstance(context).getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            AchievementDbHelper.getInstance(context).getDatabase().endTransaction();
        }
        return true;
    }

    /**
     * Wraps the given ids in brackets and writes them as ac_list to every stored row.
     */
    public void updateAcList(Context context, String acList) {
        // For acList "3,7" this stores "[3,7]", the JSON array text that load parses into a
        // List<Integer>.
        String acJson = "["+acList +"]";
        ContentValues values = new ContentValues();
        values.put("ac_list", acJson);
        BigDataDbHelper.getInstance(context).getDatabase().update(BigDataDbHelper.TABLE_NAME,
                values, null, null);
    }
}
