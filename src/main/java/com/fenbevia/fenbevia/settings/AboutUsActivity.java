/*
 * Shows a fixed about screen from its layout, and backPress takes a View so it can serve as a
 * click handler that closes the screen.
 */
package com.fenbevia.fenbevia.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.fenbevia.fenbevia.R;

public class AboutUsActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_aty);
	}
	
	public void backPress(View v){
		finish();
	}
}
