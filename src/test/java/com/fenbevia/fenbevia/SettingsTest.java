/*
 * Checks the settings screen reached from the side menu: the version text, the update and info
 * rows, the about and feedback screens, refusal of empty feedback, and the logout dialog.
 * openSettings logs in and clicks the fourth menu entry. The tests drive rows with tap and type
 * and catch started screens with next.
 */
package com.fenbevia.fenbevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbevia.fenbevia.settings.AboutUsActivity;
import com.fenbevia.fenbevia.settings.FeedbackActivity;
import com.fenbevia.fenbevia.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings (job 11): the rows, feedback, about us and logout. */
public class SettingsTest extends JobTestBase {

	private SettingsActivity openSettings(String phone) {
		MainTabFrame frame = logIn(phone);
		((ListView) frame.findViewById(R.id.main_tab_menu_lv)).performItemClick(null, 3, 3);
		return next(frame, SettingsActivity.class);
	}

	@Test
	public void settingsRowsCheckUpdateAndOpenFeedbackAndAbout() {
		SettingsActivity settings = openSettings("13900000520");
		assertEquals("1.0    @app.example",
				((TextView) settings.findViewById(R.id.tab_settings_versionName)).getText().toString());
		tap(settings, "检查更新");
		assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
		tap(settings, "特别申明");
		tap(settings, "帮助中心");
		// The two info rows start nothing, so the queue is empty and the next() calls below see
		// only the screens they expect.
		assertNull(shadowOf(settings).getNextStartedActivity());
		tap(settings, "关于我们");
		next(settings, AboutUsActivity.class);
		tap(settings, "意见反馈");
		FeedbackActivity feedback = next(settings, FeedbackActivity.class);
		type(feedback, R.id.settings_feedback_editText, "师傅很准时");
		tap(feedback, "提交");
		assertEquals("反馈成功，谢谢", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void emptyFeedbackIsRefused() {
		logIn("13900000521");
		// Started directly, without settings, since only the empty-submit refusal is under test.
		FeedbackActivity feedback = start(FeedbackActivity.class, new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
		tap(feedback, "提交");
		assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void logoutConfirmedReturnsToLoginScreen() {
		SettingsActivity settings = openSettings("13900000522");
		settings.findViewById(R.id.tab_settings_UIButton_logout).performClick();
		settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出？", shadowOf(dialog).getMessage().toString());
		// The negative button is the one that confirms logout here, as the asserts after it show.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		// Logout sets the flag to "no" rather than removing it.
		assertEquals("no", RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).getString("isLogin", ""));
		LoginActivity login = next(settings, LoginActivity.class);
		// Masking checks only that CLEAR_TOP is set, whatever other flags the intent carries.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertNull(shadowOf(login).getNextStartedActivity());
		// The login screen must stay open and start nothing further on its own.
		assertFalse(login.isFinishing());
	}
}
