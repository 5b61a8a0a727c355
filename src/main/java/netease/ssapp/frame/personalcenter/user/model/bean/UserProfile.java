/*
 * Aggregates a user's profile: a Group list, nested UserInformation, Achieve, Up and UserImg
 * objects, and the strings bdyx, coins and icons, all public fields with accessors. writeToParcel
 * writes the list, then each nested Parcelable, then the three strings. The Parcel constructor
 * reads them back in that same order. The save methods write the three strings to PrefStore
 * without changing the fields.
 */
package netease.ssapp.frame.personalcenter.user.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.util2.PrefStore;

import java.util.ArrayList;
import java.util.List;

import netease.ssapp.frame.personalcenter.friend.model.bean.UserInformation;
import netease.ssapp.frame.personalcenter.group.model.bean.Group;

public class UserProfile implements Parcelable {
	public List<Group> groupList;
	public UserInformation information;
	public Achieve achieve;
	public Up up;
	public UserImg userImg;

	public String bdyx;
	public String coins;
	public String icons;
	
	/**
	 * getGroup/setGroup and getGroupList/setGroupList both work on the same groupList field.
	 */
	public List<Group> getGroup() {
        return groupList;
    }
	
	public Up getUp() {
		return up;
	}
	public UserInformation getInformation() {
        return information;
    }
	public Achieve getAchieve() {
		return achieve;
	}
	public UserImg getUserImg() {
		return userImg;
	}



	public String getBdyx() {
		return bdyx;
	}

	public String getCoins() {
		return coins;
	}

	public String getIcons() {
		return icons;
	}


	public void saveBdyx(String bdyx){
		// Concatenation turns a null bdyx into the stored text "null"; saveCoins and saveIcons
		// behave the same way.
		PrefStore.putString("bdyx", bdyx + "");
	}
	public void saveCoins(String coins){
		PrefStore.putString("coins", coins + "");
	}
	public void saveIcons(String icons){
		PrefStore.putString("icons", icons + "");
	}


	public void setAchieve(Achieve achieve) {
		this.achieve = achieve;
	}
	public void setBdyx(String bdyx) {
		this.bdyx = bdyx;
	}
	public void setCoins(String coins) {
		this.coins = coins;
	}
	public void setGroup(List<Group> group) {
        this.groupList = group;
    }
	public List<Group> getGroupList() {
		return groupList;
	}
	public void setGroupList(List<Group> groupList) {
		this.groupList = groupList;
	}
	public void setIcons(String icons) {
		this.icons = icons;
	}
	/**
	 * @param information the information to set
	 */
	public void setInformation(UserInformation information) {
		this.information = information;
		
	}

	public void setUp(Up up) {
		this.up = up;
	}

	public void setUserImg(UserImg userImg) {
		this.userImg = userImg;
	}




	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeList writes each element according to its runtime type, so Group elements must be a
		// type Parcel can write.
		dest.writeList(groupList);
		// writeParcelable records a null as null, so a missing nested object reads back as null in
		// the constructor.
		dest.writeParcelable(information,flags);
		dest.writeParcelable(achieve,flags);
		dest.writeParcelable(up,flags);
		dest.writeParcelable(userImg,flags);
		dest.writeString(bdyx);
		dest.writeString(coins);
		dest.writeString(icons);
	}
	public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
		@Override
		public UserProfile createFromParcel(Parcel in) {
			return new UserProfile(in);
		}

		@Override
		public UserProfile[] newArray(int size) {
			return new UserProfile[size];
		}
	};

	public UserProfile(Parcel in) {
		// readList appends into an existing list, so a fresh ArrayList is created first; groupList
		// is therefore non-null after unparceling.
		groupList = new ArrayList<Group>();
		in.readList(groupList, Group.class.getClassLoader());
		// Each class loader lets the Parcel locate the nested type's CREATOR; these reads mirror
		// the writes in writeToParcel, one for one.
		information  = in.readParcelable(UserInformation .class.getClassLoader());
		achieve = in.readParcelable(Achieve. class.getClassLoader());
		up = in.readParcelable(Up .class.getClassLoader());
		userImg = in.readParcelable(UserImg.class.getClassLoader());
		bdyx = in.readString();
		coins = in.readString();
		icons = in.readString();

	}

	public UserProfile(){}
}
