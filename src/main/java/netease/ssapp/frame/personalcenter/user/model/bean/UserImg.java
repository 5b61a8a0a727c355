/*
 * In-memory holder for three image strings, parceled in a fixed order and never written to
 * PrefStore. getMyHeadImage/setMyHeadImage use userImgUrl and the Location pair uses
 * userImgLocation, so the method names do not match the field names.
 */
package netease.ssapp.frame.personalcenter.user.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserImg implements Parcelable{
	private String userImg;
	private String userImgLocation;
	private String userImgUrl;

	public String getMyHeadImage() {
		return userImgUrl;
	}
	public String getMyHeadImageLocation() {
		return userImgLocation;
	}
	public String getUserImg() {
		return userImg;
	}
	public void setMyHeadImage(String userImgUrl) {
		this.userImgUrl = userImgUrl;
	}
	public void setMyHeadImageLocation(String userImgLocation) {
		this.userImgLocation = userImgLocation;
	}
	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order userImg, userImgLocation, userImgUrl must match the Parcel constructor;
		// reordering only one side puts each value into the wrong field.
		dest.writeString(userImg);
		dest.writeString(userImgLocation);
		dest.writeString(userImgUrl);
	}
	public static final Creator<UserImg> CREATOR = new Creator<UserImg>() {
		@Override
		public UserImg createFromParcel(Parcel in) {
			return new UserImg(in);
		}

		@Override
		public UserImg[] newArray(int size) {
			return new UserImg[size];
		}
	};

	public UserImg(Parcel in) {
		userImg = in.readString();
		userImgLocation = in.readString();
		userImgUrl = in.readString();
	}

	public UserImg(){}
}
