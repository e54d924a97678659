// Stand-in for Baidu location (not available): one location result, filled by LocationClient.
package com.baidu.location;

import java.util.List;

/**
 * Baidu's BDLocation has public setters such as setLatitude, but this stub has none, so only code
 * in com.baidu.location can fill its fields.
 */
public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	String time;
	int locType = TypeCriteriaException;
	double latitude = Double.MIN_VALUE; // 4.9E-324，与百度无定位结果时相同
	double longitude = Double.MIN_VALUE;
	float radius;
	float speed;
	int satelliteNumber;
	double altitude;
	float direction;
	String addrStr;
	int operators;
	String locationDescribe;
	List<Poi> poiList;

	public String getTime() { return time; }
	public int getLocType() { return locType; }
	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public float getRadius() { return radius; }
	public float getSpeed() { return speed; }
	public int getSatelliteNumber() { return satelliteNumber; }
	public double getAltitude() { return altitude; }
	public float getDirection() { return direction; }
	public String getAddrStr() { return addrStr; }
	public int getOperators() { return operators; }
	public String getLocationDescribe() { return locationDescribe; }
	public List<Poi> getPoiList() { return poiList; }
}
