/*
 * Stores the teams an account belongs to in the local myTeam table, one row per pair of team id
 * (gid) and account uid, and mirrors them into GroupDbHelper's CustomerGroup table under the tag
 * "hos". syncTeams fetches the account's team list from the NIM TeamService and replaces all
 * stored rows of that uid. Each Team is converted to a Group by toGroup and written by saveGroup.
 * Lookups such as getTeamName, getGroup and isInTeam read only the local table, and
 * getTeamNameOrSync starts a sync when the name is unknown.
 */
package app.team.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import app.customer.db.GroupDbHelper;

import java.util.List;

import netease.ssapp.frame.personalcenter.group.model.bean.Group;

import org.json.JSONObject;

public class TeamDao {
	public static TeamDao instance;

	public static TeamDao getInstance() {
		if (instance == null) {
			instance = new TeamDao();
		}

		return instance;
	}

	/**
	 * Falls back to a fixed placeholder text when no row matches; getTeamNameOrSync compares
	 * against this exact text, so the two literals must stay equal, and a team really named that
	 * way also triggers a sync.
	 */
	private String getTeamName(Context context, String gid, String uid) {
		Cursor cursor = TeamDbHelper
				.getInstance(context)
				.getDatabase()
				.query(TeamDbHelper.TABLE_NAME, null, "gid = ? and uid = ?",
						new String[] { gid, uid }, null, null, null, null);
		String teamName = "未知圈子";
		if (cursor.moveToNext()) {
			teamName = cursor.getString(cursor.getColumnIndex("name"));
		}
		cursor.close();
		return teamName;
	}
	/**
	 * 删除属于uid的team
	 */
	public void deleteTeamsOfUser(Context context,String uid){
		// A null or empty uid deletes nothing.
		if(uid==null||uid.equals("")){
			return;
		}
		TeamDbHelper
		.getInstance(context)
		.getDatabase()
		.delete(TeamDbHelper.TABLE_NAME,"uid = ?",
				new String[] { uid });
	}
    public void deleteTeam(Context context,String gid,String uid){
        if(uid==null||uid.equals("")){
            return;
        }
        TeamDbHelper
                .getInstance(context)
                .getDatabase()
                .delete(TeamDbHelper.TABLE_NAME, "gid= ? and uid = ?",
                        new String[]{gid, uid});
    }
    /**
     * Returns null when the gid and uid pair is absent. Coordinates are read as text and divided
     * by 1E6, so a stored "31230000" becomes 31.23.
     */
    public Group getGroup(Context context,String gid,String uid){
        Cursor cursor = TeamDbHelper
                .getInstance(context)
                .getDatabase()
                .query(TeamDbHelper.TABLE_NAME, null, "gid = ? and uid = ?",
                        new String[] { gid, uid }, null, null, null, null);
        Group group = null;
        if (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String num = cursor.getString(cursor.getColumnIndex("num"));
            String intro = cursor.getString(cursor.getColumnIndex("intro"));
            double longitude = Double.valueOf(cursor.getString(cursor.getColumnIndex("longitude")))/1E6;
            double latitude = Double.valueOf(cursor.getString(cursor.getColumnIndex("latitude")))/1E6;
            String location = cursor.getString(cursor.getColumnIndex("location"));
            String owner = cursor.getString(cursor.getColumnIndex("owner"));
            // The uid column is the owning account and becomes the Group's uid.
            String oLudid = cursor.getString(cursor.getColumnIndex("uid"));
            String maxNum = cursor.getString(cursor.getColumnIndex("maxnum"));
            group = new Group(gid, name, num, intro, longitude, latitude, location, owner, oLudid,maxNum);
        }
        cursor.close();
        return group;
    }
    /**
     * Reads the mirror copy in GroupDbHelper's CustomerGroup table rather than myTeam, restricted
     * to tag hos and keyed by gid alone, so the first matching row of any owner is returned, or
     * null.
     */
    public Group getHosGroup(Context context,String gid){
        Cursor cursor = GroupDbHelper
                .getInstance(context)
                .getDatabase()
                .query("CustomerGroup", null, "gid = ? and  tag = ?",
                        new String[] { gid,"hos" }, null, null, null, null);
        Group group = null;
        if (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String num = cursor.getString(cursor.getColumnIndex("num"));
            String intro = cursor.getString(cursor.getColumnIndex("intro"));
            double longitude = Double.valueOf(cursor.getString(cursor.getColumnIndex("longitude")))/1E6;
            double latitude = Double.valueOf(cursor.getString(cursor.getColumnIndex("latitude")))/1E6;
            String location = cursor.getString(cursor.getColumnIndex("location"));
            String owner = cursor.getString(cursor.getColumnIndex("owner"));
            String uid = cursor.getString(cursor.getColumnIndex("uid"));
            String maxNum = cursor.getString(cursor.getColumnIndex("maxnum"));
            group = new Group(cursor.getString(cursor.getColumnIndex("gid")), name, num, intro, longitude, latitude, location, owner, uid,maxNum);
        }
        cursor.close();
        return group;
    }
    /**
     * Location data comes from the team's server extension JSON; if it is absent or malformed, the
     * coordinates stay 0 and location empty while the other fields still come from the Team.
     * Member count and limit become strings, so 12 becomes "12".
     */
    public Group toGroup(Team team,final String uid){
        Group group = null;
        double longitude = 0,latitude = 0;
        String location = "";
        try {
            JSONObject jsonObject = new JSONObject(team.getExtServer());
            latitude = Double.valueOf(jsonObject.getString("latitude"));
            longitude = Double.valueOf(jsonObject.getString("longitude"));
            location = jsonObject.getString("location");
        }catch (Exception exception){
            exception.printStackTrace();
        }
        group = new Group(team.getId(), team.getName(), "" + team.getMemberCount(),
                team.getIntroduce(), longitude, latitude, location, team.getCreator(),
                uid, "" + team.getMemberLimit());
        return group;
    }
    /**
     * On success the uid's stored teams are deleted first and each returned team is then saved, so
     * the table ends up matching the server list; on failure or exception nothing is changed.
     */
    public void syncTeams(final Context context,final String uid){
        NIMClient.getService(TeamService.class).queryTeamList().setCallback(
                new RequestCallback<List<Team>>() {
                    @Override
                    public void onSuccess(List<Team> param) {
                        deleteTeamsOfUser(context, uid);
                        for(Team team : param){
                            Group group = toGroup(team,uid);
                            saveGroup(context,group);
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                    }

                    @Override
                    public void onException(Throwable exception) {
                    }
                }
        );

    }
    /**
     * If the stored name is the placeholder, a sync is started and the name read again; the second
     * read returns whatever rows are stored by the time syncTeams returns.
     */
    public String getTeamNameOrSync(Context context,String gid,String uid){
        String result = "";
        result = getTeamName(context,gid,uid);
        if(result.equals("未知圈子")){
           syncTeams(context,uid);
            result = getTeamName(context,gid,uid);
        }
        return result;
    }


    //  保存一个对象到数据库中
    public void saveGroup(Context context, Group group) {
        // Writes the team row first and then the mirror row; coordinates are passed to
        // GroupDbHelper as decimal strings, so 31.23 becomes "31.23".
        insertOrUpdateTeam(context,group);
        GroupDbHelper.getInstance(context).saveGroup(group.getGid(),group.getName(),
                group.getNum(),group.getIntro(),group.getLongitude()+"",group.getLatitude()+"",
                group.getLocation(),group.getOwner(),group.getUid(),"hos",group.getMaxnum(),context);
    }
	/**
	 * A null or empty uid answers false without querying.
	 */
	public boolean isInTeam(Context context,String gid, String uid) {
		if(uid==null||uid.equals("")){
			return false;
		}
		boolean isIn = false;
		Cursor cursor = TeamDbHelper
				.getInstance(context)
				.getDatabase()
				.query(TeamDbHelper.TABLE_NAME, null,
						"gid= ? and uid = ?",
						new String[] { gid, uid }, null, null, null);

		if (cursor.moveToNext()) {
	        isIn = true;
		} 
		cursor.close();
		return isIn;
	}

	/**
	 * Upsert keyed on gid and uid. The table has no uniqueness constraint, so this lookup is what
	 * prevents duplicate rows. tag is always written as hos.
	 */
	public void insertOrUpdateTeam(Context context,Group insertTeam) {
		Cursor cursor = TeamDbHelper
				.getInstance(context)
				.getDatabase()
				.query(TeamDbHelper.TABLE_NAME, null,
						"gid= ? and uid = ?",
						new String[] { insertTeam.getGid(), insertTeam.getUid() }, null, null, null);
		ContentValues values = new ContentValues();
		values.put("gid", insertTeam.getGid());
		values.put("name", insertTeam.getName());
		values.put("num", insertTeam.getNum());
		values.put("intro", insertTeam.getIntro());
		values.put("longitude", insertTeam.getLongitude());
		values.put("latitude", insertTeam.getLatitude());
		values.put("location", insertTeam.getLocation());
		values.put("owner", insertTeam.getOwner());
		values.put("uid", insertTeam.getUid());
		values.put("tag", "hos");
      values.put("maxnum", insertTeam.getMaxnum());
		if (cursor.moveToNext()) {
			TeamDbHelper
					.getInstance(context)
					.getDatabase()
					.update(TeamDbHelper.TABLE_NAME, values,
							"gid= ? and uid = ?",//通过gid和uid确定一个specific的team
							new String[] { insertTeam.getGid(), insertTeam.getUid() });
		} else {
			TeamDbHelper.getInstance(context).getDatabase()
					.insert(TeamDbHelper.TABLE_NAME, null, values);
		}
		cursor.close();
	}

}
