// Stand-in for the Baidu location SDK's location result. locType 61 = a fix, 62 = no fix.
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61, TypeCriteriaException = 62;
	private final double latitude, longitude;
	private final String addrStr, city;
	private final int locType;

	/**
	 * Every value is fixed by this constructor, whereas the Baidu SDK's BDLocation has a
	 * no-argument constructor and is filled through setters.
	 */
	public BDLocation(double latitude, double longitude, String addrStr, String city, int locType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
		this.city = city;
		this.locType = locType;
	}

	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public String getAddrStr() { return addrStr; }
	public String getCity() { return city; }
	public int getLocType() { return locType; }
}
