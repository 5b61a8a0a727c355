/*
 * Keeps a per-account friend list in a local SQLite table, where each row is identified by the
 * pair of friend id (fid) and owning account id (uid). Rows arrive through saveFriendFromJson,
 * which maps a server JSON object onto saveFriend, or through updateFriend, which rewrites an
 * existing row only when its avatar URL changed. getFriendsByUid turns the rows back into
 * UserInformation beans. Both write paths also copy a friend that has an IM id into CustomerDao
 * under the tag "hos", and both skip the friend table when the owner uid is "-1".
 */
package app.friend.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;

import org.json.JSONObject;

import app.account.SessionState;
import app.city.db.CityDatabase;
import app.customer.db.CustomerDao;

public class FriendDao {
	public static FriendDao instance;
	/**
	 * Every getInstance call replaces this, so it holds the last caller's Context, while several
	 * methods use SessionState.appContext instead; FriendDbHelper keeps whichever Context first
	 * created it.
	 */
	private static Context context;

	public static FriendDao getInstance(Context context) {
		if (instance == null) {
			instance = new FriendDao();
		}
		FriendDao.context = context;
		return instance;
	}

	
	/**
	 * Deletes every row of every owner, not only the current account's friends.
	 */
	public void clearAll() {
		FriendDbHelper.getInstance(context).getDatabase()
				.delete(FriendDbHelper.TABLE_NAME, 
						null, null);
	}

	/**
	 * Removes the single friendship identified by the friend id and owner uid pair.
	 */
	public void deleteFriend(String fid, String uid) {
		FriendDbHelper.getInstance(context).getDatabase()
				.delete(FriendDbHelper.TABLE_NAME, " fid = ? and uid = ?",
						new String[] { fid, uid });
	}

	/**
	 * Matches on fid alone, so when several owners have the same friend the first row found wins;
	 * returns an empty string when no row matches.
	 */
	public String getBtgNameByFid(String fid) {
		String btgName = "";
		Cursor cursor = FriendDbHelper.getInstance(context)
				.getDatabase().query(FriendDbHelper.TABLE_NAME, null,
						"fid=?", new String[] { fid }, null, null,
						null);
		if (cursor.moveToNext()) {
			btgName = cursor.getString(cursor.getColumnIndex("fbtgName"));
		}
		cursor.close();
		return btgName;
	}

	/**
	 * Same lookup as getBtgNameByFid but keyed by the IM id column fIMID, which saveFriendFromJson
	 * fills from the JSON field paras.
	 */
	public String getBtgNameByImid(String imId) {
		String btgName = "";
		Cursor cursor = FriendDbHelper.getInstance(context)
				.getDatabase().query(FriendDbHelper.TABLE_NAME, null,
						"fIMID=?", new String[] { imId }, null, null,
						null);
		if (cursor.moveToNext()) {
			btgName = cursor.getString(cursor.getColumnIndex("fbtgName"));
		}
		cursor.close();
		return btgName;
	}

