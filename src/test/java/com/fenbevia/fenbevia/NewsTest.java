/*
 * Robolectric tests of the home tab, the news tab and the news detail screen against the backend,
 * whose news list is served in pages of ten. Lists are counted without pull-to-refresh header and
 * footer rows, rows are clicked through the list's own item click, and paging is triggered by
 * dragging with JobTestBase.drag. The ConfigCache file is checked after a first load and also by
 * writing it before a screen starts.
 */
package com.fenbevia.fenbevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.lchaobase.utils.StringUtils;
import com.fenbevia.fenbevia.cache.ConfigCache;
import com.fenbevia.fenbevia.homepage.BalanceAty;
import com.fenbevia.fenbevia.homepage.PriceAty;
import com.fenbevia.fenbevia.homepage.RecycleAty;
import com.fenbevia.fenbevia.homepage.TabHomeAty;
import com.fenbevia.fenbevia.info.InfoDetailAty;
import com.fenbevia.fenbevia.info.TabInfoAty;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Home tab, news tab and news detail against the backend replacement (12 news: 2 pages). */
public class NewsTest extends JobTestBase {

	@Test
	public void homeTabFromLogIn() {
		MainTabFrame frame = logIn("13900000200");
		Activity home = frame.getLocalActivityManager().getActivity("tab0");
		// The banner has four pages and advances one every 4500 ms. After one period it shows page
		// 1, and after three more it has wrapped back to page 0.
		assertEquals(10, rows(home, R.id.tab_home_pull_refresh_list));
		ViewPager banner = (ViewPager) home.findViewById(R.id.tab_home_view_pager);
		assertEquals(4, banner.getAdapter().getCount());
		ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS);
		assertEquals(1, banner.getCurrentItem());
		ShadowLooper.idleMainLooper(3 * 4500, TimeUnit.MILLISECONDS);
		assertEquals(0, banner.getCurrentItem());

