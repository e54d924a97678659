/*
 * Lets the user pick a gender with a radio group and posts it, with the stored user id, to the
 * gender-change endpoint. The server receives a code, "0" for the male button and "1" otherwise.
 * The caller gets a display label back in the "changedGender" extra. The progress dialog opens in
 * onStart and is closed by both success and failure. The screen finishes with RESULT_OK only on
 * status 200, and the back button or system back yields RESULT_CANCELED.
 */
package com.fenbevia.fenbevia.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.lchaobase.utils.PreferencesUtils;
import com.fenbevia.fenbevia.MyApplicationApi;
import com.fenbevia.fenbevia.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeGenderActivity extends Activity {

	private FinalHttp fh = new FinalHttp();
	private ProgressDialog pd;
	private RadioGroup rgGender;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_gender_aty);
		pd = new ProgressDialog(this);
		pd.setMessage("数据加载中");
		// Not cancelable, so only the request callbacks can close it.
		pd.setCancelable(false);
		
		rgGender = (RadioGroup) findViewById(R.id.change_gender_radiogroup_gender);
	}
	
	public void confirmClick(View v){
		AjaxParams param = new AjaxParams();
		// An empty string is sent when no id is stored in "UserInfo".
		param.put("id", PreferencesUtils.getStringPreference(this, "UserInfo", "id", ""));
		// Anything but the male button maps to "1", including no selection, because
		// getCheckedRadioButtonId then returns -1.
		if(rgGender.getCheckedRadioButtonId() == R.id.change_gender_radiogroup_male){
			param.put("gender", "0");
		}else{
			param.put("gender", "1");
		}
		fh.post(MyApplicationApi.CHANGE_GENDER, param, new AjaxCallBack<Object>(){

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
					// Status 520 gives a server-error toast, and any other code leaves the screen
					// open without a message.
					if(result.getInt("status") == 200){
						Toast.makeText(getApplicationContext(), "性别修改成功", Toast.LENGTH_LONG).show();
						Intent it = new Intent();
						// The group is read again here, so the label follows the same male-or-else
						// rule as the code that was sent.
						if(rgGender.getCheckedRadioButtonId() == R.id.change_gender_radiogroup_male){
							it.putExtra("changedGender", "男");
						}else{
							it.putExtra("changedGender", "女");
						}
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
		// An empty intent still marks the result as cancelled while giving the caller non-null
		// data.
		Intent it = new Intent();
		setResult(RESULT_CANCELED, it);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Set before super so the cancel result exists before the activity finishes.
		Intent it = new Intent();
		setResult(RESULT_CANCELED, it);
		super.onBackPressed();
	}
	
}
