/*
 * Posts a new phone number, typed by the user, together with the stored user id to the
 * phone-change endpoint. The request callback opens a non-cancelable progress dialog on start and
 * closes it on success or failure. Only a 200 status returns the number to the caller as
 * "changedPhone" with RESULT_OK and closes the screen. The back button and system back both return
 * RESULT_CANCELED.
 */
package com.fenbevia.fenbevia.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.lchaobase.utils.PreferencesUtils;
import com.fenbevia.fenbevia.MyApplicationApi;
import com.fenbevia.fenbevia.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneActivity extends Activity {

	private FinalHttp fh = new FinalHttp();
	private ProgressDialog pd;
	private EditText etPhone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_phone_aty);
		pd = new ProgressDialog(this);
		pd.setMessage("数据加载中");
		// With cancel disabled, only onSuccess or onFailure can dismiss the dialog.
		pd.setCancelable(false);
		
		etPhone = (EditText) findViewById(R.id.change_phone_et_phone);
	}
	
	public void confirmClick(View v){
		AjaxParams param = new AjaxParams();
		// An empty id is sent if "UserInfo" has none stored.
		param.put("id", PreferencesUtils.getStringPreference(this, "UserInfo", "id", ""));
		// The number goes as typed, with no format handling here.
		param.put("phone", etPhone.getText().toString());
		fh.post(MyApplicationApi.CHANGE_PHONE, param, new AjaxCallBack<Object>(){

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
					JSONObject result = new JSONObject(t.toString());
					// 520 shows a server-error toast, and any other status leaves the user on this
					// screen without feedback.
					if(result.getInt("status") == 200){
						Toast.makeText(getApplicationContext(), "手机号修改成功", Toast.LENGTH_LONG).show();
						Intent it = new Intent();
						// Read again from the field when the response arrives.
						it.putExtra("changedPhone", etPhone.getText().toString());
						setResult(RESULT_OK, it);
						finish();
					}else if(result.getInt("status") == 520){
						Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "数据加载失败", Toast.LENGTH_LONG).show();
				}
			}
			
		});
	}
	
	public void backPress(View v){
		// An empty intent, so a cancelled caller still receives non-null data.
		Intent it = new Intent();
		setResult(RESULT_CANCELED, it);
		finish();
	}

	@Override
	public void onBackPressed() {
		Intent it = new Intent();
		// Placed before super, which finishes the activity.
		setResult(RESULT_CANCELED, it);
		super.onBackPressed();
	}
	
}
