/*
 * Covers the orders tab and the order detail screen against the backend. Tabs are switched by
 * clicking children of the main_tab bar: index 2 opens orders, index 0 leaves them. The orders tab
 * is the frame's current local activity. Rows are counted through the adapter wrapped behind the
 * pull-to-refresh header, and row views start at child 1 because child 0 is that header. addOrder
 * creates orders for the logged-in user through the backend, MODIFY_ORDER_STATUS moves them
 * between statuses, and detail starts OrderDetailAty directly with an orderId extra.
 */
package com.fenbevia.fenbevia.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenbevia.fenbevia.JobTestBase;
import com.fenbevia.fenbevia.MainTabFrame;
import com.fenbevia.fenbevia.MyApplicationApi;
import com.fenbevia.fenbevia.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class OrderTest extends JobTestBase {

	@Test
	public void ordersTabListsOrdersAndOpensDetail() {
		// SEED_PHONE's account comes with three orders.
		TabOrderAty tab = ordersTab(logIn(SEED_PHONE));
		ListView lv = list(tab);
		assertEquals(3, rows(lv));
		// 新的在前：订单3（状态0）、订单2（状态2，未评）、订单1（状态3，5星）
		assertRow(lv.getChildAt(1), "等待交易", R.drawable.tab_order_item_cancelbtn, 0);
		// A status-2 order that is not yet rated shows the comment image in place of a rating bar.
		assertRow(lv.getChildAt(2), "等待交易", R.drawable.tab_order_item_comment, 0);
		// An image of 0 tells assertRow to expect the rating bar with this grade instead.
		assertRow(lv.getChildAt(3), "交易成功", 0, 5);
		assertEquals("2016-05-02 09:00:00", text(lv.getChildAt(3), R.id.tab_order_lv_tv_time));
		assertEquals("纸 塑料瓶 易拉罐 ", text(lv.getChildAt(3), R.id.tab_order_lv_tv_kinds));

		// The position counts the header, so 3 is the third order, the oldest, with id 1.
		lv.performItemClick(lv.getChildAt(3), 3, 0);
		// peek leaves the intent queued so next() below can still take it.
		Intent in = shadowOf(tab).peekNextStartedActivity();
		assertEquals("1", in.getStringExtra("orderId"));
		OrderDetailAty detail = next(tab, OrderDetailAty.class);
		assertEquals("北京市海淀区中关村大街1号", text(detail, R.id.order_detail_tv_address));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.order_detail_layout_master).getVisibility());
		assertEquals("李师傅", text(detail, R.id.order_detail_tv_mastername));
		assertTrue(text(detail, R.id.order_detail_tv_orderNum).endsWith("单"));
		// 三行回收详情，总额 4.00 + 1.00 + 1.20
		assertEquals("易拉罐 12个", text(detail, R.id.order_detail_layout_recover_details3_text1));
		// Only three detail rows exist, so the fourth stays hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.order_detail_layout_recover_details4).getVisibility());
		// The sum is shown with two decimals followed by 元.
		assertEquals("6.20元", text(detail, R.id.order_detail_layout_recover_details5_text));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.order_detail_layout_grade).getVisibility());
		// A rated order shows the graded layout with its stored stars.
		assertEquals(5f, ((RatingBar) detail.findViewById(R.id.order_detail_ratingbar_bottom_grade)).getRating(), 0);

		tap(detail, "打电话");
		// The call intent carries a tel: URI with the collector's phone number.
		assertEquals("tel:13900000003", shadowOf(detail).getNextStartedActivity().getData().toString());
	}

	@Test
	public void detailViewsByStatusAndImagePreview() throws Exception {
		// 状态2未评：回收师卡片和评分输入，无回收详情；两张图，预览两页两个点
		OrderDetailAty d = detail("2");
		assertEquals(View.VISIBLE, d.findViewById(R.id.order_detail_layout_master).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.order_detail_layout_recover_details).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.order_detail_layout_nograde).getVisibility());
		GridView grid = (GridView) d.findViewById(R.id.order_detail_gridView);
		// Position 1 opens the preview on the second image; the dot layout has one dot per image.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		settle();
		Dialog preview = ShadowDialog.getLatestDialog();
		assertTrue(preview.isShowing());
		ViewPager pager = (ViewPager) preview.findViewById(R.id.recycle_preview_dialog_contentPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals(2, ((LinearLayout) preview.findViewById(R.id.recycle_preview_dialog_dotLayout)).getChildCount());

		// 状态0：等待遮罩和取消按钮
		d = detail("3");
		assertEquals("订单已提交，等待回收", text(d, R.id.order_detail_layout_master_mask));
		assertEquals(View.VISIBLE, d.findViewById(R.id.order_detail_bt_cancel).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.order_detail_layout_master).getVisibility());

		// 状态1：关闭遮罩，无取消按钮
		logIn("13900000300");
		String closed = addOrder();
		// A new order is closed by setting status 1 on the backend, then opened in detail.
		post(MyApplicationApi.MODIFY_ORDER_STATUS, "id=" + closed + "&orderStatus=1");
		d = detail(closed);
		assertEquals("交易关闭", text(d, R.id.order_detail_layout_master_mask));
		assertEquals(View.GONE, d.findViewById(R.id.order_detail_bt_cancel).getVisibility());
	}

	@Test
	public void emptyListThenCancelFromRow() throws Exception {
		MainTabFrame frame = logIn("13900000301");
		TabOrderAty tab = ordersTab(frame);
		// A user with no orders gets this toast and the list's empty view.
		assertEquals("暂无订单", ShadowToast.getTextOfLatestToast());
		ListView lv = list(tab);
		assertEquals(0, rows(lv));
		ImageView empty = (ImageView) lv.getEmptyView();
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(R.drawable.order_lv_null, shadowOf(empty.getDrawable()).getCreatedFromResId());

		addOrder();
		leaveAndReturn(frame); // 每次回到订单页都重新加载
		assertEquals(1, rows(lv));
		// On a waiting order the row image asks to cancel; the negative button confirms.
		lv.getChildAt(1).findViewById(R.id.tab_order_lv_image).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认取消", ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals("交易关闭", text(lv.getChildAt(1), R.id.tab_order_lv_tv_status));
		// Once closed, the row hides its cancel image.
		assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.tab_order_lv_image).getVisibility());

		addOrder();
		// The drag targets the pull-to-refresh widget, the list's grandparent.
		drag((View) lv.getParent().getParent(), 20, 360); // 下拉刷新
		assertEquals(2, rows(lv));

		// 回到订单页的刷新在取消对话框打开后才到，新订单排到最前：取消的仍是点的那一单
		((LinearLayout) frame.findViewById(R.id.main_tab)).getChildAt(0).performClick();
		settle();
		addOrder();
		((LinearLayout) frame.findViewById(R.id.main_tab)).getChildAt(2).performClick();
		// Clicked right after switching back and before settle, so the reload arrives while the
		// cancel dialog is open.
		lv.getChildAt(1).findViewById(R.id.tab_order_lv_image).performClick();
		settle();
		assertEquals(3, rows(lv));
		// Confirming must cancel the order that was clicked, not the one now at that row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		JSONArray orders = post(MyApplicationApi.VIEW_ORDER_LIST, "phone=13900000301").getJSONObject("pageBean")
				.getJSONArray("recordList");
		assertEquals(0, orders.getJSONObject(0).getInt("status")); // 新订单
		assertEquals(1, orders.getJSONObject(1).getInt("status")); // 点的那一单
	}

	@Test
	public void reviewComplaintAndCancelInDetail() throws Exception {
		logIn("13900000302");
		String taken = addOrder();
		post(MyApplicationApi.MODIFY_ORDER_STATUS, "id=" + taken + "&orderStatus=2");
		OrderDetailAty d = detail(taken);
		assertEquals("王师傅", text(d, R.id.order_detail_tv_mastername));
		((RatingBar) d.findViewById(R.id.order_detail_ratingbar_bottom_nograde)).setRating(4);
		tap(d, "评价");
		assertEquals("订单评论成功", ShadowToast.getTextOfLatestToast());
		// 评价记在这一单的回收员（王师傅，id 4）名下
		List<JSONObject> reviews = ReflectionHelpers.getField(System.getProperties().get("backend"), "reviews");
		assertEquals("4", reviews.get(reviews.size() - 1).get("recoverId"));
		// A new detail screen for the same order shows the graded bar with the submitted 4.
		assertEquals(4f, ((RatingBar) detail(taken).findViewById(R.id.order_detail_ratingbar_bottom_grade)).getRating(), 0);

		// 投诉：空内容留在对话框，有内容才提交
		tap(d, "投诉");
		AlertDialog complain = ShadowAlertDialog.getLatestAlertDialog();
		complain.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals("请填写投诉内容", ShadowToast.getTextOfLatestToast());
		// Still attached means the dialog stayed open on empty input.
		assertTrue(complain.getWindow().getDecorView().isAttachedToWindow());
		((TextView) complain.findViewById(R.id.order_detail_dialog_et)).setText("师傅迟到了");
		complain.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals("投诉成功，谢谢", ShadowToast.getTextOfLatestToast());
		// Detached once submitted, so the dialog was dismissed.
		assertFalse(complain.getWindow().getDecorView().isAttachedToWindow());

		String waiting = addOrder();
		d = detail(waiting);
		tap(d, "取消订单");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
		// Cancelling in detail finishes the screen; a new detail for that order shows the closed
		// mask.
		assertTrue(d.isFinishing());
		assertEquals("交易关闭", text(detail(waiting), R.id.order_detail_layout_master_mask));
	}

	@Test
	public void pagesByTenAndResumeReloadsFirstPage() throws Exception {
		MainTabFrame frame = logIn("13900000303");
		// Twelve orders fill one page of 10, with 2 left for page 2.
		for (int i = 0; i < 12; i++) {
			addOrder();
		}
		TabOrderAty tab = ordersTab(frame);
		ListView lv = list(tab);
		assertEquals(10, rows(lv));
		// Up to eight drags, stopping as soon as the row count leaves 10.
		for (int i = 0; i < 8 && rows(lv) == 10; i++) { // 手指上滑到底，加载第2页
			drag((View) lv.getParent().getParent(), 300, 50);
		}
		assertEquals(12, rows(lv));

		leaveAndReturn(frame);
		// Coming back to the tab reloads only page 1, so the count falls back to 10.
		assertEquals(10, rows(lv));
	}

	private TabOrderAty ordersTab(MainTabFrame frame) {
		((LinearLayout) frame.findViewById(R.id.main_tab)).getChildAt(2).performClick();
		settle();
		// The orders tab runs as a child activity of the frame's local activity manager.
		return (TabOrderAty) frame.getLocalActivityManager().getCurrentActivity();
	}

	private void leaveAndReturn(MainTabFrame frame) {
		((LinearLayout) frame.findViewById(R.id.main_tab)).getChildAt(0).performClick();
		settle();
		ordersTab(frame);
	}

	private static ListView list(Activity tab) {
		return ((PullToRefreshListView) tab.findViewById(R.id.tab_order_pull_refresh_list)).getRefreshableView();
	}

	private static int rows(ListView lv) {
		// The wrapped adapter's count leaves out the pull-to-refresh header.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	private static void assertRow(View row, String status, int image, int grade) {
		assertEquals(status, text(row, R.id.tab_order_lv_tv_status));
		ImageView iv = (ImageView) row.findViewById(R.id.tab_order_lv_image);
		RatingBar rb = (RatingBar) row.findViewById(R.id.tab_order_lv_ratingbar);
		if (image != 0) {
			assertEquals(View.VISIBLE, iv.getVisibility());
			assertEquals(image, shadowOf(iv.getDrawable()).getCreatedFromResId());
			// Checked as not VISIBLE rather than GONE, so INVISIBLE passes too.
			assertTrue(rb.getVisibility() != View.VISIBLE);
		} else {
			assertEquals(View.GONE, iv.getVisibility());
			assertEquals(View.VISIBLE, rb.getVisibility());
			assertEquals(grade, rb.getRating(), 0);
		}
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private OrderDetailAty detail(String orderId) {
		return start(OrderDetailAty.class, new Intent(RuntimeEnvironment.getApplication(), OrderDetailAty.class)
				.putExtra("orderId", orderId));
	}

	/** 为已登录的用户下一单（后端的 addOrder），返回订单 id */
	private static String addOrder() throws Exception {
		String id = RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).getString("id", "");
		// Fixed type, limit date and address; in the form body + encodes a space. Returns the id
		// the backend assigns.
		return post(MyApplicationApi.ADD_ORDER,
				"id=" + id + "&type=paper&limitDate=2016-06-01+09:00:00&cycleAddr=road+1").getString("orderId");
	}

}
