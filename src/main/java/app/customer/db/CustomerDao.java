/*
 * Reads and writes rows of the customer table held by CustomerDbHelper, one row per pair of IM id
 * and app name. saveCustomer looks for a row with the given fIMID and appname, then either
 * overwrites it through updateCustomer or inserts a new one. The lookups fetch a name, a head
 * image or an fid by IM id, or copy a whole row into Intent extras keyed by fid. Every method
 * reaches the database through the context stored by getInstance, so getInstance must run before
 * any other call.
 */
package app.customer.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CustomerDao {
	public static CustomerDao instance = null;
	private static Context appContext;
	public static CustomerDao getInstance(Context context) {
		if (instance == null) {
			instance = new CustomerDao();
		}
		// The context is replaced on every call, even when the instance already exists, so later
		// queries pass the most recent caller's context to CustomerDbHelper.getInstance.
		appContext = context;
		return instance;
	}
	/**
	 * Overwrites every column, fid included, of the rows matching both fIMID and appname. Only
	 * saveCustomer calls it, and only after finding such a row, so it never inserts.
	 */
	private void updateCustomer(String fid, String headImg, String fbtgName,String fIMID, String gender,String fname, String fsig,String floc, String fwowLogo,String fscLogo, String fhosLogo,String fhsLogo, String fd3Flag,String appname) {

		ContentValues values = new ContentValues();
		values.put("fid", fid);
		values.put("fbtgName",fbtgName);
		values.put("headImg", headImg);
		values.put("fIMID", fIMID);
		values.put("gender", gender);
		values.put("fname", fname);
		values.put("fsig", fsig);
		values.put("floc", floc);
		values.put("fwowLogo", fwowLogo);
		values.put("fscLogo", fscLogo);
		values.put("fhosLogo", fhosLogo);
		values.put("fhsLogo", fhsLogo);
		// The fd3Flag argument goes into the fd3Logo column, which is where putCustomerExtras
		// reads it back from.
		values.put("fd3Logo", fd3Flag);
		values.put("appname", appname);
		CustomerDbHelper.getInstance(appContext).getDatabase().update(CustomerDbHelper.tableName, values,"fIMID = ? and appname = ?", new String[]{fIMID,appname});
	}
	public String getNameByImId(String IMID){
		String name = null;
		if(IMID == null){
			return null;
		} else {
			// Matches on fIMID alone and ignores appname, so when the same IM id is saved under
			// several app names the first row the cursor returns supplies the name; no match
			// leaves the result null.
			Cursor query = CustomerDbHelper.getInstance(appContext).getDatabase().query(CustomerDbHelper.tableName, new String[]{"fbtgName"}, "fIMID = ? ", new String[]{IMID}, null, null, null);
			if(query != null&&query.moveToNext()){
				name = query.getString(query.getColumnIndex("fbtgName"));
			}
			query.close();
			return name;

		}
	}
	/**
	 * Fills the intent with twelve extras for the customer with this fid and returns the same
	 * intent object. Extra keys differ from column names, for example floc goes to fLoction and
	 * fwowLogo to fwowFlag. When fid is null or no row matches, one placeholder string fills every
	 * extra except fHImage, which gets "500", and fId, which gets the fid passed in.
	 */
	public Intent putCustomerExtras(Intent intent,String fid){
		if(fid == null){
			intent.putExtra("fHImage", "500");
			intent.putExtra("fId", fid);
			intent.putExtra("fLoction", "未知");
			intent.putExtra("fGender", "未知");
			intent.putExtra("fBtlName", "未知");
			intent.putExtra("fSig", "未知");
			intent.putExtra("fwowFlag", "未知");
			intent.putExtra("fscFlag", "未知");
			intent.putExtra("fhsFlag", "未知");
			intent.putExtra("fhosFlag", "未知");
			intent.putExtra("fd3Flag", "未知");
			intent.putExtra("IMID", "未知");

		}else{
			Cursor query = CustomerDbHelper.getInstance(appContext).getDatabase().query(CustomerDbHelper.tableName, null, "fid = ?", new String[]{fid}, null, null, null);
			// Only the first matching row is used when several rows share this fid.
			if(query.moveToNext()){
				String fHImage = query.getString(query.getColumnIndex("headImg"));
				String fGender = query.getString(query.getColumnIndex("gender"));
				String fname = query.getString(query.getColumnIndex("fname"));
				String fSig = query.getString(query.getColumnIndex("fsig"));
				String fBtgName = query.getString(query.getColumnIndex("fbtgName"));
				String fLoction = query.getString(query.getColumnIndex("floc"));
				String fwowLogo = query.getString(query.getColumnIndex("fwowLogo"));
				String fscLogo  = query.getString(query.getColumnIndex("fscLogo"));
				String fhosLogo = query.getString(query.getColumnIndex("fhosLogo"));
				String fhsLogo  = query.getString(query.getColumnIndex("fhsLogo"));
				String fd3Logo  = query.getString(query.getColumnIndex("fd3Logo"));
				String fIMID  = query.getString(query.getColumnIndex("fIMID"));
				// fId is taken from the row rather than the argument; the two are equal because
				// the query filters on fid.
				String fid1 = query.getString(query.getColumnIndex("fid"));

				intent.putExtra("fHImage", fHImage);
				intent.putExtra("fId",fid1);
				intent.putExtra("fLoction", fLoction);
				intent.putExtra("fGender", fGender);
				intent.putExtra("fBtlName", fBtgName);
				intent.putExtra("fSig", fSig);
				intent.putExtra("fwowFlag", fwowLogo);
				intent.putExtra("fscFlag", fscLogo);
				intent.putExtra("fhsFlag", fhsLogo);
				intent.putExtra("fhosFlag", fhosLogo);
				intent.putExtra("fd3Flag", fd3Logo);
				intent.putExtra("IMID", fIMID);
			}else{
				intent.putExtra("fHImage", "500");
				intent.putExtra("fId", fid);
				intent.putExtra("fLoction", "未知");
				intent.putExtra("fGender", "未知");
				intent.putExtra("fBtlName", "未知");
				intent.putExtra("fSig", "未知");
				intent.putExtra("fwowFlag", "未知");
				intent.putExtra("fscFlag", "未知");
				intent.putExtra("fhsFlag", "未知");
				intent.putExtra("fhosFlag", "未知");
				intent.putExtra("fd3Flag", "未知");
				intent.putExtra("IMID", "未知");
			}
			query.close();

		}
		return intent;
	}
	/**
	 * Returns the string "500" when either key is null or no row matches both fIMID and appname;
	 * otherwise it returns the stored headImg, which may itself be null.
	 */
	public String getHeadImg(String IMID,String appname){
		String fHeadImg = "500";
		if(IMID == null || appname == null){
			return fHeadImg;
		}else{
			Cursor query = CustomerDbHelper.getInstance(appContext).getDatabase().query(CustomerDbHelper.tableName, new String[]{"headImg"}, "fIMID = ? and appname = ?", new String[]{IMID,appname}, null, null, null);
			if(query != null&&query.moveToNext()){
				fHeadImg = query.getString(query.getColumnIndex("headImg"));
			}
			query.close();
			return fHeadImg;
		}
	}
	public String getFidByImId(String IMID,String appname){
		String fid = null;
		if(IMID == null || appname == null){
			return fid;
		}  else {
			SQLiteDatabase db = CustomerDbHelper.getInstance(appContext).getDatabase();
			// This is the only lookup that checks for a null database before querying.
			if(db == null){
				return fid;
			} else {
				Cursor query = db.query(CustomerDbHelper.tableName, new String[]{"fid"}, "fIMID = ? and appname = ?", new String[]{IMID,appname}, null, null, null);
				if(query != null&&query.moveToNext()){
					fid = query.getString(query.getColumnIndex("fid"));
				}
				query.close();
				return fid;
			}

		}
	}
	/**
	 * Upsert keyed by the pair (fIMID, appname): a match is overwritten through updateCustomer,
	 * otherwise a new row is inserted with the same fourteen columns. The lookup cursor stays open
	 * until after the write and is closed at the end in both branches.
	 */
	public void saveCustomer(String fid, String headImg, String fbtgName,String fIMID, String gender,String fname, String fsig,String floc, String fwowLogo,String fscLogo, String fhosLogo,String fhsLogo, String fd3Flag,String appname){
		Cursor cursor = CustomerDbHelper.getInstance(appContext).getDatabase().query(CustomerDbHelper.tableName, null, "fIMID = ? and appname = ?", new String[]{fIMID,appname}, null, null, null);
		if(cursor!=null&&cursor.moveToNext()){
			updateCustomer(fid, headImg, fbtgName, fIMID, gender, fname, fsig, floc, fwowLogo, fscLogo, fhosLogo, fhsLogo, fd3Flag, appname);
		}else{
			ContentValues values = new ContentValues();
			values.put("fid", fid);
			values.put("headImg", headImg);
			values.put("fbtgName",fbtgName);
			values.put("fIMID", fIMID);
			values.put("gender", gender);
			values.put("fname", fname);
			values.put("fsig", fsig);
			values.put("floc", floc);
			values.put("fwowLogo", fwowLogo);
			values.put("fscLogo", fscLogo);
			values.put("fhosLogo", fhosLogo);
			values.put("fhsLogo", fhsLogo);
			values.put("fd3Logo", fd3Flag);
			values.put("appname", appname);
			// The insert goes through CustomerDbHelper.insert, which opens the writable database
			// itself if it has not been cached yet.
			CustomerDbHelper.getInstance(appContext).insert(values);
		}
		cursor.close();
	}
}
