/*
 * Confirms a finished transfer with the amount and time passed by TransBalanceAty, and returns to
 * MainTabFrame on back.
 */
package com.fenbevia.fenbevia.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenbevia.fenbevia.MainTabFrame;
import com.fenbevia.fenbevia.R;

public class TransOKAty extends Activity{
	
	TextView tvMoney;
	TextView tvTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trans_ok_aty);
		
		tvMoney = (TextView)findViewById(R.id.trans_ok_tv_money);
		tvTime = (TextView)findViewById(R.id.trans_ok_tv_time);
		tvMoney.setText(getIntent().getStringExtra("money") + "元");
		tvTime.setText("预计明日" + getIntent().getStringExtra("time") + "前到账");
	}

	public void backPress(View v){
		Intent in = new Intent(this,MainTabFrame.class);
		// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainTabFrame, removing
		// this screen and the transfer screen.
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
	}
	
	@Override
	public void onBackPressed() {
		// super finishes this activity first; MainTabFrame is then started the same way as in
		// backPress.
		super.onBackPressed();
		Intent in = new Intent(this,MainTabFrame.class);
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
	}

}
