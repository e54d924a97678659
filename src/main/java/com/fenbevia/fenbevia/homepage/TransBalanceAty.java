/*
 * Shows the balance passed in by the caller and lets the user move an amount out of it.
 * confirmClick checks the typed amount, then transBalanceDialog asks for the receiving account. It
 * posts the user id, amount and account to the transfer URL, and a status 200 reply opens
 * TransOKAty with the amount and the time of confirmation. The user id comes from the UserInfo
 * preferences, or an empty string when none is stored.
 */
package com.fenbevia.fenbevia.homepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lchaobase.utils.PreferencesUtils;
import com.fenbevia.fenbevia.MyApplicationApi;
import com.fenbevia.fenbevia.R;
import com.fenbevia.fenbevia.tools.JsonUtil;

import java.util.Calendar;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class TransBalanceAty extends Activity{
	
	private TextView transTv;
	private EditText transEt;
	private FinalHttp fh;
	private ProgressDialog pd;
	
	/**
	 * Starts as the "balance" extra; httpTransBlance overwrites it with the server's value.
	 */
	private String balance;
	private Calendar nowCal = Calendar.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trans_balance_aty);
		
		// Both requests share this non-cancelable progress dialog: each shows it in onStart and
		// cancels it on success or failure.
		pd = new ProgressDialog(this);
		pd.setMessage("数据加载中");
		pd.setCancelable(false);
		fh = new FinalHttp();
		
		balance = getIntent().getStringExtra("balance");
		transTv = (TextView)findViewById(R.id.trans_balance_tv);
		transTv.setText(balance + "元");
		transEt = (EditText)findViewById(R.id.trans_balance_et);
	}
	
	/**
	 * Asks the score URL for the current user's record; a status 200 reply carries the balance
	 * under integration.balance, and status 520 means a server error.
	 */
	public void httpTransBlance(){
		AjaxParams param = new AjaxParams();
		param.put("id", PreferencesUtils.getStringPreference(TransBalanceAty.this, "UserInfo", "id", ""));
		
		fh.post(MyApplicationApi.GET_MY_SCORE, param,new AjaxCallBack<Object>(){

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				pd.cancel();
				Toast.makeText(TransBalanceAty.this.getApplicationContext(), "数据加载失败", Toast.LENGTH_LONG).show();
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
				try{
					JSONObject result = new JSONObject(t.toString());
	    			if(result.getInt("status") == 200){
	    				JSONObject json = result.getJSONObject("integration");
	    				balance = JsonUtil.disposeNullJson(json.getString("balance"));
	    			}else if(result.getInt("status") == 520){
	    				Toast.makeText(TransBalanceAty.this.getApplicationContext(), "服务器异常", Toast.LENGTH_LONG).show();
	    			}
				}catch(JSONException e){
					e.printStackTrace();
					Toast.makeText(TransBalanceAty.this.getApplicationContext(), "数据加载失败", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	public void confirmClick(View v){
		boolean validAmount;
		try{
			// Example: an empty field fails before parsing, "0" and "-3" fail the
			// greater-than-zero test, "abc" throws and counts as invalid, and "12.5" passes.
			validAmount = !TextUtils.isEmpty(transEt.getText()) && Float.parseFloat(transEt.getText().toString()) > 0;
		}catch(NumberFormatException e){
			validAmount = false;
		}
		if(validAmount){
			transBalanceDialog();
		}else{
			Toast.makeText(getApplicationContext(), "请填写转出金额", Toast.LENGTH_LONG).show();
		}
	}
	
	public void transBalanceDialog(){
		View dialogView = getLayoutInflater().inflate(R.layout.trans_balance_dialog_custom, null);
		final EditText etAccount = (EditText)dialogView.findViewById(R.id.trans_balance_dialog_et);
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setIcon(android.R.drawable.ic_menu_info_details)
		.setTitle("用户确认")
		.setView(dialogView)
		.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		})
		.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int id) {
				AjaxParams param = new AjaxParams();
				param.put("id", PreferencesUtils.getStringPreference(TransBalanceAty.this, "UserInfo", "id", ""));
				// The amount is sent as the raw text that confirmClick has already checked.
				param.put("num", transEt.getText().toString());
				// An AlertDialog closes after any button click, so an empty account ends this
				// attempt and the user starts again from confirm.
				if(TextUtils.isEmpty(etAccount.getText())){
					Toast.makeText(TransBalanceAty.this.getApplicationContext(), "请填写支付宝账号", Toast.LENGTH_LONG).show();
				}else{
					param.put("cardNo", etAccount.getText().toString());
					
					fh.post(MyApplicationApi.TRAN_BALANCE, param,new AjaxCallBack<Object>(){

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							pd.cancel();
							Toast.makeText(TransBalanceAty.this.getApplicationContext(), "数据加载失败", Toast.LENGTH_LONG).show();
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
							try{
								JSONObject result = new JSONObject(t.toString());
				    			if(result.getInt("status") == 200){
				    				// Cancels the dialog captured from the click, then passes the
				    				// result screen the amount exactly as typed.
				    				dialog.cancel();
				    				Intent in = new Intent(TransBalanceAty.this,TransOKAty.class);
				    				in.putExtra("money", transEt.getText().toString());
				    				// The time the transfer was confirmed, on a 24-hour clock.
				    				nowCal.setTimeInMillis(System.currentTimeMillis());
				    				in.putExtra("time", DateFormat.format("HH:mm", nowCal).toString());
				    				startActivity(in);
				    			}else if(result.getInt("status") == 500){
				    				// Status 500 shows the server's reason text; any other status
				    				// does nothing beyond closing the progress dialog.
				    				Toast.makeText(TransBalanceAty.this.getApplicationContext(), result.getString("reason"), Toast.LENGTH_LONG).show();
				    			}
							}catch(JSONException e){
								e.printStackTrace();
								Toast.makeText(TransBalanceAty.this.getApplicationContext(), "数据加载失败", Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			}
		});
		alertBuilder.create().show();
	}

	public void backPress(View v){
		finish();
	}

}
