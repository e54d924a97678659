// Stand-in for Baidu location (not available): receives location results.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
