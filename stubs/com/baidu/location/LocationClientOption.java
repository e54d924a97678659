// Stand-in for Baidu location (not available): the request options. The stand-in client always
// gives the last known position with its address, so the options have no effect.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int span) {
	}

	public void setIsNeedAddress(boolean b) {
	}

	public void setOpenGps(boolean b) {
	}

	public void setLocationNotify(boolean b) {
	}

	public void setIsNeedLocationDescribe(boolean b) {
	}

	public void setIsNeedLocationPoiList(boolean b) {
	}

	public void setIgnoreKillProcess(boolean b) {
	}

	public void SetIgnoreCacheException(boolean b) {
	}

	public void setEnableSimulateGps(boolean b) {
	}
}
