/*
 * Edits the user's nickname by posting the text and the stored user id to the name-change
 * endpoint. A non-cancelable progress dialog opens when the request starts and closes when it
 * ends. On a 200 status the new name goes back to the caller as "changedName" with RESULT_OK.
 * Status 520 only shows a toast. Leaving through either back path returns RESULT_CANCELED with an
 * empty intent.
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

public class ChangeNameActivity extends Activity {

	private FinalHttp fh = new FinalHttp();
	private ProgressDialog pd;
	private EditText etName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_name_aty);
		pd = new ProgressDialog(this);
		pd.setMessage("数据加载中");
		// Blocks input and back while the request runs, since only the callbacks cancel it.
		pd.setCancelable(false);
		
		etName = (EditText) findViewById(R.id.change_name_et_name);
	}
	
	public void confirmClick(View v){
		AjaxParams param = new AjaxParams();
		// Defaults to an empty id when the "UserInfo" preferences hold none.
		param.put("id", PreferencesUtils.getStringPreference(this, "UserInfo", "id", ""));
		// The name is sent exactly as typed.
		param.put("name", etName.getText().toString());
		fh.post(MyApplicationApi.CHANGE_NAME, param, new AjaxCallBack<Object>(){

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
					// Only 200 finishes. Other codes except 520 produce no message and keep the
					// screen open.
					if(result.getInt("status") == 200){
						Toast.makeText(getApplicationContext(), "昵称修改成功", Toast.LENGTH_LONG).show();
						Intent it = new Intent();
						// Taken from the field when the response arrives, not from the posted
						// parameters.
						it.putExtra("changedName", etName.getText().toString());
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
		// The caller still gets a non-null, empty intent on cancel.
		Intent it = new Intent();
		setResult(RESULT_CANCELED, it);
		finish();
	}

	@Override
	public void onBackPressed() {
		Intent it = new Intent();
		// Must come before super.onBackPressed, which finishes the activity.
		setResult(RESULT_CANCELED, it);
		super.onBackPressed();
	}
	
}
