// Stand-in for Umeng social share (not available): the SMS handler.
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {

	public static final int REQUEST_CODE = 5660;

	@Override
	public int getRequestCode() {
		return REQUEST_CODE;
	}
}
