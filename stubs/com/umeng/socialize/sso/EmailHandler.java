// Stand-in for Umeng social share (not available): the email handler.
package com.umeng.socialize.sso;

public class EmailHandler extends UMSsoHandler {

	public static final int REQUEST_CODE = 5661;

	@Override
	public int getRequestCode() {
		return REQUEST_CODE;
	}
}
