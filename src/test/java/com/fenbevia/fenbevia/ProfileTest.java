/*
 * Drives the profile screens through Robolectric, each test logging in with its own phone number
 * so their users do not share data on the backend. openMyInfo opens MyInfoActivity from the
 * side-menu header. openChange clicks a row and builds the change screen from the intent
 * MyInfoActivity started for a result. returnTo sends that screen's result code and intent back to
 * MyInfoActivity. Tests then check the row text, the "UserInfo" preferences and, after a fresh
 * logIn, that the server kept the value.
 */
package com.fenbevia.fenbevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.fenbevia.fenbevia.settings.ChangeAddressActivity;
import com.fenbevia.fenbevia.settings.ChangeGenderActivity;
import com.fenbevia.fenbevia.settings.ChangeNameActivity;
import com.fenbevia.fenbevia.settings.ChangePhoneActivity;
import com.fenbevia.fenbevia.settings.MyInfoActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile (job 10): MyInfoActivity and the four change screens. */
public class ProfileTest extends JobTestBase {

	/**
	 * The preferences file the app keeps the logged-in user in; mode 0 is MODE_PRIVATE.
	 */
	private static SharedPreferences user() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0);
	}

	/** Logs in and taps the head of the side menu. */
	private MyInfoActivity openMyInfo(String phone) {
		// The header is clicked through the parent of the user-name view, and next(...) then
		// expects MyInfoActivity to be what the frame started.
		MainTabFrame frame = logIn(phone);
		((View) frame.findViewById(R.id.main_tab_tv_userName).getParent()).performClick();
		return next(frame, MyInfoActivity.class);
	}

	/** Taps the row holding this view and opens the change screen it asks for. */
	private <T extends Activity> T openChange(MyInfoActivity info, int rowTextId, Class<T> type) {
		((View) info.findViewById(rowTextId).getParent()).performClick();
		// Taking the request removes it from the shadow's queue, so each openChange call consumes
		// exactly one started-for-result intent.
		Intent request = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), request.getComponent().getClassName());
		// Building from the same intent lets the change screen read any extras MyInfoActivity put
		// on it.
		return Robolectric.buildActivity(type, request).setup().get();
	}

	/** Hands the finished change screen's result back to MyInfoActivity. */
	private void returnTo(MyInfoActivity info, Activity change) {
		// Only a screen that called finish() has a result to hand back; a screen still open means
		// the tap did nothing.
		assertTrue(change.isFinishing());
		// receiveResult looks up the request code recorded for the request intent, so
		// change.getIntent() must be the intent taken in openChange.
		shadowOf(info).receiveResult(change.getIntent(), shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
		// Settled here so callers assert on the screen after onActivityResult has updated it.
		settle();
	}

	@Test
	public void myInfoFromSideMenuChangesName() {
		MyInfoActivity info = openMyInfo("13900000510");
		assertEquals("13900000510", text(info, R.id.my_info_tv_phone));
		// A new account has no name yet, so the row shows the placeholder 未设置.
		assertEquals("未设置", text(info, R.id.my_info_tv_name));
		ChangeNameActivity name = openChange(info, R.id.my_info_tv_name, ChangeNameActivity.class);
		type(name, R.id.change_name_et_name, "李四");
		tap(name, "确定");
		// The toast is checked while the change screen is still the latest source, before
		// returnTo.
		assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast());
		returnTo(info, name);
		assertEquals("李四", text(info, R.id.my_info_tv_name));
		assertEquals("李四", user().getString("name", ""));
		// 服务器也改了：重新登录取回的用户资料
		logIn("13900000510");
		// logIn overwrites the stored name with the server's copy, so this only passes if the
		// change reached the server.
		assertEquals("李四", user().getString("name", ""));
	}

	@Test
	public void headImageFromGalleryOrCameraIsUploaded() throws Exception {
		// One small bitmap serves twice: compressed to PNG as the gallery file's content, and as
		// the camera's "data" extra.
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Registering the stream lets the content resolver open the picked URI in the gallery
		// branch.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		MyInfoActivity info = openMyInfo("13900000511");
		// Item 0 of the chooser is answered as a gallery pick (a URI in data), item 1 as a camera
		// shot (a Bitmap under "data"); both must end with the upload toast.
		for (int item = 0; item < 2; item++) {
			// Reset so each round asserts its own toast and not the one left by the previous
			// round.
			ShadowToast.reset();
			((View) info.findViewById(R.id.my_info_image_head).getParent()).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			Intent request = shadowOf(info).getNextStartedActivityForResult().intent;
			Intent data = item == 0 ? new Intent().setData(picked) : new Intent().putExtra("data", picture);
			shadowOf(info).receiveResult(request, Activity.RESULT_OK, data);
			settle();
			assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void changedValuesAreShownStoredAndGenderSentAsCode() {
		MyInfoActivity info = openMyInfo("13900000512");
		// the server keeps the code sent (0 male, else 1) and answers the login with its text
		for (String g : new String[] { "男", "女" }) {
			ChangeGenderActivity gender = openChange(info, R.id.my_info_tv_gender, ChangeGenderActivity.class);
			tap(gender, g);
			tap(gender, "确定");
			returnTo(info, gender);
			assertEquals(g, text(info, R.id.my_info_tv_gender));
			assertEquals(g, user().getString("gender", ""));
			logIn("13900000512");
			assertEquals(g, user().getString("gender", ""));
		}
		ChangeAddressActivity address = openChange(info, R.id.my_info_tv_address, ChangeAddressActivity.class);
		type(address, R.id.change_address_et_address, "北京市朝阳区1号");
		tap(address, "确定");
		returnTo(info, address);
		assertEquals("北京市朝阳区1号", text(info, R.id.my_info_tv_address));
		assertEquals("北京市朝阳区1号", user().getString("address", ""));
		// The phone is changed last, after every logIn that uses the old number.
		ChangePhoneActivity phone = openChange(info, R.id.my_info_tv_phone, ChangePhoneActivity.class);
		type(phone, R.id.change_phone_et_phone, "13900000513");
		tap(phone, "确定");
		returnTo(info, phone);
		assertEquals("13900000513", text(info, R.id.my_info_tv_phone));
		assertEquals("13900000513", user().getString("phone", ""));
	}

	@Test
	public void backFromChangeScreenCancels() {
		// SEED_PHONE's account already has the name 张三.
		MyInfoActivity info = openMyInfo(SEED_PHONE);
		assertEquals("张三", text(info, R.id.my_info_tv_name));
		ChangeNameActivity name = openChange(info, R.id.my_info_tv_name, ChangeNameActivity.class);
		type(name, R.id.change_name_et_name, "王五");
		// Going back after typing must still leave the old name, both on screen and in
		// preferences.
		tap(name, "返回");
		returnTo(info, name);
		assertEquals("取消修改", ShadowToast.getTextOfLatestToast());
		assertEquals("张三", text(info, R.id.my_info_tv_name));
		assertEquals("张三", user().getString("name", ""));
	}
}
