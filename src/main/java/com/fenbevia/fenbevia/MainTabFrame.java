/*
 * Hosts a bottom tab bar and a left slide-out drawer menu around a container that shows one
 * embedded child activity at a time. onCreate builds the drawer, sizes the sliding highlight
 * image, wires the drawer items and then calls initTab, which makes one tab per class the
 * application lists. Tab clicks and drawer item 2 share one sequence: set the title, swap the
 * child activity, reset all tab images, highlight the chosen one, and slide the highlight from
 * startLeft to the new offset. The tab classes and images are read by index from the application,
 * and titles is indexed the same way.
 */
package com.fenbevia.fenbevia;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lchaobase.BaseApplication;
import com.example.lchaobase.utils.MoveBg;
import com.example.lchaobase.utils.PreferencesUtils;
import com.umeng.analytics.MobclickAgent;
import com.fenbevia.fenbevia.homepage.RecycleAty;
import com.fenbevia.fenbevia.settings.MyInfoActivity;
import com.fenbevia.fenbevia.settings.MyScoreActivity;
import com.fenbevia.fenbevia.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * tab主框架
 * 菜单侧滑功能
 *
 */
public class MainTabFrame extends ActivityGroup {
	private ImageView userHead;
	private TextView userName, versionName;
	private DrawerLayout mDrawerLayout;
	private TextView title;//显示标题
	private ListView menuList;

	/**
	 * True for 2500 ms after the first Back press; a second Back inside that window finishes the
	 * activity.
	 */
	private boolean is2CallBack = false;
	
