/*
 * Robolectric tests of the main frame, which hosts the three tab activities inside a side drawer.
 * They cover what it shows after login, switching tabs, the menu button and drawer rows, and
 * quitting by pressing back twice. The drawer's slide and the tab marker's animation do not finish
 * by idling the looper alone. Helpers therefore step them by hand before checking where they
 * ended.
 */
package com.fenbevia.fenbevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;

import com.fenbevia.fenbevia.homepage.RecycleAty;
import com.fenbevia.fenbevia.homepage.TabHomeAty;
import com.fenbevia.fenbevia.info.TabInfoAty;
import com.fenbevia.fenbevia.order.TabOrderAty;
import com.fenbevia.fenbevia.settings.MyInfoActivity;
import com.fenbevia.fenbevia.settings.MyScoreActivity;
import com.fenbevia.fenbevia.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class MainTabFrameTest extends JobTestBase {
	/**
	 * Drawable ids of each tab's normal and pressed backgrounds, indexed by tab position.
	 */
	private static final int[] NORMAL = { R.drawable.index_up, R.drawable.environmental_up, R.drawable.order_up };
	private static final int[] PRESSED = { R.drawable.index_down, R.drawable.environmental_down, R.drawable.order_down };

	/** Checks the title, the child activity, the tab images and where the marker slid to. */
	private static void assertTab(MainTabFrame frame, int index, String title, Class<?> child) {
		assertEquals(title, text(frame, R.id.main_tab_title));
		assertEquals(child, frame.getLocalActivityManager().getCurrentActivity().getClass());
		ViewGroup tabs = (ViewGroup) frame.findViewById(R.id.main_tab);
		for (int i = 0; i < 3; i++) {
			// Only the selected index may show its pressed drawable; every other tab must show its
			// normal one.
			int shown = shadowOf(tabs.getChildAt(i).getBackground()).getCreatedFromResId();
			assertEquals(i == index ? PRESSED[i] : NORMAL[i], shown);
		}
		View marker = frame.findViewById(R.id.main_tab_image_move);
		// The animation is initialized with dummy sizes and sampled twice, the second time 1000 ms
		// later, so the matrix holds the end offset. For index 2 the marker must have moved two of
		// its own widths along x, within half a pixel.
		Animation slide = marker.getAnimation();
		slide.initialize(1, 1, 1, 1);
		Transformation t = new Transformation();
		slide.getTransformation(SystemClock.uptimeMillis(), t);
		slide.getTransformation(SystemClock.uptimeMillis() + 1000, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		assertEquals(marker.getWidth() * index, m[Matrix.MTRANS_X], 0.5f);
	}

	private static boolean drawerOpenAfterSliding(MainTabFrame frame) {
		DrawerLayout drawer = (DrawerLayout) frame.findViewById(R.id.main_tab_drawer_layout);
		// Fifty 20 ms steps give the drawer one second of simulated time; computeScroll after each
		// step advances its settling scroll.
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			drawer.computeScroll();
		}
		return drawer.isDrawerOpen(Gravity.START);
	}

	private void tapRow(MainTabFrame frame, String text) {
		ListView rows = (ListView) frame.findViewById(R.id.main_tab_menu_lv);
		View row = findByText(rows, text);
		// The row is clicked at its real list position, so the test does not depend on the order
		// of the rows.
		int position = rows.getPositionForView(row);
		rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
		settle();
	}

	private String nextStarted(MainTabFrame frame) {
		return shadowOf(frame).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void frameAfterLogInShowsUserVersionAndHomeTab() {
		MainTabFrame frame = logIn(SEED_PHONE);
		assertEquals("张三\n" + SEED_PHONE, text(frame, R.id.main_tab_tv_userName));
		assertEquals("1.0    @app.example", text(frame, R.id.main_tab_tv_versionName));
		assertTrue(new File(MyApplication.mSdcardDataDir).isDirectory());
		assertTrue(MyApplication.mSdcardDataDir.startsWith(Environment.getExternalStorageDirectory().getPath()));
		assertEquals("首页", text(frame, R.id.main_tab_title));
		assertEquals(TabHomeAty.class, frame.getLocalActivityManager().getCurrentActivity().getClass());
		tap(frame, "菜单");
		assertTrue(drawerOpenAfterSliding(frame));
		((View) findByText(frame.getWindow().getDecorView(), "张三\n" + SEED_PHONE).getParent()).performClick();
		assertEquals(MyInfoActivity.class.getName(), nextStarted(frame));
	}

	@Test
	public void tabsSwapChildTitleImagesAndMarker() {
		MainTabFrame frame = logIn("13900000110");
		ViewGroup tabs = (ViewGroup) frame.findViewById(R.id.main_tab);
		tabs.getChildAt(1).performClick();
		settle();
		assertTab(frame, 1, "环保资讯", TabInfoAty.class);
		tabs.getChildAt(2).performClick();
		settle();
		assertTab(frame, 2, "历史订单", TabOrderAty.class);
	}

	@Test
	public void menuAsksForLoginWithoutPhoneElseTogglesDrawer() {
		MainTabFrame frame = start(MainTabFrame.class, new Intent(RuntimeEnvironment.getApplication(), MainTabFrame.class));
		tap(frame, "菜单");
		assertEquals(LoginActivity.class.getName(), nextStarted(frame));
		assertFalse(drawerOpenAfterSliding(frame));

		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit().putString("phone", "13900000111").commit();
		tap(frame, "菜单");
		assertTrue(drawerOpenAfterSliding(frame));
		assertNull(shadowOf(frame).getNextStartedActivity());
		tap(frame, "菜单");
		assertFalse(drawerOpenAfterSliding(frame));
	}

	@Test
	public void drawerRowsOpenRecycleScoreOrdersAndSettings() {
		MainTabFrame frame = logIn("13900000112");
		tapRow(frame, "召回废品");
		assertEquals(RecycleAty.class.getName(), nextStarted(frame));
		tapRow(frame, "积分查看");
		assertEquals(MyScoreActivity.class.getName(), nextStarted(frame));
		tapRow(frame, "设置");
		assertEquals(SettingsActivity.class.getName(), nextStarted(frame));
		tap(frame, "菜单");
		assertTrue(drawerOpenAfterSliding(frame));
		// Unlike the other rows, this one starts no screen: it switches the frame to tab 2 and
		// closes the drawer.
		tapRow(frame, "历史订单");
		assertTab(frame, 2, "历史订单", TabOrderAty.class);
		assertFalse(drawerOpenAfterSliding(frame));
	}

	@Test
	public void backWarnsOnceAndClosesOnSecondWithin2500ms() {
		MainTabFrame frame = logIn("13900000113");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		frame.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// The first press at time 0 only warns. The second press at 2600 ms is outside the 2500 ms
		// window, so it warns again. The third press at 4600 ms is 2000 ms after that and finishes
		// the frame.
		ShadowLooper.idleMainLooper(2600, TimeUnit.MILLISECONDS);
		frame.dispatchKeyEvent(back);
		assertFalse(frame.isFinishing());
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		frame.dispatchKeyEvent(back);
		assertTrue(frame.isFinishing());
		// other keys (volume) are left to the system
		assertFalse(frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}
}
