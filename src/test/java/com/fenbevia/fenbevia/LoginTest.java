/*
 * Robolectric tests of the login screen: refusing bad phones, storing the user and running the
 * code button's 30 second countdown, refusing wrong codes, and forwarding an already logged-in
 * user. The real countdown Timer is cancelled as soon as it starts. Its TimerTask, read by
 * reflection, is then run by hand, so each tick can be checked after idling the main looper.
 * Results are read back from the UserInfo SharedPreferences file.
 */
package com.fenbevia.fenbevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;
import java.util.TimerTask;

public class LoginTest extends JobTestBase {

	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0);

	private LoginActivity launch() {
		return start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
	}

	/** Taps "获取验证码" and stops the real countdown timer at once; the test then ticks it itself. */
	private TimerTask getCode(LoginActivity login, String phone) {
		type(login, R.id.login_et_phone, phone);
		login.findViewById(R.id.login_bt_getCode).performClick();
		// When the phone is refused, no timer exists and the task read below is null, which the
		// refusal checks rely on.
		Timer timer = ReflectionHelpers.getField(login, "mTimer");
		if (timer != null) {
			timer.cancel();
		}
		settle();
		return ReflectionHelpers.getField(login, "task");
	}

	@Test
	public void logInFromLauncherOpensMainFrame() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		MainTabFrame frame = logIn("13900000101");
		assertEquals("首页", ((TextView) frame.findViewById(R.id.main_tab_title)).getText().toString());
		assertEquals("yes", prefs.getString("isLogin", ""));
	}

	@Test
	public void getCodeRefusesBadPhonesElseStoresUserAndCountsDown() {
		LoginActivity login = launch();
		EditText phone = (EditText) login.findViewById(R.id.login_et_phone);
		Button button = (Button) login.findViewById(R.id.login_bt_getCode);
		assertNull(getCode(login, ""));
		assertEquals("手机号不能为空", phone.getError().toString());
		assertNull(getCode(login, "23900000102"));
		assertEquals("手机号不合法", phone.getError().toString());
		assertTrue(button.isEnabled());
		assertFalse(prefs.contains("phone"));

		TimerTask tick = getCode(login, "13900000102");
		assertNull(phone.getError());
		assertEquals("验证码已发手机", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000102", prefs.getString("phone", ""));
		assertTrue(prefs.getString("password", "").matches("\\d{6}"));
		assertTrue(prefs.contains("id") && prefs.contains("name") && prefs.contains("address"));
		assertFalse(button.isEnabled());
		for (int s = 29; s >= 1; s--) {
			tick.run();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(s + "s后再试", button.getText().toString());
		}
		tick.run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("获取验证码", button.getText().toString());
		assertTrue(button.isEnabled());
	}

	@Test
	public void startRefusesEmptyCodeOtherPhoneAndWrongCode() {
		LoginActivity login = launch();
		EditText phone = (EditText) login.findViewById(R.id.login_et_phone);
		EditText code = (EditText) login.findViewById(R.id.login_et_code);
		getCode(login, "13900000103");
		String password = prefs.getString("password", "");

		tap(login, "开始");
		assertEquals("验证码不能为空", code.getError().toString());
		type(login, R.id.login_et_phone, "13900000104");
		type(login, R.id.login_et_code, password);
		tap(login, "开始");
		assertEquals("手机号与验证码不符", phone.getError().toString());
		type(login, R.id.login_et_phone, "13900000103");
		type(login, R.id.login_et_code, "1");
		tap(login, "开始");
		assertEquals("验证码有误", code.getError().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(prefs.contains("isLogin"));
	}

	@Test
	public void loggedInUserIsForwardedToMainFrame() {
		prefs.edit().putString("isLogin", "yes").putString("phone", "13900000105").commit();
		Activity login = launch();
		Intent forward = shadowOf(login).getNextStartedActivity();
		assertEquals(MainTabFrame.class.getName(), forward.getComponent().getClassName());
		shadowOf(login).receiveResult(forward, Activity.RESULT_CANCELED, null);
		assertTrue(login.isFinishing());
	}
}
