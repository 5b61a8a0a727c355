/*
 * Holds two strings, achieve and data, and moves them across a Parcel. saveAchieve and saveData
 * write to PrefStore keys only; the getters return the fields.
 */
package netease.ssapp.frame.personalcenter.user.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.util2.PrefStore;

public class Achieve  implements Parcelable  {
	private String achieve;
	private String data;
	public String getAchieve() {
		return achieve;
	}
	public String getData() {
		return data;
	}
	public void saveAchieve(String achieve) {
		// Concatenating with "" turns a null argument into the text "null", so the value handed to
		// PrefStore is never Java null.
		PrefStore.putString("achieve_achieve", achieve + "");
	}
	public void saveData(String data) {
		PrefStore.putString("achieve_data", data + "");
	}
	public void setAchieve(String achieve) {
		this.achieve = achieve;
	}
	public void setData(String data) {
		this.data = data;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes achieve then data, the same order the Parcel constructor reads them.
		dest.writeString(achieve);
		dest.writeString(data);
	}
	public static final Creator<Achieve> CREATOR = new Creator<Achieve>() {
		@Override
		public Achieve createFromParcel(Parcel in) {
			return new Achieve(in);
		}

		@Override
		public Achieve[] newArray(int size) {
			return new Achieve[size];
		}
	};

	public Achieve(Parcel in) {
		achieve = in.readString();
		data = in.readString();
	}

	public Achieve(){}
}
