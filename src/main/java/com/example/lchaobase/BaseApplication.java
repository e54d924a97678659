/*
 * Base Application that, on creation, stores the package's version name in a static field and then
 * calls the subclass hooks initEnv and fillTabs, in that order, so tab setup can use whatever
 * initEnv prepared. fillTabs fills three parallel lists (tab activity classes, normal image ids,
 * pressed image ids) that the getters hand out, where index i of each list describes the same tab.
 */
package com.example.lchaobase;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用基类：子类通过fillTabs填充tab页面和图片，通过initEnv初始化环境
 */
public abstract class BaseApplication extends Application {
	public static int screenWidth;
	public static int screenHeight;
	public static float screenDensity;
	public static int screenDensityDpi;
	public static String mVersionName;

	protected List<Class<?>> mTabActivitys = new ArrayList<Class<?>>();
	protected List<Integer> mTabNormalImages = new ArrayList<Integer>();
	protected List<Integer> mTabPressImages = new ArrayList<Integer>();
	protected String mAppName;
	protected String mDownloadPath;
	protected int mNetWorkState;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// If the package lookup fails, only the stack trace is printed and mVersionName keeps
			// its previous value; initEnv and fillTabs still run.
			mVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		initEnv();
		fillTabs();
	}

	// 添加所有的tab
	public abstract void fillTabs();

	// 退出程序
	public abstract void exitApp(Context context);

	// 初始化环境
	public abstract void initEnv();

	public List<Class<?>> getTabActivitys() {
		return mTabActivitys;
	}

	public List<Integer> getTabNormalImages() {
		return mTabNormalImages;
	}

	public List<Integer> getTabPressImages() {
		return mTabPressImages;
	}

	// tab下方移动的图片
	public Integer getTabMoveImage() {
		return R.drawable.tab_bg;
	}
}