		String[] shortcuts = { "上门回收", "回收价格", "我的余额" };
		Class<?>[] opened = { RecycleAty.class, PriceAty.class, BalanceAty.class };
		for (int i = 0; i < 3; i++) {
			tap(home, shortcuts[i]);
			assertEquals(opened[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// Tapping a row passes the news id and release date to the detail screen as extras.
		tapRow(home, R.id.tab_home_pull_refresh_list, "废纸回收的意义");
		Intent in = shadowOf(home).getNextStartedActivity();
		assertEquals(InfoDetailAty.class.getName(), in.getComponent().getClassName());
		assertEquals("2", in.getStringExtra("newsId"));
		assertEquals("2016-05-19", in.getStringExtra("releaseDate"));
	}

	@Test
	public void newsTabAndDetailFromLogIn() {
		MainTabFrame frame = logIn("13900000201");
		((ViewGroup) frame.findViewById(R.id.main_tab)).getChildAt(1).performClick();
		settle();
		Activity news = frame.getLocalActivityManager().getCurrentActivity();
		assertTrue(news instanceof TabInfoAty);
		View root = news.getWindow().getDecorView();
		assertNotNull(findByText(root, "生活垃圾分为可回收物、有害垃圾、厨余垃圾和其他垃圾四类。"));
		assertNotNull(findByText(root, "2016-05-20"));

		tapRow(news, R.id.tab_info_pull_refresh_list, "垃圾分类从我做起");
		InfoDetailAty detail = next(news, InfoDetailAty.class);
		assertEquals("垃圾分类从我做起", text(detail, R.id.info_detail_tv_title));
		assertEquals("生活垃圾分为可回收物、有害垃圾、厨余垃圾和其他垃圾四类。", text(detail, R.id.info_detail_tv_content));
		assertEquals("环保资讯  2016-05-20", text(detail, R.id.info_detail_tv_date));
		ImageView image = (ImageView) detail.findViewById(R.id.info_detail_image);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertTrue(image.getDrawable() instanceof BitmapDrawable);

		tap(detail, "分享");
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[微信, 微信朋友圈, QQ, QQ空间, 邮件, 短信]", Arrays.toString(shadowOf(share).getItems()));
		assertNotNull(findByText(share.getWindow().getDecorView(), "友盟社会化组件（SDK）让移动应用快速整合社交分享功能，http://www.umeng.com/social"));
		shadowOf(detail).callOnActivityResult(1, Activity.RESULT_OK, null); // no handler took code 1
	}

	@Test
	public void homeListPagesToPageCountReloadsOnPullAndCaches() {
		listRules(TabHomeAty.class, R.id.tab_home_pull_refresh_list);
		assertNull(ShadowDialog.getLatestDialog()); // the update stand-in shows nothing
	}

	@Test
	public void newsListPagesToPageCountReloadsOnPullAndCaches() {
		listRules(TabInfoAty.class, R.id.tab_info_pull_refresh_list);
	}

	@Test
	public void cachedPageOfFewerThanTenRowsDoesNotPage() {
		// Page 2 is fetched synchronously and written into the cache file that page 1 uses, so
		// both list screens start from a cached page of two rows. With fewer than ten rows, a drag
		// to the end must load nothing more.
		AjaxParams page2 = new AjaxParams();
		page2.put("pageNum", "2");
		ConfigCache.setUrlCache((String) new FinalHttp().postSync(MyApplicationApi.NEWS_LIST, page2), MyApplicationApi.NEWS_LIST);
		for (Activity a : new Activity[] { start(TabHomeAty.class, null), start(TabInfoAty.class, null) }) {
			int id = a instanceof TabHomeAty ? R.id.tab_home_pull_refresh_list : R.id.tab_info_pull_refresh_list;
			assertEquals(2, rows(a, id));
			assertNotNull(findByText(a.getWindow().getDecorView(), "节约用水小窍门"));
			drag(a.findViewById(id), 100, -1500);
			assertEquals(2, rows(a, id));
		}
	}

	@Test
	public void detailHidesMissingImageAndReportsUnknownNews() {
		// News 2 has no image, so the image view is gone. The unknown id 99 shows the server error
		// toast and leaves the title empty.
		InfoDetailAty detail = start(InfoDetailAty.class, detailIntent("2"));
		assertEquals("废纸回收的意义", text(detail, R.id.info_detail_tv_title));
		assertEquals(View.GONE, detail.findViewById(R.id.info_detail_image).getVisibility());

		detail = start(InfoDetailAty.class, detailIntent("99"));
		assertEquals("服务器异常", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(detail, R.id.info_detail_tv_title));
	}

	@Test
	public void failedAnswersAreReported() throws Exception {
		// With the backend stopped, the home list stays empty with its failure toast, and the
		// detail screen shows its own failure toast.
		withBackendDown(new Runnable() {
			public void run() {
				Activity home = start(TabHomeAty.class, null);
				assertEquals("获取数据失败.", ShadowToast.getTextOfLatestToast());
				assertEquals(0, rows(home, R.id.tab_home_pull_refresh_list));
				start(InfoDetailAty.class, detailIntent("1"));
				assertEquals("数据加载失败", ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** First start: page 1 fetched and cached; the end of the list brings page 2, then no more; a pull reloads page 1; the next start shows the cache. */
	private void listRules(Class<? extends Activity> type, int id) {
		Activity a = start(type, null);
		assertEquals(10, rows(a, id));
		File cache = new File(MyApplication.mSdcardDataDir + "/" + StringUtils.replaceUrlWithPlus(MyApplicationApi.NEWS_LIST));
		assertTrue(cache.isFile());
		// Dragging from y 100 to -1500 reaches the list's end and loads page 2, giving twelve
		// rows. The second drag finds no further page: the count stays twelve and no failure toast
		// appears.
		drag(a.findViewById(id), 100, -1500);
		assertEquals(12, rows(a, id));
		drag(a.findViewById(id), 100, -1500);
		assertEquals(12, rows(a, id));
		assertFalse("获取数据失败.".equals(ShadowToast.getTextOfLatestToast()));
		drag(a.findViewById(id), 0, 1500); // back to the top, then pull
		// Pulling 400 down from the top reloads page 1 alone, so the count drops from twelve back
		// to ten.
		drag(a.findViewById(id), 0, 400);
		assertEquals(10, rows(a, id));

		// The activity is built without settle, so the ten rows can only come from the cache file
		// written above.
		Activity again = Robolectric.buildActivity(type).setup().get();
		assertEquals(10, rows(again, id)); // before any answer could arrive
	}

	private Intent detailIntent(String newsId) {
		return new Intent(RuntimeEnvironment.getApplication(), InfoDetailAty.class).putExtra("newsId", newsId)
				.putExtra("releaseDate", "2016-05-19");
	}

	/**
	 * Subtracts the pull-to-refresh list's header and footer views from its count, so an empty
	 * list gives 0.
	 */
	private static int rows(Activity a, int id) {
		ListView lv = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private void tapRow(Activity a, int id, String title) {
		ListView lv = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		View v = findByText(lv, title);
		// The matched text view sits inside a row, so parents are climbed up to the list's direct
		// child, whose position the item click needs.
		while (v.getParent() != lv) {
			v = (View) v.getParent();
		}
		lv.performItemClick(v, lv.getPositionForView(v), 0);
		settle();
	}
}
