/*
 * Login screen that requests a verification code for a phone number and then checks the entered
 * code locally before opening MainTabFrame. getCode validates the number, posts it to the GET_CODE
 * endpoint, and starts a one-second Timer whose ticks reach the UI thread through mHandler to
 * count down and then unlock the code button. A status-200 reply stores the returned user fields
 * under the "UserInfo" preferences. goClick compares the typed phone and code with the stored
 * phone and password, sets isLogin to "yes" and starts MainTabFrame for a result. Any result from
 * MainTabFrame finishes this activity, and onCreate goes straight there when isLogin is already
 * "yes".
 */
package com.fenbevia.fenbevia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lchaobase.utils.PreferencesUtils;
import com.fenbevia.fenbevia.tools.JsonUtil;

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LoginActivity <br/>
 * 这里实现了获取验证码和登录 通过判断用户手机文件存储的验证码进行验证，如果相符则进入MainTabFrame <br/>
 */
public class LoginActivity extends Activity {

	private Handler mHandler;
	private TextView tvLookLaws;
	private EditText etPhone, etCode;
	private String mPhoneNum, mCode;
	private Button btGetCode;
	/**
	 * Seconds left before the code button unlocks again; the handler puts it back to 30 when it
	 * reaches zero.
	 */
	private int mTimes = 30;
	private Timer mTimer;
	private TimerTask task;
	private JSONObject json;
	private FinalHttp fh;
	private ProgressDialog pd;
	/** 跳转到MainTabFrame */
	private static final int REQUEST_MAINTAB = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 判断是否登录
		if (PreferencesUtils.getStringPreference(this, "UserInfo", "isLogin", "no").equals("yes")) {
			// 不用返回值，直接销毁Activity
			Intent intent = new Intent(this, MainTabFrame.class);
			// Layout and setup below still run after this start, and this activity only closes
			// once MainTabFrame returns to onActivityResult.
			startActivityForResult(intent, REQUEST_MAINTAB);
		}
		setContentView(R.layout.login_aty);
		// Built on the main thread so the Timer thread can hand UI updates over as messages; what
		// 100 matches the code the getCode task sends. Example: mTimes 30 shows "29s" after the
		// first tick and after thirty ticks reaches 0, which re-enables the button and drops the
		// timer.
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 100) {
					mTimes--;
					btGetCode.setText(mTimes + "s后再试");
					if (mTimes == 0) {
						btGetCode.setEnabled(true);
						btGetCode.setText("获取验证码");
						mTimer.cancel();
						mTimer = null;
						mTimes = 30;
					}
				}
				// Returning false lets the Handler also call its own handleMessage, which adds
				// nothing here.
				return false;
			}
		});

		tvLookLaws = (TextView) findViewById(R.id.login_tv_laws);
		etPhone = (EditText) findViewById(R.id.login_et_phone);
		etCode = (EditText) findViewById(R.id.login_et_code);
		btGetCode = (Button) findViewById(R.id.login_bt_getCode);
		tvLookLaws.setText(Html
				.fromHtml("点击开始，即表示同意<font color=\"#ff6e09\"><b>《法律声明及隐私政策》</b></font>"));
		pd = new ProgressDialog(this);
		pd.setMessage("数据加载中");
		pd.setCancelable(false);
		fh = new FinalHttp();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any resultCode closes the login screen, so going back from MainTabFrame leaves the app
		// rather than returning here.
		if (requestCode == REQUEST_MAINTAB) {
			// 销毁自身Activity
			finish();
		}
	}

	/** 发获取验证码的请求 */
	public void httpGetCode() {
		AjaxParams param = new AjaxParams();
		param.put("phone", mPhoneNum);
		// onStart shows the progress dialog, and both onFailure and onSuccess cancel it.
		fh.post(MyApplicationApi.GET_CODE, param, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				pd.cancel();
				Toast.makeText(getApplicationContext(), "数据加载失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onStart() {
				super.onStart();
				pd.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				pd.cancel();
				try {
					// A status other than 200 or 520 shows no message and stores nothing.
					JSONObject result = new JSONObject(t.toString());
					if (result.getInt("status") == 200) {
						Toast.makeText(getApplicationContext(), "验证码已发手机", Toast.LENGTH_LONG).show();
						// The stored "password" is the value goClick later compares the typed code
						// against.
						json = result.getJSONObject("user");
						PreferencesUtils.setStringPreferences(LoginActivity.this, "UserInfo", "id",
								JsonUtil.disposeNullJson(json.getString("id")));
						PreferencesUtils.setStringPreferences(LoginActivity.this, "UserInfo", "phone",
								JsonUtil.disposeNullJson(json.getString("phone")));
						PreferencesUtils.setStringPreferences(LoginActivity.this, "UserInfo", "password",
								JsonUtil.disposeNullJson(json.getString("password")));
						PreferencesUtils.setStringPreferences(LoginActivity.this, "UserInfo", "name",
								JsonUtil.disposeNullJson(json.getString("name")));
						PreferencesUtils.setStringPreferences(LoginActivity.this, "UserInfo", "age",
								JsonUtil.disposeNullJson(json.getString("age")));
						PreferencesUtils.setStringPreferences(LoginActivity.this, "UserInfo", "gender",
								JsonUtil.disposeNullJson(json.getString("gender")));
						PreferencesUtils.setStringPreferences(LoginActivity.this, "UserInfo", "address",
								JsonUtil.disposeNullJson(json.getString("address")));
					} else if (result.getInt("status") == 520) {
						Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "数据加载失败", Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	/** 获取验证码并计时 */
	public void getCode(View v) {
		etPhone.setError(null);
		mPhoneNum = etPhone.getText().toString();
		if (TextUtils.isEmpty(mPhoneNum)) {
			etPhone.setError("手机号不能为空");
			etPhone.requestFocus();
		} else if (!etPhone.getText().toString().matches("^1\\d{10}$")) {
			etPhone.setError("手机号不合法");
			etPhone.requestFocus();
		} else {
			// The countdown starts and the button locks even if this request later fails.
			httpGetCode();
			mTimer = new Timer();
			task = new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 100;
					mHandler.sendMessage(message);
				}
			};
			// First tick after one second, then one every second.
			mTimer.schedule(task, 1000, 1000);
			btGetCode.setEnabled(false);
		}
	}

	/** 开始按钮检查验证码-->跳至MainTabFrame */
	public void goClick(View v) {
		etPhone.setError(null);
		etCode.setError(null);
		mPhoneNum = etPhone.getText().toString();
		mCode = etCode.getText().toString();
		if (TextUtils.isEmpty(mPhoneNum)) {
			etPhone.setError("手机号不能为空");
			etPhone.requestFocus();
		} else if (!etPhone.getText().toString().matches("^1\\d{10}$")) {
			etPhone.setError("手机号不合法");
			etPhone.requestFocus();
		} else if (TextUtils.isEmpty(mCode)) {
			etCode.setError("验证码不能为空");
			etCode.requestFocus();
		} else {
			// Both values must match what the last status-200 reply stored; the empty default
			// never matches here, since empty input was already rejected above.
			if (mPhoneNum.equals(PreferencesUtils.getStringPreference(this, "UserInfo", "phone", ""))) {
				if (mCode.equals(PreferencesUtils.getStringPreference(this, "UserInfo", "password", ""))) {
					// 通过判断用户手机文件存储的验证码进行验证
					// 相符->下一步
					// 设置已经登录状态
					PreferencesUtils.setStringPreferences(this, "UserInfo", "isLogin", "yes");
					Intent intent = new Intent(this, MainTabFrame.class);
					startActivityForResult(intent, REQUEST_MAINTAB);
				} else {
					etCode.setError("验证码有误");
					etCode.requestFocus();
				}
			} else {
				etPhone.setError("手机号与验证码不符");
				etPhone.requestFocus();
			}
		}
	}

	/** 查看法律声明 */
	public void lookLaws(View v) {
		Toast.makeText(this, "lookLaws", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		// Stops the ticks so no more countdown messages reach mHandler once the activity is
		// destroyed.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onDestroy();
	}

	public void backPress(View v) {
		finish();
	}
}
