// Stand-in for Umeng update (not available; no update service here): update() always answers the
// listener, on the main thread, with status 1 ("no update") and a null response.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static UmengUpdateListener listener;
	private static boolean autoPopup = true;
	private static boolean onlyWifi = true;

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void setUpdateAutoPopup(boolean b) {
		autoPopup = b;
	}

	public static void setUpdateOnlyWifi(boolean b) {
		onlyWifi = b;
	}

	public static void update(Context context) {
		final UmengUpdateListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onUpdateReturned(1, null);
			}
		});
	}

	/** 没有更新信息时什么也不做 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
