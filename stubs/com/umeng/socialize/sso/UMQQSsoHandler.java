// Stand-in for Umeng social share (not available): the QQ handler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

	public static final int REQUEST_CODE = 5658;
	private String targetUrl;

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}

	public void setTargetUrl(String url) {
		this.targetUrl = url;
	}

	@Override
	public int getRequestCode() {
		return REQUEST_CODE;
	}
}
