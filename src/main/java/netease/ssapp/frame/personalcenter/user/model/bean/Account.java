/*
 * Holds account credential strings. Each setter writes both the field and a PrefStore key, and
 * each getter reads only PrefStore. A getter therefore returns the last value saved under its key
 * by any Account instance, while writeToParcel and the Parcel constructor carry this instance's
 * fields.
 */
package netease.ssapp.frame.personalcenter.user.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.util2.PrefStore;

public class Account implements Parcelable {
	
	private String AT;
	private String P;
	private String IAT;//IM账号
	private String IP;
	private String bnac;

	
	/**
	 * Reads key "aT", so the result reflects the most recent setAT from any instance, not
	 * necessarily this object's AT field.
	 */
	public String getAT() {
		return PrefStore.getString("aT");
	}
	public String getBnac() {
		return PrefStore.getString("account_bnac");
	}
	public String getIAT() {
		return PrefStore.getString("IMAccount");
	}
	public String getIP() {
		return PrefStore.getString("IMToken");
	}

	public String getP() {
		return PrefStore.getString("p");
	}

	public void setAT(String AT) {
		this.AT = AT;
		PrefStore.putString("aT", AT);
	}
	public void setBnac(String bnac) {
		this.bnac = bnac;
		PrefStore.putString("account_bnac", bnac);
	}
	public void setIAT(String IAT) {
		this.IAT = IAT;
		PrefStore.putString("IMAccount", IAT);
	}
	public void setIP(String IP) {
		this.IP = IP;
		PrefStore.putString("IMToken", IP);
	}

	public void setP(String P) {
		this.P = P;
		PrefStore.putString("p", P);
	}


	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order (AT, P, IAT, IP, bnac) must match the reads in Account(Parcel).
		dest.writeString(AT);
		dest.writeString(P);
		dest.writeString(IAT);
		dest.writeString(IP);
		dest.writeString(bnac);
	}
	public static final Creator<Account> CREATOR = new Creator<Account>() {
		@Override
		public Account createFromParcel(Parcel in) {
			return new Account(in);
		}

		@Override
		public Account[] newArray(int size) {
			return new Account[size];
		}
	};

	public Account(Parcel in) {
		AT = in.readString();
		P = in.readString();
		IAT = in.readString();
		IP = in.readString();
		bnac = in.readString();

	}

	public Account(){}
}
