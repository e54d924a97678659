/*
 * Fetches the current user's score from the server when the screen opens and shows it in one
 * welcome sentence. httpMyScore posts the stored user id, and the progress dialog is shown when
 * the request starts and cancelled in either outcome. The name comes from local preferences, while
 * the order count and points come from the server reply.
 */
package com.fenbevia.fenbevia.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lchaobase.utils.PreferencesUtils;
import com.fenbevia.fenbevia.MyApplicationApi;
import com.fenbevia.fenbevia.R;
import com.fenbevia.fenbevia.tools.JsonUtil;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MyScoreActivity extends Activity{

	private FinalHttp fh;
	
	private ProgressDialog pd;

	private TextView tvText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_score_aty);
		tvText = (TextView) findViewById(R.id.my_score_tv);
		pd = new ProgressDialog(this);
		pd.setMessage("数据加载中");
		pd.setCancelable(false);
		fh = new FinalHttp();
		// The request runs on every creation of the activity, so recreating the screen fetches the
		// score again.
		httpMyScore();
	}
	
	public void httpMyScore(){
		AjaxParams param = new AjaxParams();
		param.put("id", PreferencesUtils.getStringPreference(this, "UserInfo", "id",
				""));
		fh.post(MyApplicationApi.GET_MY_SCORE, param, new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						pd.cancel();
						Toast.makeText(getApplicationContext(), "数据加载失败",
								Toast.LENGTH_LONG).show();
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
							// On 200 the reply must contain "orderCount" and an "integration"
							// object with "total", or the JSONException branch shows the failure
							// toast; other statuses only dismiss the dialog.
							if (result.getInt("status") == 200) {
								JSONObject json = result.getJSONObject("integration");
								// Html.fromHtml renders the total in bold green (#5b9b01);
								// disposeNullJson filters the raw "total" string before it is
								// inserted.
								tvText.setText(Html.fromHtml("欢迎回来"
										+ PreferencesUtils.getStringPreference(MyScoreActivity.this, "UserInfo", "name", "")
										+ "用户，到目前为止您已经共有分类回收废品"
										+ result.getInt("orderCount")
										+ "次记录，获得 <font color=\"#5b9b01\"><b>"
										+ JsonUtil.disposeNullJson(json.getString("total"))
										+ "</b></font> 积分，被誉为三星"));
							}else if(result.getInt("status") == 520){
								Toast.makeText(getApplicationContext(), "服务器异常",
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "数据加载失败",
									Toast.LENGTH_LONG).show();
						}
					}

				});
	}
  
	public void backPress(View v){
		finish();
	}
}
