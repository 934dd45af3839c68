/*
 * Splash screen: onCreate stores the user id in Staticdata, initializes the push SDK's
 * PushManager, then opens AppTab after 2000 ms.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.igexin.sdk.PushManager;
import com.prisatix.prisatix_dance.utils.Staticdata;

public class Startback extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startback);
		Staticdata.setuserid(Startback.this);
		PushManager.getInstance().initialize(this.getApplicationContext());
		/**
		 * 通过Handle延迟功能来控制，实现2秒后跳转到AppTab
		 */
		new android.os.Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Finishing right after starting AppTab removes the splash from the back stack, so
				// Back does not return here.
				Intent intent = new Intent(Startback.this, AppTab.class);
				Startback.this.startActivity(intent);
				Startback.this.finish();
			}
		}, 2000);

	}

}
