/*
 * Robolectric tests that drive the balance, transfer and score screens as a user does, through the
 * JobTestBase helpers: log a seeded user in, tap views by their visible text, then check texts,
 * toasts, dialogs and started intents. A transfer goes from TransBalanceAty through an account
 * dialog to TransOKAty. Each test uses its own phone number, so server-side balances do not mix
 * between tests.
 */
package com.fenbevia.fenbevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Html;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbevia.fenbevia.homepage.BalanceAty;
import com.fenbevia.fenbevia.homepage.TransBalanceAty;
import com.fenbevia.fenbevia.homepage.TransOKAty;
import com.fenbevia.fenbevia.settings.MyScoreActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Balance, transfer out and score (jobs 8 and 9). */
public class BalanceTest extends JobTestBase {
	/** A user of the seed with 50.0 on his balance, kept for this test class. */
	private static final String RICH_PHONE = "13900000500";

	/**
	 * The home tab's activity is looked up as tab0 in the frame's local activity manager, and its
	 * 我的余额 shortcut is tapped.
	 */
	private BalanceAty openBalance(String phone) {
		MainTabFrame frame = logIn(phone);
		Activity home = frame.getLocalActivityManager().getActivity("tab0");
		tap(home, "我的余额");
		return next(home, BalanceAty.class);
	}

	/** Types the account into the open dialog and confirms ("确认" is the negative button). */
	private void confirmAccount(String account) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.trans_balance_dialog_et)).setText(account);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
	}

	@Test
	public void transferFromHomeShortcutEndsOnResultScreen() {
		BalanceAty balance = openBalance(RICH_PHONE);
		assertEquals("50.0元", text(balance, R.id.balance_tv_balance));
		tap(balance, "转出");
		TransBalanceAty trans = next(balance, TransBalanceAty.class);
		assertEquals("50.0元", text(trans, R.id.trans_balance_tv));
		type(trans, R.id.trans_balance_et, "20");
		tap(trans, "确认转出");
		confirmAccount("rich@example.com");
		TransOKAty ok = next(trans, TransOKAty.class);
		assertEquals("20元", text(ok, R.id.trans_ok_tv_money));
		assertTrue(text(ok, R.id.trans_ok_tv_time).matches("预计明日\\d\\d:\\d\\d前到账"));
		tap(ok, "返回");
		Intent back = shadowOf(ok).getNextStartedActivity();
		assertEquals(MainTabFrame.class.getName(), back.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 服务器上的余额已减少
		assertEquals("30.0元", text(start(BalanceAty.class, new Intent(RuntimeEnvironment.getApplication(), BalanceAty.class)), R.id.balance_tv_balance));
	}

	/**
	 * A zero balance is refused locally with one toast. With the backend stopped the balance never
	 * loads, and a different toast refuses the transfer. Neither case starts a screen.
	 */
	@Test
	public void emptyOrUnloadedBalanceIsNotTransferred() throws Exception {
		BalanceAty balance = openBalance("13900000501");
		assertEquals("0.0元", text(balance, R.id.balance_tv_balance));
		tap(balance, "转出");
		assertEquals("账户余额不足", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(balance).getNextStartedActivity());
		withBackendDown(new Runnable() {
			public void run() {
				BalanceAty unloaded = start(BalanceAty.class, new Intent(RuntimeEnvironment.getApplication(), BalanceAty.class));
				tap(unloaded, "转出");
				assertEquals("数据加载失败", ShadowToast.getTextOfLatestToast());
				assertNull(shadowOf(unloaded).getNextStartedActivity());
			}
		});
	}

	@Test
	public void amountAndAccountAreCheckedAndServerReasonShown() {
		logIn("13900000502");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), TransBalanceAty.class).putExtra("balance", "0.0");
		TransBalanceAty trans = start(TransBalanceAty.class, in);
		// Empty text, zero and a lone dot all count as no amount, each showing the same toast and
		// opening no account dialog. The dialog shadow is reset first, so an earlier dialog cannot
		// pass the assertNull.
		for (String amount : new String[] { "", "0", "." }) {
			ShadowAlertDialog.reset();
			type(trans, R.id.trans_balance_et, amount);
			tap(trans, "确认转出");
			assertEquals("请填写转出金额", ShadowToast.getTextOfLatestToast());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
		type(trans, R.id.trans_balance_et, "0.5");
		tap(trans, "确认转出");
		// An empty account is rejected after the dialog. With an account given, the server refuses
		// 0.5 against a 0.0 balance and its reason becomes the toast.
		confirmAccount("");
		assertEquals("请填写支付宝账号", ShadowToast.getTextOfLatestToast());
		tap(trans, "确认转出");
		confirmAccount("poor@example.com");
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(trans).getNextStartedActivity());
	}

	@Test
	public void scoreFromSideMenuGreetsWithOrdersAndTotal() {
		MainTabFrame frame = logIn(SEED_PHONE);
		ListView menu = (ListView) frame.findViewById(R.id.main_tab_menu_lv);
		// Position 1 of the side menu opens the score screen. The greeting is compared with
		// Html-rendered text, so the bold tags drop out.
		menu.performItemClick(null, 1, 1);
		MyScoreActivity score = next(frame, MyScoreActivity.class);
		assertEquals(Html.fromHtml("欢迎回来张三用户，到目前为止您已经共有分类回收废品3次记录，获得 <b>6.20</b> 积分，被誉为三星").toString(),
				text(score, R.id.my_score_tv));
	}
}
