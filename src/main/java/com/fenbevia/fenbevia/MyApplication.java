/*
 * Configures the application object. It fills the tab lists that MainTabFrame reads by index,
 * prepares cache paths at start-up, and holds weak references to registered activities so exit can
 * finish them. mDomain is the base address that every API URL is built on.
 */
package com.fenbevia.fenbevia;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.example.lchaobase.BaseApplication;
import com.example.lchaobase.utils.NetworkUtils;
import com.fenbevia.fenbevia.homepage.TabHomeAty;
import com.fenbevia.fenbevia.info.TabInfoAty;
import com.fenbevia.fenbevia.order.TabOrderAty;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class MyApplication extends BaseApplication {
	public static String mSdcardDataDir;
	public static String mSdcardImageDir;
	// 服务器域名，可由系统属性fenbevia.domain指定
	public static String mDomain = System.getProperty("fenbevia.domain", "http://203.0.113.10/");
	/**
	 * Weak references let finished activities be collected. Entries are never removed, and cleared
	 * ones are skipped in exit.
	 */
	private List<WeakReference<Activity>> activityList = new LinkedList<WeakReference<Activity>>();

	// 通过重写此方法添加所有的tab
	@Override
	public void fillTabs() {
		// The three lists are parallel, so index i in each describes the same tab. Keep their
		// lengths and order equal.
		mTabActivitys.add(TabHomeAty.class);
		mTabActivitys.add(TabInfoAty.class);
		mTabActivitys.add(TabOrderAty.class);
		
		mTabNormalImages.add(R.drawable.index_up);
		mTabNormalImages.add(R.drawable.environmental_up);
		mTabNormalImages.add(R.drawable.order_up);
		
		mTabPressImages.add(R.drawable.index_down);
		mTabPressImages.add(R.drawable.environmental_down);
		mTabPressImages.add(R.drawable.order_down);
	}

	// 退出程序
	@Override
	public void exitApp(Context context) {
		
	}

	/**
	 * 初始化环境
	 */
	@Override
	public void initEnv() {
		mAppName = "fenbevia.fenbevia";

		// When external storage is not mounted, only the image directory is set, under the
		// internal cache dir. mSdcardDataDir and mDownloadPath stay unset.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/" + mAppName + "/dataCache/");
			if (!file.exists()) {
				// mSdcardDataDir stays unset if the directory cannot be created.
				if (file.mkdirs())
					mSdcardDataDir = file.getAbsolutePath();
			} else {
				mSdcardDataDir = file.getAbsolutePath();
			}
			// Only the image path is built here; the directory itself is not created.
			mSdcardImageDir = Environment.getExternalStorageDirectory()
					.getPath() + "/" + mAppName + "/imageCache/";
			mDownloadPath = "/" + mAppName + "/download";
		} else {
			mSdcardImageDir = getCacheDir().getAbsolutePath() + "/" + mAppName
					+ "/imageCache/";
		}
		mNetWorkState = NetworkUtils.getNetworkState(this);
	}

	// 存储activity（弱引用，已结束的activity可被回收）
	public void addActivity(Activity activity) {
		activityList.add(new WeakReference<Activity>(activity));
	}

	// 遍历所有的activity结束
	public void exit() {
		// Finishes every registered activity that is still reachable, then ends the process with
		// System.exit(0).
		for (WeakReference<Activity> ref : activityList) {
			Activity activity = ref.get();
			if (activity != null)
				activity.finish();
		}
		System.exit(0);
	}
}
