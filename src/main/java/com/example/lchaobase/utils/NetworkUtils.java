/*
 * Maps the active network to one of three codes: NONE when there is no connectivity service, no
 * active network or it is not connected, WIFI for Wi-Fi, and MOBILE for every other connected
 * type.
 */
package com.example.lchaobase.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态：0 无网络，1 WIFI，2 移动网络
 */
public class NetworkUtils {
	public static final int NONE = 0, WIFI = 1, MOBILE = 2;

	public static int getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
	}
}
