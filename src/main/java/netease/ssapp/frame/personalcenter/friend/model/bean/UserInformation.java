/*
 * Holds one user's profile strings, location and list-selection state. Equality and hashing use
 * the name alone. Each set method changes only the in-memory field. The matching save method
 * writes its argument to PrefStore under a key named after the field and leaves the field
 * untouched, so callers wanting both must call both. writeToParcel and the Parcel constructor move
 * every field in one fixed order, and CREATOR links them.
 */
package netease.ssapp.frame.personalcenter.friend.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.util2.PrefStore;

import java.util.List;

public class UserInformation implements Parcelable {

	private String uid;
	private String icon;// 头像地址
	/**
	 * This defaults to "1" for a new instance; an instance rebuilt from a parcel takes whatever
	 * was written instead.
	 */
	private String gender = "1";// 性别
	private String btg;
	private String sig;
	private String paras;
	private String addr;// 地址
	private String sc2;
	private String wow;
	private String hos;
	private String d3;
	private String hs;
	private String name; // 名字
	private double latitude; // 纬度
	private double longitude; // 经度

	/**
	 * This defaults to 1 and, like gender, is overwritten when read back from a parcel.
	 */
	private int showData = 1;

	private boolean isChoose;

	/**
	 * This is a callback type for handing over a list of users in one call.
	 */
	public interface GetBattleInfoListInterfaces {
		void getBattleInfoList(List<UserInformation> userInformations);
	}

	/**
	 * Two users are equal when their names match, whatever their uid, and two null names count as
	 * equal. Collections therefore treat same-named users as duplicates.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof UserInformation)) {
			return false;
		}
		UserInformation u = (UserInformation) o;
		return name == null ? u.getName() == null : name.equals(u.getName());
	}

	/**
	 * This matches equals: the hash is the name's hash, or 0 for a null name, so equal objects
	 * always share a hash.
	 */
	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	public String getGender() {
		return gender;
	}

	public String getUid() {
		return uid;
	}

	public String getIcon() {
		return icon;
	}

	public String getBtg() {
		return btg;
	}

	public String getSig() {
		return sig;
	}

	public String getAddr() {
		return addr;
	}

	public String getSc2() {
		return sc2;
	}

	public String getWow() {
		return wow;
	}

	public String getHos() {
		return hos;
	}

	public String getD3() {
		return d3;
	}

	public String getHs() {
		return hs;
	}

	public boolean isChoose() {
		return isChoose;
	}

	public String getParas() {
		return paras;
	}

	public String getName() {
		return name;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getShowData() {
		return showData;
	}

	/**
	 * The gender field is set through this method, as no setGender exists.
	 */
	public void setUser_sex(String mUser_sex) {
		this.gender = mUser_sex;
	}

	/**
	 * This writes only to PrefStore under "gender" and leaves the field as it was. Every other
	 * save method follows the same pattern with its own key.
	 */
	public void saveGender(String mUser_sex) {
		PrefStore.putString("gender", mUser_sex);
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void saveUid(String uid) {
		PrefStore.putString("uid", uid);
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void saveIcon(String icon) {
		PrefStore.putString("icon", icon);
	}

	public void setBtg(String btg) {
		this.btg = btg;
	}

	public void saveBtg(String mUser_BTG) {
		PrefStore.putString("btg", mUser_BTG);
	}

	public void setSig(String sig) {
		this.sig = sig;
	}

	public void saveSig(String mUser_signature) {
		PrefStore.putString("sig", mUser_signature);
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public void saveAddr(String mUser_address) {
		PrefStore.putString("addr", mUser_address);
	}

	public void setSc2(String sc2) {
		this.sc2 = sc2;
	}

	public void saveSc2(String mUser_SC2) {
		PrefStore.putString("sc2", mUser_SC2);
	}

	public void setWow(String wow) {
		this.wow = wow;
	}

	public void saveWow(String mUser_WOW) {
		PrefStore.putString("wow", mUser_WOW);
	}

	public void setHos(String hos) {
		this.hos = hos;
	}

	public void saveHos(String mUser_hospital) {
		PrefStore.putString("hos", mUser_hospital);
	}

	public void setD3(String d3) {
		this.d3 = d3;
	}

	public void saveD3(String mUser_department) {
		PrefStore.putString("d3", mUser_department);
	}

	public void setHs(String hs) {
		this.hs = hs;
	}

	public void saveHs(String mUser_schooling) {
		PrefStore.putString("hs", mUser_schooling);
	}

	public void setChoose(boolean choose) {
		this.isChoose = choose;
	}

	public void setParas(String paras) {
		this.paras = paras;
	}

	public void saveParas(String paras) {
		PrefStore.putString("paras", paras);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void saveName(String name) {
		PrefStore.putString("name", name);
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setShowData(int showData) {
		this.showData = showData;
	}

	public UserInformation() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The write order differs from declaration order: wow comes before sc2 and hs before d3.
		// The constructor below must read in exactly this order.
		dest.writeString(uid);
		dest.writeString(icon);
		dest.writeString(gender);
		dest.writeString(btg);
		dest.writeString(sig);
		dest.writeString(addr);
		dest.writeString(wow);
		dest.writeString(sc2);
		dest.writeString(hos);
		dest.writeString(hs);
		dest.writeString(d3);
		dest.writeString(paras);
		// The boolean travels as a single byte, 1 or 0.
		dest.writeByte((byte) (isChoose ? 1 : 0));
		dest.writeString(name);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeInt(showData);
	}

	/**
	 * Parcelable needs this static creator to rebuild instances, and it hands each parcel to the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<UserInformation> CREATOR = new Parcelable.Creator<UserInformation>() {

		@Override
		public UserInformation[] newArray(int size) {
			return new UserInformation[size];
		}

		@Override
		public UserInformation createFromParcel(Parcel source) {
			return new UserInformation(source);
		}

	};

	/**
	 * Each read mirrors one write in writeToParcel. Moving or dropping any line on either side
	 * shifts every later field into the wrong slot.
	 */
	public UserInformation(Parcel in) {
		uid = in.readString();
		icon = in.readString();
		gender = in.readString();
		btg = in.readString();
		sig = in.readString();
		addr = in.readString();
		wow = in.readString();
		sc2 = in.readString();
		hos = in.readString();
		hs = in.readString();
		d3 = in.readString();
		paras = in.readString();
		// Any nonzero byte reads back as true.
		isChoose = in.readByte() == 0 ? false : true;
		name = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
		showData = in.readInt();
	}
}
