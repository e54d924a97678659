package com.fenbevia.fenbevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

/**
 * What the job tests share: the app's background work (AsyncTask, as FinalHttp runs it) on an
 * executor the test drains, finding and tapping views by their text, and logging in from the
 * launcher as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	/** The seed user of the backend replacement (stubs/halo/seed.json). */
	protected static final String SEED_PHONE = "13800000000";

	private final PausedExecutorService background = new PausedExecutorService();

	@Before
	public void pauseBackground() {
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	/** Runs the steps while the backend is down (a failed answer), then starts it afresh from its seed. */
	protected static void withBackendDown(Runnable steps) throws Exception {
		Object backend = System.getProperties().get("backend");
		backend.getClass().getMethod("stop").invoke(backend);
		try {
			steps.run();
		} finally {
			System.getProperties().put("backend", backend.getClass().getMethod("start", int.class)
					.invoke(null, Integer.getInteger("backend.port")));
		}
	}

	/** Runs queued background work and main-thread work until both are done. */
	protected void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity that {@code from} started last, created and resumed. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** The visible view showing exactly this text (depth first), or null. */
	protected static View findByText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findByText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the view showing this text, as a user does, then lets the app work. */
	protected void tap(Activity activity, String text) {
		View view = findByText(activity.getWindow().getDecorView(), text);
		assertNotNull("no view shows " + text, view);
		view.performClick();
		settle();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Posts a form straight to the backend (a test's own setup or check); its answer must say 200. */
	protected static JSONObject post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
		assertEquals(200, answer.getInt("status"));
		return answer;
	}

	/** A finger drag over the list from y0 to y1, slow at the end so it stops without a fling. */
	protected void drag(View v, int y0, int y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= 50; i++) {
			t += 20;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 50, 0));
		}
		t += 500;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y1, 0));
		t += 500;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y1, 0));
		settle();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		settle();
	}

	/** Logs in from the manifest's launcher activity: get a code for the phone, type it, start. */
	protected MainTabFrame logIn(String phone) {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		Activity login = start(LoginActivity.class, launch);
		type(login, R.id.login_et_phone, phone);
		login.findViewById(R.id.login_bt_getCode).performClick();
		// 停掉真的 30 秒倒计时：它的线程会在之后的测试里往主线程发消息
		((Timer) ReflectionHelpers.getField(login, "mTimer")).cancel();
		settle();
		String code = RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).getString("password", "");
		type(login, R.id.login_et_code, code);
		tap(login, "开始");
		return next(login, MainTabFrame.class);
	}
}