	/**
	 * Returns one bean per stored row of the owner uid, in table order, and an empty list when the
	 * owner has none.
	 */
	public ArrayList<UserInformation> getFriendsByUid(String uid) {
		ArrayList<UserInformation> friends = new ArrayList<UserInformation>();
		Cursor cursor = FriendDbHelper
				.getInstance(SessionState.appContext)
				.getDatabase()
				.query(FriendDbHelper.TABLE_NAME, null, "uid = ?",
						new String[] { uid }, null, null, null);
		while (cursor.moveToNext()) {
			UserInformation friend = new UserInformation();
			String headImgUrl = cursor.getString(cursor
					.getColumnIndex("headImg"));
			String gender = cursor.getString(cursor.getColumnIndex("gender"));
			String fname = cursor.getString(cursor.getColumnIndex("fname"));
			String fsig = cursor.getString(cursor.getColumnIndex("fsig"));
			String fbtgName = cursor.getString(cursor
					.getColumnIndex("fbtgName"));
			String floc = cursor.getString(cursor
					.getColumnIndex("floc"));
			String fwowLogo = cursor.getString(cursor
					.getColumnIndex("fwowLogo"));
			String fscLogo = cursor.getString(cursor
					.getColumnIndex("fscLogo"));
			String fhosLogo = cursor.getString(cursor
					.getColumnIndex("fhosLogo"));
			String fhsLogo = cursor.getString(cursor
					.getColumnIndex("fhsLogo"));
			String fd3Logo = cursor.getString(cursor
					.getColumnIndex("fd3Logo"));
			String fImId = cursor.getString(cursor
					.getColumnIndex("fIMID"));
			String fid = cursor.getString(cursor.getColumnIndex("fid"));
			friend.setIcon(headImgUrl);
			friend.setUser_sex(gender);
			friend.setName(fname);
			friend.setSig(fsig);
			friend.setBtg(fbtgName);
			friend.setAddr(floc);
			friend.setWow(fwowLogo);
			friend.setSc2(fscLogo);
			friend.setHos(fhosLogo);
			friend.setHs(fhsLogo);
			friend.setD3(fd3Logo);
			// Column names and bean fields differ: fIMID goes back into paras and the friend id
			// fid into the bean's uid, mirroring how saveFriendFromJson read them from the server
			// JSON.
			friend.setParas(fImId);
			friend.setUid(fid);
			friends.add(friend);
		}
		cursor.close();
		return friends;
	}
	//	将服务器返回的json中方便用在userInformation中的信息保存起来
	public boolean saveFriendFromJson(Context context,JSONObject jsonRee,String selfUid){
		try {
			
			// Every key is read with getString, so a missing key throws, nothing is written and
			// the method returns false.
			String gender = jsonRee.getString("gender");
			String headImgUrl = jsonRee.getString("icon");
			String name = jsonRee.getString("name");
			String sig = "" + jsonRee.getString("sig");
			String btg = jsonRee.getString("btg");
			// The server sends an unbound value as the literal string null, which is replaced by a
			// fixed placeholder text before storage.
			if (btg.equals("null")) {
				btg = "尚未绑定战网";
			}
			// addr is a numeric city code: 0 stores a fixed placeholder, any other code, say 310,
			// is looked up in CityDatabase as the string "310" and the city name is stored; a
			// non-numeric value throws and ends in the catch.
			int iaddr = Integer.parseInt(jsonRee.getString("addr"));
			String addr=iaddr==0?"暂未选定地区":CityDatabase.getInstance(context).getCityName(iaddr+"");

			String fid = jsonRee.getString("uid");
			String wowLogo = jsonRee.getString("wow");
			String scLogo = jsonRee.getString("sc2");
			String hsLogo = jsonRee.getString("hs");
			String hosLogo = jsonRee.getString("hos");
			String d3Logo = jsonRee.getString("d3");
			String paras = jsonRee.getString("paras");

			// The JSON uid is the friend's id and goes in as fid, while selfUid is the owning
			// account.
			saveFriend(fid, headImgUrl, btg, paras, gender,
					name, sig, addr, wowLogo, scLogo, hosLogo,
					hsLogo, d3Logo,
					selfUid);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 保存朋友信息到本地数据库
	 * 
	 * @param fid
	 *            加好友后，会获得一些列的信息，这是其中用作的索引的，也就是个人资料上的uid
	 * @param uid
	 *            , 添加进好友列表的人的索引。或者说本人的uid
	 */
	public void saveFriend(String fid, String headImgUrl, String btgName, 
			String fIMID, String gender, String fname, String fsig,
			String floc, String fwowLogo, String fscLogo,
			String fhosLogo,
			String fhsLogo, String fd3Logo,
			String uid) {
		// The customer copy is made before the owner check below, so it happens even for the "-1"
		// owner.
		if (fIMID != null && !fIMID.equals("null")) {//有IMID时，同时保存到customer数据库中
			CustomerDao.getInstance(SessionState.appContext).saveCustomer(fid,
					headImgUrl, btgName, fIMID,	gender, fname, fsig,
					floc, fwowLogo, fscLogo,	fhosLogo,
					fhsLogo, fd3Logo, "hos");
		}
		// An owner uid of "-1" stops here, leaving only the customer copy written.
		if ("-1".equals(uid)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("headImg", headImgUrl);
		values.put("gender", gender);
		values.put("fname", fname);
		values.put("fsig", fsig);
		values.put("fbtgName", btgName);
		values.put("floc", floc);
		values.put("fwowLogo", fwowLogo);
		values.put("fscLogo", fscLogo);
		values.put("fhosLogo", fhosLogo);
		values.put("fhsLogo", fhsLogo);
		values.put("fd3Logo", fd3Logo);
		values.put("fIMID", fIMID);
		values.put("fid", fid);
		values.put("uid", uid);

		// The table has no uniqueness constraint on fid and uid, so this lookup is what keeps one
		// row per pair: an existing row is overwritten with the full value set, otherwise a new
		// row is inserted.
		Cursor cursor = FriendDbHelper.getInstance(context).getDatabase()
				.query(FriendDbHelper.TABLE_NAME, null, " fid = ? and uid = ?",
						new String[] { fid, uid }, null, null, null);
		if (cursor != null && cursor.moveToNext()) {
			FriendDbHelper.getInstance(SessionState.appContext).getDatabase()
					.update(FriendDbHelper.TABLE_NAME, values,
							"fid = ? and uid = ?", new String[] { fid, uid });
		} else {
			FriendDbHelper.getInstance(SessionState.appContext).getDatabase()
					.insert(FriendDbHelper.TABLE_NAME, null, values);
		}
		cursor.close();
	}

	/**
	 * Returns true only when a stored row for this friend and owner existed and its avatar URL
	 * differed from the bean's icon; a missing row is not inserted, and any exception is swallowed
	 * and reported as false.
	 */
	public boolean updateFriend(UserInformation friend, String uid) {
		try {
			if (friend != null && friend.getParas() != null
					&& !friend.getParas().equals("null")) {
				CustomerDao.getInstance(SessionState.appContext)
						.saveCustomer(friend.getUid(),
								friend.getIcon(),
								friend.getBtg(), friend.getParas(),
								friend.getGender(), friend.getName(),
								friend.getSig(), friend.getAddr(),
								friend.getWow(), friend.getSc2(),
								friend.getHos(), friend.getHs(),
								friend.getD3(), "hos");
			}

			// As in saveFriend, the "-1" owner gets only the customer copy, but here the result is
			// false.
			if ("-1".equals(uid)) {
				return false;
			}

			Cursor cursor = FriendDbHelper.getInstance(context).getDatabase()
					.query(FriendDbHelper.TABLE_NAME, null,
							" fid = ? and uid = ?",
							new String[] { friend.getUid(), uid }, null, null,
							null);
			if (cursor.moveToNext()) {
				String pastUrl = cursor.getString(cursor
						.getColumnIndex("headImg"));
				String currUrl = friend.getIcon();
				// The avatar URL is the only change detector: when the icon matches the stored
				// one, every other column is left untouched even if it differs.
				if (!pastUrl.equals(currUrl)) {
					ContentValues values = new ContentValues();
					values.put("headImg", friend.getIcon());
					values.put("gender", friend.getGender());
					values.put("fname", friend.getName());
					values.put("fsig", friend.getSig());
					values.put("fbtgName", friend.getBtg());
					values.put("floc", friend.getAddr());
					values.put("fwowLogo", friend.getWow());
					values.put("fscLogo", friend.getSc2());
					values.put("fhosLogo", friend.getHos());
					values.put("fhsLogo", friend.getHs());
					values.put("fd3Logo", friend.getD3());
					values.put("fIMID", friend.getParas());
					values.put("fid", friend.getUid());
					values.put("uid", uid);

					FriendDbHelper.getInstance(SessionState.appContext)
							.getDatabase()
							.update(FriendDbHelper.TABLE_NAME, values,
									"fid = ? and uid = ?",
									new String[] { friend.getUid(), uid });
					cursor.close();
					return true;
				}
			}
			cursor.close();
		} catch (Exception e) {
		}
		return false;
	}
	 }
