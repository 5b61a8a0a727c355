/*
 * Keeps one SQLite table of slot rows for an Android app. When the database is first created, it
 * fills the table with 22 default rows, slotLocation '0' to '21'. When DATABASE_VERSION rises
 * above the stored version, it drops the table and rebuilds it. Callers insert, query, count and
 * delete rows through this helper. Inserts, queries and getDatabase use getWritableDatabase
 * directly. The two delete methods instead cache their handle in the database field, and close
 * only closes that cached handle. onCreate also stores its db argument there, because
 * insertDefaultSlots writes through that field.
 */
package app.lorrazo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LorraZoDbHelper extends SQLiteOpenHelper {
	/**
	 * Cached handle, set by onCreate or lazily by the delete methods; the insert and query methods
	 * never assign it, so close has nothing to close if only those were used.
	 */
	private SQLiteDatabase database;
	
	private static final String DATABASE_NAME = "lorraZo.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which erases
	 * every row and reseeds the defaults.
	 */
	private static final int DATABASE_VERSION = 9;
	
	// Database table
	public static final String TABLE_NAME = "LorraZoTbl";
	/**
	 * Every data column is text, so numeric-looking values such as slotLocation and uploadId
	 * compare as strings in SQL; for example '10' sorts before '2'. autoincrement_id is the only
	 * integer column and is the key deleteById matches on.
	 */
	private static final String CREATE_TABLE_SQL = " create table IF NOT EXISTS  " + TABLE_NAME + " (autoincrement_id INTEGER PRIMARY KEY AUTOINCREMENT, slotLocation varchar(256), sdes varchar(256), name  varchar(256), loc  varchar(256), bloc  varchar(256), desc  varchar(256), uploadId  varchar(256), whereToGo  varchar(256),  smallImageUrl  varchar(256), bigImageUrl  varchar(256) ) ";
	
	public LorraZoDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Deletes the row whose autoincrement_id equals id; if no row matches, nothing changes and no
	 * error is raised. With AUTOINCREMENT, a deleted id is not handed out again to later inserts.
	 */
	public void deleteById(int id) {
		if (database == null) database = getWritableDatabase();
		database.delete(TABLE_NAME, "autoincrement_id=?",
						new String[] {String.valueOf(id)});
	}
	
	/**
	 * A null where clause removes every row but keeps the table; the defaults are not restored,
	 * because onCreate only runs when the database is first created or upgraded.
	 */
	public void deleteAll() {
		if (database == null) database = getWritableDatabase();
		database.delete(TABLE_NAME, null, null);
	}

	/**
	 * Counts by opening a cursor over the whole table and closing it before returning, so an empty
	 * table yields 0.
	 */
	public int getCount() {
		Cursor query = queryAll();
		int count = query.getCount();
		query.close();
		return count;
	}

	/**
	 * Closes the handle cached in the database field, if the delete methods or onCreate set one.
	 */
	@Override
	public void close() {
		if (database != null) {
			database.close();
		}
	}
	
	/**
	 * Returns the helper's writable database on each call rather than the cached field.
	 */
	public SQLiteDatabase getDatabase() {
		return getWritableDatabase();
	}
	
	/**
	 * The keys in values must match column names from CREATE_TABLE_SQL; the row id that insert
	 * returns is discarded, so the caller cannot tell whether the insert succeeded.
	 */
	public void insertRow(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE_NAME, null, values);
	}
	
	/**
	 * All null arguments select every column of every row with no ORDER BY, so row order is up to
	 * SQLite. The caller owns the cursor and must close it, as getCount does.
	 */
	public Cursor queryAll() {
		SQLiteDatabase db = getWritableDatabase();
		String where = null;
		String whereArgs[] = null;
		String groupBy = null;
		String having = null;
		String order = null;
		Cursor c = db.query(TABLE_NAME, null, where, whereArgs,
				groupBy, having, order);
		return c;
	}
	
	/**
	 * Writes through the database field, so it depends on onCreate having assigned it first. Rows
	 * '0' to '13' follow one pattern: sdes 'hero&N', uploadId N and whereToGo '1', where N is
	 * slotLocation plus one.
	 */
	private void insertDefaultSlots() {
		String sql;
		sql = "INSERT INTO " + TABLE_NAME + "(slotLocation, sdes, name, loc, bloc, desc, uploadId, whereToGo, smallImageUrl, bigImageUrl) VALUES ('0','hero&1','光明之翼','hd1','bhd1','none','1','1','none','none')";
		database.execSQL(sql);
		
		sql = "INSERT INTO " + TABLE_NAME + "(slotLocation, sdes, name, loc, bloc, desc, uploadId, whereToGo, smallImageUrl, bigImageUrl) VALUES ('1','hero&2','阿尔萨斯','hd2','bhd2','none','2','1','none','none')";
		database.execSQL(sql);

		sql = "INSERT INTO " + TABLE_NAME + "(slotLocation, sdes, name, loc, bloc, desc, uploadId, whereToGo, smallImageUrl, bigImageUrl) VALUES ('2','hero&3','凯瑞甘','hd3','bhd3','none','3','1','none','none')";
		database.execSQL(sql);

		sql = "INSERT INTO " + TABLE_NAME + "(slotLocation, sdes, name, loc, bloc, desc, uploadId, whereToGo, smallImageUrl, bigImageUrl) VALUES ('3','hero&4','莉莉','hd4','bhd4','none','4','1','none','none')";
		database.execSQL(sql);

		sql = "INSERT INTO " + TABLE_NAME + "(slotLocation, sdes, name, loc, bloc, desc, uploadId, whereToGo, smallImageUrl, bigImageUrl) VALUES ('4','hero&5','玛法里奥','hd5','bhd5','none','5','1','none','none')";
		database.execSQL(sql);

		sql = "INSERT INTO " + TABLE_NAME + "(slotLocation, sdes, name, loc, bloc, desc, uploadId, whereToGo, smallImageUrl, bigImageUrl) VALUES ('5','hero&6','诺娃','hd6','bhd6','none','6','1','none','none')";
		database.execSQL(sql);

		sql = "INSERT INTO " + TABLE_NAME + "(slotLocation, sdes, name, loc, bloc, desc, uploadId, whereToGo, smallImageUrl, bigImageUrl) VALUES ('6','hero&7','泰瑞尔','hd7','bhd7','none','7','1','none','none')";
		database.execSQL(sql);

		sql = "INSERT INTO " + TABLE_NAME + "(slotLocation, sdes, name, loc, bloc, desc, uploadId, whereToGo, smallImageUrl, bigImageUrl) VALUES ('7','hero&8','迪亚波罗','hd8','bhd8','none','8','1','none','none')";
		database.execSQL(sql);

		sql = "INSERT INTO " + TABLE_NAME + "(slotLocation, sdes, name, loc, bloc, desc, uploadId, whereToGo, smallImageUrl, bigImageUrl) VALUES ('8','hero&9','伊利丹','hd9','bhd9','none','9','1','none','none')";
		database.execSQL(sql);

		sql = "INSERT INTO " + TABLE_NAME + "(slotLocation, sdes, name, loc, bloc, desc, uploadId, whereToGo, smallImageUrl, bigImageUrl) VALUES ('9','hero&10','穆拉丁','hd10','bhd10','none','10','1','none','none')";
		database.execSQL(sql);

		sql = "INSERT INTO " + TABLE_NAME + "(slotLocation, sdes, name, loc, bloc, desc, uploadId, whereToGo, smallImageUrl, bigImageUrl) VALUES ('10','hero&11','缝合怪','hd11','bhd11','none','11','1','none','none')";
		database.execSQL(sql);

		sql = "INSERT INTO " + TABLE_NAME + "(slotLocation, sdes, name, loc, bloc, desc, uploadId, whereToGo, smallImageUrl, bigImageUrl) VALUES ('11','hero&12','奔波儿灞','hd12','bhd12','none','12','1','none','none')";
		database.execSQL(sql);

		sql = "INSERT INTO " + TABLE_NAME + "(slotLocation, sdes, name, loc, bloc, desc, uploadId, whereToGo, smallImageUrl, bigImageUrl) VALUES ('12','hero&13','精英牛头人酋长','hd13','bhd13','none','13','1','none','none')";
		database.execSQL(sql);

		sql = "INSERT INTO " + TABLE_NAME + "(slotLocation, sdes, name, loc, bloc, desc, uploadId, whereToGo, smallImageUrl, bigImageUrl) VALUES ('13','hero&14','泰兰德','hd14','bhd14','none','14','1','none','none')";
		database.execSQL(sql);

		// The coin row breaks the hero pattern, with uploadId 'none' and whereToGo '0'.
		sql = "INSERT INTO " + TABLE_NAME + "(slotLocation, sdes, name, loc, bloc, desc, uploadId, whereToGo, smallImageUrl, bigImageUrl) VALUES ('14','coin','金币','coin','bcoin','none','none','0','none','none')";
		database.execSQL(sql);

		// Rows '15' to '18' carry the same description and differ only in sdes, name, loc and the
		// amount in the text, so an edit to one usually applies to all four. From here to row
		// '21', uploadId is 'none' and whereToGo is '2'.
		sql = "INSERT INTO " + TABLE_NAME + "(slotLocation, sdes, name, loc, bloc, desc, uploadId, whereToGo, smallImageUrl, bigImageUrl) VALUES ('15','st5','周边商城5元优惠券','ticket1','bticket1','优惠券使用方法：\n1．提交商品订单后，在订单确认页面输入收货人信息、选择支付方式、配送方式后，在“应付金额”左上方可以看到“手动输入优惠券”输入框，填写你获得的优惠券序号。\n2．点击确认，应付金额完成相应优惠抵扣，然后完成优惠后金额的付款。\n\n周边商城优惠券使用说明：\n1.优惠券为“满立减”类型，在云帆周边商城下单消费，订单商品的金额（ 不包括邮费 ）达到 100 元，订单即可抵扣优惠券对应的金额 （ 5 元 ）。\n2.该优惠券不可使用于正在进行特价、免邮等各类其他优惠活动的产品。\n3.优惠券有效期从即日起至2015 年 9 月 30 日。\n4.该优惠券仅限于在云帆周边商城使用，地址：http://mall.example','none','2','none','none')";
		database.execSQL(sql);

		sql = "INSERT INTO " + TABLE_NAME + "(slotLocation, sdes, name, loc, bloc, desc, uploadId, whereToGo, smallImageUrl, bigImageUrl) VALUES ('16','st10','周边商城10元优惠券','ticket2','bticket2','优惠券使用方法：\n1．提交商品订单后，在订单确认页面输入收货人信息、选择支付方式、配送方式后，在“应付金额”左上方可以看到“手动输入优惠券”输入框，填写你获得的优惠券序号。\n2．点击确认，应付金额完成相应优惠抵扣，然后完成优惠后金额的付款。\n\n周边商城优惠券使用说明：\n1.优惠券为“满立减”类型，在云帆周边商城下单消费，订单商品的金额（ 不包括邮费 ）达到 100 元，订单即可抵扣优惠券对应的金额 （ 10 元 ）。\n2.该优惠券不可使用于正在进行特价、免邮等各类其他优惠活动的产品。\n3.优惠券有效期从即日起至2015 年 9 月 30 日。\n4.该优惠券仅限于在云帆周边商城使用，地址：http://mall.example','none','2','none','none')";
		database.execSQL(sql);

		sql = "INSERT INTO " + TABLE_NAME + "(slotLocation, sdes, name, loc, bloc, desc, uploadId, whereToGo, smallImageUrl, bigImageUrl) VALUES ('17','st15','周边商城15元优惠券','ticket3','bticket3','优惠券使用方法：\n1．提交商品订单后，在订单确认页面输入收货人信息、选择支付方式、配送方式后，在“应付金额”左上方可以看到“手动输入优惠券”输入框，填写你获得的优惠券序号。\n2．点击确认，应付金额完成相应优惠抵扣，然后完成优惠后金额的付款。\n\n周边商城优惠券使用说明：\n1.优惠券为“满立减”类型，在云帆周边商城下单消费，订单商品的金额（ 不包括邮费 ）达到 100 元，订单即可抵扣优惠券对应的金额 （ 15 元 ）。\n2.该优惠券不可使用于正在进行特价、免邮等各类其他优惠活动的产品。\n3.优惠券有效期从即日起至2015 年 9 月 30 日。\n4.该优惠券仅限于在云帆周边商城使用，地址：http://mall.example','none','2','none','none')";
		database.execSQL(sql);

		sql = "INSERT INTO " + TABLE_NAME + "(slotLocation, sdes, name, loc, bloc, desc, uploadId, whereToGo, smallImageUrl, bigImageUrl) VALUES ('18','st20','周边商城20元优惠券','ticket4','bticket4','优惠券使用方法：\n1．提交商品订单后，在订单确认页面输入收货人信息、选择支付方式、配送方式后，在“应付金额”左上方可以看到“手动输入优惠券”输入框，填写你获得的优惠券序号。\n2．点击确认，应付金额完成相应优惠抵扣，然后完成优惠后金额的付款。\n\n周边商城优惠券使用说明：\n1.优惠券为“满立减”类型，在云帆周边商城下单消费，订单商品的金额（ 不包括邮费 ）达到 100 元，订单即可抵扣优惠券对应的金额 （ 20 元 ）。\n2.该优惠券不可使用于正在进行特价、免邮等各类其他优惠活动的产品。\n3.优惠券有效期从即日起至2015 年 9 月 30 日。\n4.该优惠券仅限于在云帆周边商城使用，地址：http://mall.example','none','2','none','none')";
		database.execSQL(sql);

		sql = "INSERT INTO " + TABLE_NAME + "(slotLocation, sdes, name, loc, bloc, desc, uploadId, whereToGo, smallImageUrl, bigImageUrl) VALUES ('19','sc','星际II优惠券','ticket5','bticket5','优惠券使用说明：\n1.使用该优惠券在购买《 星际争霸II：虫群之心 》畅玩版时，可以获得 10 元优惠。\n2.该优惠券不能与同类型优惠券一同使用。\n3.请登录以下地址使用优惠券并购买《 星际争霸II： 虫群之心 》：http://ecard.example','none','2','none','none')";
		database.execSQL(sql);
		
		sql = "INSERT INTO " + TABLE_NAME + "(slotLocation, sdes, name, loc, bloc, desc, uploadId, whereToGo, smallImageUrl, bigImageUrl) VALUES ('20','cp','云帆乐透','ticket6','bticket6','彩票兑换码使用说明：\n1.云帆乐透3元彩金，下载云帆乐透手机客户端，兑换红包，购买彩票时选择红包支付即可。\n2.本红包仅用于云帆乐透手机客户端。\n3.红包有效期为兑换后7天。\n4.本活动最终解释权归云帆乐透所有，如有疑问，详询客服000-00000000。\n\n彩票兑换码使用方法：\n1.下载云帆乐透手机客户端，进入“我的彩票-设置”，点击“使用兑换码”，输入即可成功兑换红包。使用无门槛、即兑即用！\n2.云帆乐透手机客户端下载地址：http://lottery.example','none','2','none','none')";
		database.execSQL(sql);

		sql = "INSERT INTO " + TABLE_NAME + "(slotLocation, sdes, name, loc, bloc, desc, uploadId, whereToGo, smallImageUrl, bigImageUrl) VALUES ('21','hos_key!','风暴英雄激活码','hoskey','bhoskey','\n请留意你的手机，我们会在你提交信息后24小时内将激活码发送至你填写的手机中。','none','2','none','none')";
		database.execSQL(sql);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Must come before insertDefaultSlots, which reads this field rather than taking db as a
		// parameter.
		database = db;
		db.execSQL(CREATE_TABLE_SQL);
		// set up default slots
		insertDefaultSlots();
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int version, int versionNew) {
		// This code is executed whenever DATABASE_VERSION is increased.

			// at this point, we just drop table and create a new one
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			// Any upgrade, whatever the old and new version numbers, drops all existing rows and
			// runs onCreate again, so the table ends up holding only the 22 default slots.
			onCreate(db);
	}
}
