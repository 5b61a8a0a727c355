/*
 * Pairs one user's profile with a flag recording whether that user accepted my invitation, true
 * meaning accepted, per the field comment.
 */
package netease.ssapp.frame.personalcenter.friend.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RefFriendBean implements Parcelable {
	private UserInformation userInformation;
	private boolean isReply;// 是否接受我的邀请,true接受

	public RefFriendBean() {
	}

	/** @return userInformation */
	public UserInformation getUserInformation() {
		return userInformation;
	}

	public boolean isReply() {
		return isReply;
	}

	public void setReply(boolean isReply) {
		this.isReply = isReply;
	}

	/**
	 * @param userInformation
	 *            设置 userInformation
	 */
	public void setUserInformation(UserInformation userInformation) {
		this.userInformation = userInformation;
	}

	@Override
	public int describeContents() {
		// Returning 0 declares that the parcelled content holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
