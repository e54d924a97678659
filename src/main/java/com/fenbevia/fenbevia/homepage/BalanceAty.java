/*
 * Shows the logged-in user's account balance. onCreate sets up a progress dialog and a FinalHttp
 * client, then calls httpMyScore, which posts the stored user id to the score endpoint. The
 * callback shows the dialog on start and hides it on failure or success. On status 200 it stores
 * the balance string in a field and displays it with a currency suffix. transferClick reads that
 * field to decide whether to open TransBalanceAty with the balance as an extra, so a transfer can
 * only start after a successful load.
 */
package com.fenbevia.fenbevia.homepage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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

public class BalanceAty extends Activity
{
	private FinalHttp fh;
	
	private ProgressDialog pd;
	
	private TextView tvBlance;
	
	/**
	 * Stays null until a status-200 response is parsed; transferClick treats null as not loaded.
	 */
	private String balance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_aty);
		
		tvBlance = (TextView)findViewById(R.id.balance_tv_balance);
		
		pd = new ProgressDialog(this);
		pd.setMessage("数据加载中");
		// The dialog cannot be dismissed by the user while the request runs; it closes only
		// through pd.cancel in onFailure or onSuccess.
		pd.setCancelable(false);
		
		fh = new FinalHttp();
		
		httpMyScore();
	}
	
	public void httpMyScore()
	{
		AjaxParams param = new AjaxParams();
		// Uses the id saved under the UserInfo preferences, or the supplied default when none is
		// saved; the request is sent either way.
		param.put("id", PreferencesUtils.getStringPreference(this, "UserInfo",
				"id", ""));
		fh.post(MyApplicationApi.GET_MY_SCORE, param, new AjaxCallBack<Object>()
		{

			@Override
			public void onFailure(Throwable t, String strMsg)
			{
				super.onFailure(t, strMsg);
				
				pd.cancel();
				
				Toast.makeText(getApplicationContext(), "数据加载失败",
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onStart()
			{
				super.onStart();
				
				pd.show();
			}

			@Override
			public void onSuccess(Object t)
			{
				super.onSuccess(t);
				
				pd.cancel();
				
				try
				{
					JSONObject result = new JSONObject(t.toString());
					// Only 200 and 520 are handled; any other status leaves the text unchanged and
					// shows nothing.
					if (result.getInt("status")==200)
					{
						JSONObject json = result.getJSONObject("integration");
						// The balance is kept as text, so transferClick compares it as a string
						// rather than a number.
						balance = JsonUtil.disposeNullJson(json.getString("balance"));	
						tvBlance.setText(balance + "元");
					}
					else if (result.getInt("status")==520)
					{
						Toast.makeText(getApplicationContext(), "服务器异常",
								Toast.LENGTH_LONG).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "数据加载失败",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	public void transferClick(View v)
	{
		// Until the balance has loaded there is nothing to transfer. Only the exact text "0.0"
		// counts as an empty balance.
		if (balance == null)
		{
			Toast.makeText(getApplicationContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
		}
		else if (balance.equals("0.0"))
		{
			Toast.makeText(getApplicationContext(), "账户余额不足", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Intent in = new Intent(this,TransBalanceAty.class);
			in.putExtra("balance", balance);
			startActivity(in);
		}
	}
	
	public void backPress(View v)
	{
		finish();
	}
}
