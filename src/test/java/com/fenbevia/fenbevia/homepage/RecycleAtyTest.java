/*
 * Exercises the pickup booking screen under native graphics, with every Geocoder shadowed to
 * return a list the test sets. Tests choose a day and an hour slot in the time dialog, tick kinds,
 * add photos through the add-image chooser, and tap confirm. Item 0 answers as a gallery pick
 * backed by a registered PNG stream, item 1 as a camera Bitmap extra. Orders are read back by
 * phone through lastOrder, and the uploaded image URLs are fetched and decoded to check their
 * sizes. locateAt must run before the screen asks for a location, since
 * ShadowAnyGeocoder.addresses is one static list.
 */
package com.fenbevia.fenbevia.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.fenbevia.fenbevia.JobTestBase;
import com.fenbevia.fenbevia.MainTabFrame;
import com.fenbevia.fenbevia.MyApplicationApi;
import com.fenbevia.fenbevia.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RecycleAtyTest.ShadowAnyGeocoder.class)
public class RecycleAtyTest extends JobTestBase {

	@Test
	public void bookPickupFromHome() throws Exception {
		MainTabFrame frame = logIn("13900000400");
		Activity home = frame.getLocalActivityManager().getActivity("tab0");
		// Set before the screen opens, so its first fix resolves to this line and feature.
		locateAt("北京市海淀区中关村大街27号", "中关村");
		tap(home, "上门回收");
		RecycleAty r = next(home, RecycleAty.class);
		// date4 is the fourth day button, three days after today; the field joins the day and the
		// slot with a space.
		assertEquals(day(3) + " 15:00-16:00", chooseSlot(r, R.id.recycle_aty_choose_date4, "15:00-16:00"));
		tap(r, "纸");
		tap(r, "塑料瓶");
		type(r, R.id.recycle_et_recycleAddr, "3号楼");
		pickFromGallery(r, 40, 30);
		takePhoto(r, 20, 10);
		GridView grid = (GridView) r.findViewById(R.id.recycle_gridView);
		assertEquals(2, grid.getAdapter().getCount());
		// Position 1 opens the preview on the second photo, which the pager's current item
		// confirms.
		grid.performItemClick(null, 1, 0);
		settle();
		ViewPager pager = (ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.recycle_preview_dialog_contentPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		ShadowDialog.getLatestDialog().dismiss();

		tap(r, "确认");
		assertEquals("订单提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(r.isFinishing());
		JSONObject order = lastOrder("13900000400");
		// The stored limit is the slot's start hour with seconds: "15:00-16:00" becomes
		// "15:00:00".
		assertEquals(day(3) + " 15:00:00", order.getString("limit_date"));
		// Compared exactly, trailing space included.
		assertEquals("纸 塑料瓶 ", order.getString("type"));
		// The geocoded line, the feature name in full-width parentheses, then the typed detail.
		assertEquals("北京市海淀区中关村大街27号（中关村）3号楼", order.getString("recover_address"));
		String[] urls = order.getString("imageUrl").split(",");
		// The 40x30 gallery image and the 20x10 camera shot come back in the order they were
		// added.
		assertEquals("40x30 20x10", size(urls[0]) + " " + size(urls[1]));
	}

	@Test
	public void slotsAndConfirmRefusals() throws Exception {
		logIn("13900000401");
		// the device has not answered yet: its client is held until the test starts it again
		ActivityController<RecycleAty> c = Robolectric.buildActivity(RecycleAty.class).create();
		RecycleAty r = c.get();
		// Stopped between create and start, so the screen becomes visible with no location yet.
		r.mLocationClient.stop();
		c.start().resume().visible();
		assertEquals("定位中...", text(r, R.id.recycle_tv_location));
		// With nothing filled in, confirm reports the missing time before anything about location.
		tap(r, "确认");
		assertEquals("请填写上门回收时间", ShadowToast.getTextOfLatestToast());
		// today and three more days; today's slots up to the current hour are off
		r.findViewById(R.id.recycle_et_recycleTime).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Slot i starts at hour 7+i, so the first open slot today is the current hour minus 6. At
		// 14:xx past is 8: slots 0 to 7 (starting 07:00 to 14:00) are off and 15:00-16:00 is on.
		// Before 07:00 all are on; from 18:00 none are.
		int past = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) - 6;
		assertTrue(((TextView) d.findViewById(R.id.recycle_aty_choose_date1)).getText().toString().endsWith("\n今天"));
		assertEquals(day(3), d.findViewById(R.id.recycle_aty_choose_date4).getTag());
		assertSlotsEnabledFrom(d, past);
		// Another day enables all twelve, and going back to today restores the limit, so enabling
		// is recomputed on each day tap.
		d.findViewById(R.id.recycle_aty_choose_date3).performClick();
		assertSlotsEnabledFrom(d, 0);
		d.findViewById(R.id.recycle_aty_choose_date1).performClick();
		assertSlotsEnabledFrom(d, past);
		// date2 is tomorrow, so this slot is open at any hour the test runs.
		chooseSlot(r, R.id.recycle_aty_choose_date2, "08:00-09:00");
		tap(r, "确认");
		// With no fix yet, confirm asks to wait rather than reporting a failure.
		assertEquals("定位中请稍后...", ShadowToast.getTextOfLatestToast());
		// a fix of a type the screen does not list (65, a cached one) counts as a failure too
		BDLocation cached = new BDLocation();
		ReflectionHelpers.setField(cached, "locType", 65);
		// Delivered straight to the listener, without the client.
		r.myListener.onReceiveLocation(cached);
		tap(r, "确认");
		assertEquals("定位失败，请填写详细地址", ShadowToast.getTextOfLatestToast());
		// Restarted so a real location attempt runs; this test set no location, and both the label
		// and confirm then report failure.
		r.mLocationClient.start();
		settle();
		assertTrue(text(r, R.id.recycle_tv_location).startsWith("无法获取有效定位依据"));
		tap(r, "确认");
		assertEquals("定位失败，请填写详细地址", ShadowToast.getTextOfLatestToast());

		// A typed detail address lets confirm go ahead without a location.
		type(r, R.id.recycle_et_recycleAddr, "幸福路8号");
		for (String kind : new String[] { "纸", "易拉罐", "塑料瓶", "其它" }) {
			tap(r, kind);
		}
		SharedPreferences user = r.getSharedPreferences("UserInfo", 0);
		String id = user.getString("id", "");
		// The id is swapped for "0" so submission fails on the backend and the screen stays open;
		// the real id is restored before the next confirm.
		user.edit().putString("id", "0").commit();
		tap(r, "确认");
		assertEquals("服务器异常", ShadowToast.getTextOfLatestToast());
		assertFalse(r.isFinishing());
		user.edit().putString("id", id).commit();
		tap(r, "确认");
		assertTrue(r.isFinishing());
		JSONObject order = lastOrder("13900000401");
		// day(1) is tomorrow; the slot 08:00-09:00 is stored as 08:00:00.
		assertEquals(day(1) + " 08:00:00", order.getString("limit_date"));
		// Without a location, only the typed address is stored.
		assertEquals("幸福路8号", order.getString("recover_address"));
		assertEquals("纸 易拉罐 塑料瓶 其它", order.getString("type"));
	}

	@Test
	public void atMostSixPhotos() {
		RecycleAty r = start(RecycleAty.class, new Intent(RuntimeEnvironment.getApplication(), RecycleAty.class));
		for (int i = 0; i < 6; i++) {
			takePhoto(r, 10 + i, 10);
		}
		// The sixth photo brings the remaining count to zero.
		assertEquals("您还可上传0张图片", ShadowToast.getTextOfLatestToast());
		assertEquals(6, ((GridView) r.findViewById(R.id.recycle_gridView)).getAdapter().getCount());
		// Kept so the seventh tap can be shown to open no new chooser.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		tap(r, "添加图片");
		assertEquals("最多上传6张图片", ShadowToast.getTextOfLatestToast());
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
	}

	// ---------------------------------------------------------------- helpers

	private static void assertSlotsEnabledFrom(Dialog d, int first) {
		// Twelve hourly slots, 07:00-08:00 through 18:00-19:00; slot i must be enabled exactly
		// when i >= first.
		for (int i = 0; i < 12; i++) {
			String slot = String.format("%02d:00-%02d:00", 7 + i, 8 + i);
			assertEquals(slot, i >= first, findByText(d.getWindow().getDecorView(), slot).isEnabled());
		}
	}

	private static void locateAt(String line, String feature) {
		Context app = RuntimeEnvironment.getApplication();
		// Only the location service reports these coordinates; the address comes from the shadowed
		// Geocoder whatever they are.
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(39.98);
		loc.setLongitude(116.31);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, line);
		a.setFeatureName(feature);
		ShadowAnyGeocoder.addresses = Collections.singletonList(a);
	}

