// Stand-in for Umeng social share (not available; no share service here): openShare shows a
// plain dialog with the share text and the configured platforms; choosing one only closes it.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {

	private String shareContent;
	private UMImage shareMedia;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void setShareContent(String content) {
		this.shareContent = content;
	}

	public void setShareMedia(UMImage media) {
		this.shareMedia = media;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		SHARE_MEDIA[] platforms = getConfig().getPlatforms();
		String[] labels = new String[platforms.length];
		for (int i = 0; i < platforms.length; i++) {
			labels[i] = platforms[i].toString();
		}
		TextView text = new TextView(activity);
		text.setText(shareContent);
		text.setPadding(40, 20, 40, 20);
		new AlertDialog.Builder(activity).setTitle("分享").setView(text)
				.setItems(labels, null).setNegativeButton("取消", null).show();
	}
}
