package com.fenbevia.fenbevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class LoginTest extends JobTestBase {

	@Test
	public void logInFromLauncherOpensMainFrame() {
		MainTabFrame frame = logIn("13900000001");
		assertEquals("首页", ((TextView) frame.findViewById(R.id.main_tab_title)).getText().toString());
		assertEquals("yes", RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).getString("isLogin", ""));
	}
}