	/** Every Geocoder answers with the test's address (the stand-in makes its own Geocoder). */
	@Implements(Geocoder.class)
	public static class ShadowAnyGeocoder {
		/**
		 * Empty until locateAt runs, so a screen in a test that never calls it gets no address.
		 */
		static List<Address> addresses = Collections.emptyList();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			// Coordinates and max are ignored; every call gets the same list.
			return addresses;
		}
	}

	private static String day(int plus) {
		Calendar c = Calendar.getInstance();
		// Adding to DAY_OF_YEAR rolls over month and year ends.
		c.add(Calendar.DAY_OF_YEAR, plus);
		return DateFormat.format("yyyy-MM-dd", c).toString();
	}

	/** Opens the time dialog from the field, taps the day and the slot; returns the field's text. */
	private String chooseSlot(RecycleAty r, int dayId, String slot) {
		r.findViewById(R.id.recycle_et_recycleTime).performClick();
		settle();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(dayId).performClick();
		findByText(d.getWindow().getDecorView(), slot).performClick();
		settle();
		// The dialog must close after a slot tap; this catches a slot that was disabled and
		// ignored the click.
		assertFalse(d.isShowing());
		return text(r, R.id.recycle_et_recycleTime);
	}

	private void pickFromGallery(RecycleAty r, int w, int h) {
		// The width goes into the URI so each picked image has its own registered content.
		Uri uri = Uri.parse("content://media/external/images/media/" + w);
		shadowOf(r.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(w, h)));
		choosePhotoItem(r, 0, new Intent().setData(uri));
	}

	private void takePhoto(RecycleAty r, int w, int h) {
		choosePhotoItem(r, 1, new Intent().putExtra("data", Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
	}

	private void choosePhotoItem(RecycleAty r, int item, Intent result) {
		tap(r, "添加图片");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		settle();
		// The chooser item started an activity for a result; it is answered with RESULT_OK and the
		// given data as the picker or camera would.
		Intent asked = shadowOf(r).getNextStartedActivityForResult().intent;
		shadowOf(r).receiveResult(asked, Activity.RESULT_OK, result);
		settle();
	}

	private static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The detail of the phone's newest order as the backend stored it. */
	private static JSONObject lastOrder(String phone) throws Exception {
		// recordList index 0 is the phone's newest order.
		String id = post(MyApplicationApi.VIEW_ORDER_LIST, "phone=" + phone).getJSONObject("pageBean")
				.getJSONArray("recordList").getJSONObject(0).getString("id");
		return post(MyApplicationApi.VIEW_ORDER_DETAIL, "orderId=" + id).getJSONObject("order");
	}

	private static String size(String url) throws Exception {
		// Opens the URL the backend stored, so this passes only if the image was uploaded and is
		// served.
		Bitmap b = BitmapFactory.decodeStream(new URL(url).openStream());
		return b.getWidth() + "x" + b.getHeight();
	}
}
