/*
 * Tests the recycle price list. Opened from the home tab, it shows ten rows, adds two more when
 * dragged to its end, and moves on to RecycleAty. A first start writes a cache file; a second
 * start shows that file's contents until a pull down reloads from the server. rows reads each item
 * through the adapter wrapped behind the pull-to-refresh header, building a row view for each
 * position.
 */
package com.fenbevia.fenbevia.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lchaobase.utils.StringUtils;
import com.fenbevia.fenbevia.JobTestBase;
import com.fenbevia.fenbevia.MainTabFrame;
import com.fenbevia.fenbevia.MyApplication;
import com.fenbevia.fenbevia.MyApplicationApi;
import com.fenbevia.fenbevia.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PriceAtyTest extends JobTestBase {

	@Test
	public void pricesFromHomeAndOnToRecycle() {
		MainTabFrame frame = logIn("13900000402");
		Activity home = frame.getLocalActivityManager().getActivity("tab0");
		tap(home, "回收价格");
		PriceAty p = next(home, PriceAty.class);
		List<String> rows = rows(p);
		// The first page holds 10 rows; the drag below brings page 2 with the other two.
		assertEquals(10, rows.size());
		assertEquals("旧衣物 0.50 元/公斤", rows.get(4));
		drag(p.findViewById(R.id.price_pull_refresh_list), 100, -1500); // the end of the list brings page 2
		rows = rows(p);
		assertEquals(12, rows.size());
		assertEquals("旧冰箱 50.00 元/台", rows.get(11));
		tap(p, "上门回收");
		assertEquals(RecycleAty.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cachedPricesShowUntilAPullReloads() throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), PriceAty.class);
		start(PriceAty.class, in);
		// The cache file is named from the price URL through replaceUrlWithPlus, under the app's
		// sdcard data dir; the first start must have written it.
		File cache = new File(MyApplication.mSdcardDataDir + "/" + StringUtils.replaceUrlWithPlus(MyApplicationApi.RECYCLE_PRICE));
		assertTrue(cache.isFile());
		FileOutputStream out = new FileOutputStream(cache);
		// Overwritten with a one-row list, so the second start shows whether the screen reads the
		// cache before the server.
		out.write("{'pageBean':{'pageCount':1,'recordList':[{'name':'旧书','price':'1.00','value':'元/公斤'}]}}".getBytes("UTF-8"));
		out.close();

		PriceAty p = start(PriceAty.class, in);
		assertEquals("[旧书 1.00 元/公斤]", rows(p).toString());
		// A downward drag pulls to refresh, replacing the cached row with the server's first page.
		drag(p.findViewById(R.id.price_pull_refresh_list), 0, 400);
		assertEquals(10, rows(p).size());
		assertEquals("废纸 0.80 元/公斤", rows(p).get(0));
	}

	/** The rows the price list shows, as "name price value". */
	private static List<String> rows(PriceAty p) {
		ListView list = ((PullToRefreshListView) p.findViewById(R.id.price_pull_refresh_list)).getRefreshableView();
		// The list carries a header, so its adapter is a HeaderViewListAdapter; counting the
		// wrapped adapter leaves the header out.
		BaseAdapter adapter = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row, independent of what is on
			// screen.
			View row = adapter.getView(i, null, list);
			rows.add(text(row, R.id.price_lv_name) + " " + text(row, R.id.price_lv_price) + " " + text(row, R.id.price_lv_value));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
