/*
 * Collects free-text feedback and posts it with the stored user id to the feedback endpoint.
 * submit rejects an empty field and otherwise calls httpFeedback. That method sends the request,
 * shows a blocking progress dialog until it ends, and closes the screen on status 200. No activity
 * result is set on any path. The caller only sees the screen close.
 */
package com.fenbevia.fenbevia.settings;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class FeedbackActivity extends Activity {
	
	private EditText feedback;
	/**
	 * Created in onCreate, so httpFeedback must not run before it.
	 */
	private FinalHttp fh;
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_aty);
		feedback = (EditText) findViewById(R.id.settings_feedback_editText);
		pd = new ProgressDialog(this);
		pd.setMessage("数据加载中");
		pd.setCancelable(false);
		fh = new FinalHttp();
	}
	public void backPress(View v){
		finish();
	}
	public void submit(View v){
		// Only an exactly empty string is rejected, so text made only of spaces is sent.
		if(feedback.getText().toString().equals("")){
			Toast.makeText(getApplicationContext(), "请填写反馈内容", Toast.LENGTH_SHORT).show();
		}else{
			httpFeedback();
		}
	}
	/**
	 * Public and without its own empty check, so callers other than submit skip that check.
	 */
	public void httpFeedback(){
		AjaxParams param = new AjaxParams();
		// Sends an empty id when the "UserInfo" preferences have none.
		param.put("id", PreferencesUtils.getStringPreference(this, "UserInfo", "id", ""));
		param.put("content", feedback.getText().toString());
		fh.post(MyApplicationApi.FEEDBACK, param, new AjaxCallBack<Object>(){
			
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
					// On 200 the screen closes after a thank-you toast. 520 shows a server-error
					// toast, and other codes leave the text in place.
					if(result.getInt("status") == 200){
						Toast.makeText(getApplicationContext(), "反馈成功，谢谢", Toast.LENGTH_LONG).show();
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
}
