/*
 * Settings screen built from a UITableView of five text rows, a version label and a logout button.
 * Row taps reach CustomClickListener by row index: 0 runs an update check, 1 opens feedback and 4
 * opens the about page, while rows 2 and 3 have no case and do nothing. Logout asks for
 * confirmation, then stores isLogin as "no" and starts LoginActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.fenbevia.fenbevia.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dina.ui.widget.UIButton;
import br.com.dina.ui.widget.UITableView;

import com.example.lchaobase.utils.NetworkUtils;
import com.example.lchaobase.utils.PreferencesUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.fenbevia.fenbevia.LoginActivity;
import com.fenbevia.fenbevia.MyApplication;
import com.fenbevia.fenbevia.R;

public class SettingsActivity extends Activity {

	private UITableView tableView;

	private CheckBox cbNotify;

	private UIButton logoutBT;

	private TextView versionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_aty);
		tableView = (UITableView) findViewById(R.id.tableView);
		versionName = (TextView) findViewById(R.id.tab_settings_versionName);
		// The version string comes from MyApplication.mVersionName with a fixed suffix appended.
		versionName.setText(MyApplication.mVersionName + "    @app.example");
		logoutBT = (UIButton) findViewById(R.id.tab_settings_UIButton_logout);
		logoutBT.addClickListener(new UIButton.ClickListener() {

			@Override
			public void onClick(View view) {
				logout(view);
			}
		});
		// Rows and the click listener must be in place before commit() builds the table.
		createList();
		tableView.commit();

	}

	private void createList() {
		CustomClickListener listener = new CustomClickListener();
		tableView.setClickListener(listener);
		// The order of these rows sets the index passed to CustomClickListener.onClick.
		tableView.addBasicItem("检查更新");
		tableView.addBasicItem("意见反馈");
		tableView.addBasicItem("特别申明");
		tableView.addBasicItem("帮助中心");
		tableView.addBasicItem("关于我们");
	}

	private class CustomClickListener implements UITableView.ClickListener {
		@Override
		public void onClick(int index) {
			switch (index) {

			case 0:
				// Auto-popup is turned off so the listener below chooses what to show for each
				// status.
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus,
							UpdateResponse updateInfo) {
						// Statuses 0 and 2 both open the update dialog: 2 always shows the
						// mobile-network toast, and 0 shows it only when NetworkUtils reports
						// MOBILE. Status 1 and 3 only show a toast, and other values are ignored.
						switch (updateStatus) {
						case 0: // has update
							if (NetworkUtils
									.getNetworkState(SettingsActivity.this) == NetworkUtils.MOBILE) {
								Toast.makeText(getApplicationContext(),
										"当前是移动网络", Toast.LENGTH_SHORT).show();
							}
							UmengUpdateAgent.showUpdateDialog(
									getApplicationContext(), updateInfo);
							break;
						case 1: // has no update
							Toast.makeText(getApplicationContext(),
									"没有更新", Toast.LENGTH_SHORT).show();
							break;
						case 2: // none wifi
							Toast.makeText(getApplicationContext(),
									"当前是移动网络", Toast.LENGTH_SHORT).show();
							UmengUpdateAgent.showUpdateDialog(
									getApplicationContext(), updateInfo);
							break;
						case 3: // time out
							Toast.makeText(getApplicationContext(),
									"超时", Toast.LENGTH_SHORT).show();
							break;
						}
					}
				});
				UmengUpdateAgent.setUpdateOnlyWifi(false); // 非Wi-Fi网络下也检查更新
				UmengUpdateAgent.update(getApplicationContext());
				break;

			case 1:
				Intent feedbackIn = new Intent(SettingsActivity.this,
						FeedbackActivity.class);
				startActivity(feedbackIn);
				break;

			case 4:
				Intent guideIn = new Intent(SettingsActivity.this,
						AboutUsActivity.class);
				startActivity(guideIn);
				break;

			}
		}
	}

	public void backPress(View v) {
		finish();
	}

	public void logout(View v) {

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SettingsActivity.this);
		alertBuilder
				.setIcon(android.R.drawable.ic_menu_help)
				.setTitle("退出当前账号")
				.setMessage("确定退出？")
				.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).setNegativeButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent logout = new Intent(SettingsActivity.this,
								LoginActivity.class);
						// The flag is written before LoginActivity starts, so that screen already
						// sees the user as logged out.
						PreferencesUtils.setStringPreferences(
								SettingsActivity.this, "UserInfo", "isLogin",
								"no");
						// If LoginActivity is already in the task, every activity above it,
						// including this one, is finished; otherwise a new LoginActivity is placed
						// on top.
						logout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						SettingsActivity.this.startActivity(logout);
					}
				});
		alertBuilder.create().show();
	}

}
