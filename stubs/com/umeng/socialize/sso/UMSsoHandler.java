// Stand-in for Umeng social share (not available): base of the platform handlers; each one is
// registered with the shared config under its own request code.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

	public abstract int getRequestCode();

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	/** 没有真正的登录服务，这里不做处理 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
