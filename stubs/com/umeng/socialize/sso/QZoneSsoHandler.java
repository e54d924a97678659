// Stand-in for Umeng social share (not available): the QZone handler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

	public static final int REQUEST_CODE = 5659;

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
	}

	@Override
	public int getRequestCode() {
		return REQUEST_CODE;
	}
}
