/*
 * A Serializable bean for one group. Counts are kept as strings exactly as given, and coordinates
 * as doubles. The full constructor lists its fields in a different order from their declaration,
 * so callers must follow the parameter list.
 */
package netease.ssapp.frame.personalcenter.group.model.bean;

import java.io.Serializable;

/**
 * 群组
 */
public class Group implements Serializable {
	private String gid;
	private String name;
	/**
	 * Member count and maximum are strings, so they must be parsed before being compared as
	 * numbers.
	 */
	private String num;
	private String maxnum;
	private String owner;
	private String uid;
	private String intro;
	private String location;
	private String tag;
	/**
	 * Both coordinates stay 0.0 unless they are set.
	 */
	private double latitude;
	private double longitude;

	/**
	 * Empty constructor for code that fills the fields through setters.
	 */
	public Group() {
	}

	/**
	 * Order is id, name, count, intro, longitude, latitude, location, owner, uid, maximum.
	 * Longitude comes before latitude, and tag is not set here.
	 */
	public Group(String gid, String name, String num, String intro, double longitude, double latitude,
			String location, String owner, String uid, String maxnum) {
		this.gid = gid;
		this.name = name;
		this.num = num;
		this.intro = intro;
		this.longitude = longitude;
		this.latitude = latitude;
		this.location = location;
		this.owner = owner;
		this.uid = uid;
		this.maxnum = maxnum;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getMaxnum() {
		return maxnum;
	}

	public void setMaxnum(String maxnum) {
		this.maxnum = maxnum;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