	/**
	 * Stays null until initTab runs, so setContainerView must not be called before then.
	 */
	private LocalActivityManager localActivityManager = null;// 管理Activity
	private LinearLayout mainTab = null;// 放置tabs的容器
	private LinearLayout mainTabContainer = null; // 放置子Activity的容器
	private Intent mainTabIntent = null;
	/**
	 * Indexed by tab position, so it needs at least as many entries as the application has tab
	 * activities, or titles[tabIndex] throws.
	 */
	private String[] titles = new String[] { "首页", "环保资讯", "历史订单"};
	/**
	 * Filled in initTab in the same order as the application's tab lists, so index j is tab j.
	 */
	private List<ImageView> tabImageViews = null;
	private ImageView tabMoveImage;
	/**
	 * Left pixel offset of the highlight after the last move, passed as the start of the next
	 * move.
	 */
	private int startLeft = 0;
	/**
	 * Set in initTab from the application's tab list and used by both click listeners to reset
	 * every tab image.
	 */
	int tabSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_frame);
	
		//版本号和应用名
		versionName = (TextView) findViewById(R.id.main_tab_tv_versionName);
		// The version name plus a fixed suffix.
		versionName.setText(MyApplication.mVersionName + "    @app.example");

		//用户名和头像
		userHead = (ImageView) findViewById(R.id.main_tab_iv_userHead);
		userName = (TextView) findViewById(R.id.main_tab_tv_userName);
		// Shows the stored name and phone on two lines; either one becomes an empty string when it
		// has not been saved.
		userName.setText(PreferencesUtils.getStringPreference(this, "UserInfo", "name", "") + "\n" + PreferencesUtils.getStringPreference(this, "UserInfo", "phone", ""));

		//侧滑
		mDrawerLayout = (DrawerLayout) findViewById(R.id.main_tab_drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,Gravity.START);
		title = (TextView) findViewById(R.id.main_tab_title);
		menuList = (ListView) findViewById(R.id.main_tab_menu_lv);
		// The "img" and "text" keys of each map from getData are bound to the item's image view
		// and text view in that order.
		SimpleAdapter listAdapter = new SimpleAdapter(this, getData(), R.layout.main_tab_menu_lv_item,
				new String[]{"img", "text"}, new int[]{R.id.main_tab_menu_lv_imageview, R.id.main_tab_menu_lv_textview});
		menuList.setAdapter(listAdapter);

		
		// Must run before the width below, because it fills BaseApplication.screenWidth.
		getScreenProperties();
		mainTab = (LinearLayout) findViewById(R.id.main_tab);
		tabMoveImage = (ImageView) findViewById(R.id.main_tab_image_move);
		
		//重新定义移动图片的宽度，以屏幕宽度和tab的个数而定
		RelativeLayout.LayoutParams lpp = (RelativeLayout.LayoutParams) tabMoveImage.getLayoutParams();
		
		//注意 屏幕宽度和底部tab栏的关系
		lpp.width = BaseApplication.screenWidth/
				((BaseApplication)getApplication()).getTabActivitys().size();
		// The width is the screen width split evenly between the tabs, for example 1080 / 3 = 360
		// px, so it matches one weight-1 tab; an empty tab list would make this integer division
		// throw.
		tabMoveImage.setLayoutParams(lpp);
		
		//设置移动图片的背景
		if(((BaseApplication)getApplication()).getTabMoveImage()!=null){
			// Keeps the layout's own background when the application gives no highlight image.
			tabMoveImage.setBackgroundResource(
					((BaseApplication)getApplication()).getTabMoveImage());
		}
		
		mainTabContainer = (LinearLayout) findViewById(R.id.main_tab_container);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the order of the entries built by getData.
				switch (position){
					case 0:
					{
						Intent in = new Intent(MainTabFrame.this, RecycleAty.class);
						startActivity(in);
						break;
					}
					case 1:
					{
						Intent in = new Intent(MainTabFrame.this, MyScoreActivity.class);
						startActivity(in);
						break;
					}
					case 2:
						// Runs the same steps as a click on tab 2, then closes the drawer. tabSize
						// and tabImageViews are set by initTab, which finishes before any item can
						// be clicked.
						title.setText(titles[2]);
						
						setContainerView("tab2", 
								((BaseApplication)getApplication()).getTabActivitys().get(2));
						
						//跳转选中图片设置
						for (int j = 0; j < tabSize; j++) {
							tabImageViews.get(j).setBackgroundResource(
									((BaseApplication)getApplication()).getTabNormalImages().get(j));
						}
						tabImageViews.get(2).setBackgroundResource(
								((BaseApplication)getApplication()).getTabPressImages().get(2));
						
						// Slides the highlight from its last offset to two widths, for example 0
						// to 720 with a 360 px image, then stores 720 as the new start.
						MoveBg.moveFrontBg(tabMoveImage, startLeft, tabMoveImage.getWidth() * 2, 0, 0);
						startLeft = tabMoveImage.getWidth() * 2;
						mDrawerLayout.closeDrawer(Gravity.START);
						break;
					case 3:
					{
						Intent in = new Intent(MainTabFrame.this, SettingsActivity.class);
						startActivity(in);
						break;
					}
				}
			}
		});
		
		initTab();
	}

	/**
	 * Builds the tab bar from scratch: one ImageView per tab activity, each holding its index as
	 * its tag, then marks tab 0 as pressed and shows its activity.
	 */
	private void initTab() {
		// Clears the container first, so a repeat call does not add a second set of tabs.
		mainTab.removeAllViews();
		tabImageViews = new ArrayList<ImageView>();
			
		//每个的属性
		LinearLayout.LayoutParams tabLp = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		
		//根据页面个数创建tab
		tabSize = ((BaseApplication)getApplication()).getTabActivitys().size();
		for (int i = 0; i < tabSize; i++) {
			ImageView tabImageView = new ImageView(this);
			// The index is boxed to an Integer here, and the listener casts it back. This avoids
			// capturing the loop variable.
			tabImageView.setTag(i);
			tabImageView.setLayoutParams(tabLp);
			tabImageView.setBackgroundResource(
					((BaseApplication)getApplication()).getTabNormalImages().get(i));
			tabImageView.setOnClickListener(new View.OnClickListener() {

				
				@Override
				public void onClick(View v) {
					// Any index above the titles array's last entry would throw here.
					int tabIndex = (Integer) v.getTag();
					title.setText(titles[tabIndex]);
					
					setContainerView("tab" + tabIndex, ((BaseApplication)getApplication()).getTabActivitys()
							.get(tabIndex));
					
					//设置tab图片
					for (int j = 0; j < tabSize; j++) {
						tabImageViews.get(j).setBackgroundResource(
								((BaseApplication)getApplication()).getTabNormalImages().get(j));
					}
					tabImageViews.get(tabIndex).setBackgroundResource(
							((BaseApplication)getApplication()).getTabPressImages().get(tabIndex));
					
					// The move target is the image width times the index. With a 360 px image and
					// tab 1 it goes to 360, and startLeft keeps that value for the next move.
					MoveBg.moveFrontBg(tabMoveImage, startLeft, tabMoveImage.getWidth() * tabIndex, 0, 0);
					startLeft = tabMoveImage.getWidth() * tabIndex;
				}
			});
			tabImageViews.add(tabImageView);
			mainTab.addView(tabImageView);
		}
		
		//首页选中状态
		tabImageViews.get(0).setBackgroundResource(
				((BaseApplication)getApplication()).getTabPressImages().get(0));
				
		// Assigned before the first setContainerView call below, which needs it.
		localActivityManager = getLocalActivityManager();
		//启动首页
		setContainerView("tab0", ((BaseApplication)getApplication()).getTabActivitys().get(0));	
	}


	/**
	 * 切换子Activity
	 */
	public void setContainerView(String id, Class<?> activity) {
		// Clears the container, then adds the window decor view of the child activity that
		// LocalActivityManager starts under the given id.
		mainTabContainer.removeAllViews();
		mainTabIntent = new Intent(this, activity);
		View view = localActivityManager.startActivity(id, mainTabIntent).getDecorView();
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mainTabContainer.addView(localActivityManager.startActivity(id, mainTabIntent).getDecorView());
	}

	/**
	 * Key-up events for Menu and Back are reported as handled. Menu opens the options menu of the
	 * current child activity.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) {// 菜单键
			// Throws if no child activity has been started yet.
			localActivityManager.getCurrentActivity().openOptionsMenu();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键，已在onKeyDown中处理
				
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * Back is always consumed here and never passed to the superclass. The first press shows a
	 * toast and arms is2CallBack, and a second press before the reset runs finishes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 两次返回退出程序
			if (!is2CallBack) {
				is2CallBack = true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				// The Handler is created on the UI thread, so the reset runs there 2500 ms later.
				Handler delayExit = new Handler();
				delayExit.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						is2CallBack = false;
					}
				}, 2500L);
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	/**
	 * 获取屏幕的参数
	 */
	public void getScreenProperties() {
		// Copies the default display's width, height, density and densityDpi into
		// BaseApplication's static fields, which other code reads.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		BaseApplication.screenWidth = metric.widthPixels; // 屏幕宽度（像素）

		BaseApplication.screenHeight = metric.heightPixels; // 屏幕高度（像素）

		BaseApplication.screenDensity = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）

		BaseApplication.screenDensityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）
		
		Log.d("MainTabFrame", "width: " + BaseApplication.screenWidth + " height: " + BaseApplication.screenHeight
				+ " density: " + BaseApplication.screenDensity + " densityDpi: " + BaseApplication.screenDensityDpi);
	}
	
	/**
	 * 进入侧滑菜单
	 */
	public void goMenu(View v) {
		// With no stored phone the login screen opens instead of the drawer. Otherwise the drawer
		// toggles open or closed.
		if(TextUtils.isEmpty(PreferencesUtils.getStringPreference(this, "UserInfo", "phone", ""))) {
			Intent in = new Intent(this, LoginActivity.class);
			startActivity(in);
		} else {
			if (mDrawerLayout.isDrawerOpen(Gravity.START))
				mDrawerLayout.closeDrawer(Gravity.START);
			else
				mDrawerLayout.openDrawer(Gravity.START);
		}
	}
	
	/**
	 * 个人资料
	 */
	public void myInfoClick(View v) {
		Intent in = new Intent(this, MyInfoActivity.class);
		startActivity(in);
	}
	
	private List<Map<String, Object>> getData() {
		// Builds the four drawer entries. Their order sets the positions the menu click switch
		// handles, 0 to 3.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("text", "召回废品");
		map.put("img", R.drawable.main_tab_drawer_recover);
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("text", "积分查看");
		map.put("img", R.drawable.main_tab_drawer_scroe);
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("text", "历史订单");
		map.put("img", R.drawable.main_tab_drawer_order);
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("text", "设置");
		map.put("img", R.drawable.main_tab_drawer_set);
		list.add(map);
		return list;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reports session resume and pause to the Umeng analytics agent.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
