// Stand-in for Umeng social share (not available): the WeChat handler (friends, or the circle
// when setToCircle(true)).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	public static final int REQUEST_CODE = 5662;
	public static final int REQUEST_CODE_CIRCLE = 5663;
	private boolean toCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	@Override
	public int getRequestCode() {
		return toCircle ? REQUEST_CODE_CIRCLE : REQUEST_CODE;
	}
}
