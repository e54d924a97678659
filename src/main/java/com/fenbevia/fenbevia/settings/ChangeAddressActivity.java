/*
 * Lets the user edit their address and posts it, with the user id stored under the "UserInfo"
 * preferences, to the address-change endpoint. confirmClick builds and sends the request. Its
 * callback shows a blocking progress dialog when the request starts and hides it on every outcome.
 * On status 200 it hands the new address back to the calling activity as the "changedAddress"
 * extra with RESULT_OK. Both back paths return RESULT_CANCELED instead.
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

public class ChangeAddressActivity extends Activity {

	private FinalHttp fh = new FinalHttp();
	private ProgressDialog pd;
	private EditText etAddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_address_aty);
		pd = new ProgressDialog(this);
		pd.setMessage("数据加载中");
		// Not cancelable, so back cannot dismiss it mid-request; only onSuccess or onFailure
		// closes it.
		pd.setCancelable(false);
		
		etAddress = (EditText) findViewById(R.id.change_address_et_address);
	}
	
	public void confirmClick(View v){
		AjaxParams param = new AjaxParams();
		// Falls back to an empty id when none is stored, and the request is still sent with it.
		param.put("id", PreferencesUtils.getStringPreference(this, "UserInfo", "id", ""));
		param.put("address", etAddress.getText().toString());
		fh.post(MyApplicationApi.CHANGE_ADDRESS, param, new AjaxCallBack<Object>(){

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
					// Only 200 closes the screen. 520 shows a server-error toast, and any other
					// status shows nothing and leaves the screen open.
					if(result.getInt("status") == 200){
						Toast.makeText(getApplicationContext(), "地址修改成功", Toast.LENGTH_LONG).show();
						Intent it = new Intent();
						// Read again from the field at response time, not taken from the request
						// parameters.
						it.putExtra("changedAddress", etAddress.getText().toString());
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
		// An empty intent rather than none, so the caller receives non-null data even on cancel.
		Intent it = new Intent();
		setResult(RESULT_CANCELED, it);
		finish();
	}

	@Override
	public void onBackPressed() {
		Intent it = new Intent();
		setResult(RESULT_CANCELED, it);
		super.onBackPressed();
	}
	
}
