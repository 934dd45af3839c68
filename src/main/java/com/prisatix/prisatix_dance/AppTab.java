/*
 * Hosts the app's three tabs, each running its own activity, and sizes the tab bar to the screen.
 * Switching to the third tab while Staticdata reports an empty user id also opens the login
 * screen. The static in/out pair lets code store an enter/exit animation; onPause applies it once
 * and then resets it. Back presses are handled here so that one press does not close the app.
 */
package com.prisatix.prisatix_dance;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import com.prisatix.prisatix_dance.utils.ScreenSize;
import com.prisatix.prisatix_dance.utils.Staticdata;

public class AppTab extends TabActivity {
	private LayoutInflater layoutInflater;
	/**
	 * Static so other classes can switch tabs; it holds the host of the most recently created
	 * AppTab.
	 */
	public static TabHost tabHost;
	private String id;// 用户的登录id
	/**
	 * Animation resource ids for the next onPause; 0 in either one means no override is applied.
	 */
	public static int in = 0, out = 0;

	public static void set(int i, int o) {
		in = i;
		out = o;
	}

	public static void clear() {
		in = 0;
		out = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.tabmain);
		Initialize();
		tabHost = getTabHost();
		int h = ScreenSize.gethighsize(this);
		int w = ScreenSize.getwidthsize(this);
		ViewGroup.LayoutParams L = tabHost.getTabWidget().getLayoutParams();
		L.width = w;
		// The bar is one eleventh of the screen height by integer division, e.g. 1920 px gives 174
		// px.
		L.height = h / 11;
		tabHost.getTabWidget().setLayoutParams(L);
		View.inflate(this, R.layout.tabmain, tabHost.getTabContentView());
		TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("tab1");
		tabSpec1.setIndicator(getindicator("首页", getResources().getDrawable(
				R.drawable.zero)));
		Intent homeintent = new Intent(this, MainActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		tabSpec1.setContent(homeintent);
		tabHost.addTab(tabSpec1);
		TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("tab2");
		tabSpec2.setIndicator(getindicator("购物车", getResources().getDrawable(
				R.drawable.one)));
		Intent leaveintent = new Intent(this, Leave.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		tabSpec2.setContent(leaveintent);
		tabHost.addTab(tabSpec2);
		TabHost.TabSpec tabSpec3 = tabHost.newTabSpec("tab3");
		tabSpec3.setIndicator(getindicator("我的", getResources().getDrawable(
				R.drawable.two)));
		Intent userintent = new Intent(this, TwoActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		tabSpec3.setContent(userintent);
		tabHost.addTab(tabSpec3);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				String id = Staticdata.getuserid();
				// 未登录时切到“我的”则跳转登录页
				if ("tab3".equals(tabId) && "".equals(id)) {
					Intent intent = new Intent(AppTab.this, LoginActivity.class);
					set(R.anim.push_left_ins, R.anim.push_left_outs);
					startActivity(intent);
				}
			}
		});
	}

	private void Initialize() {
		layoutInflater = getLayoutInflater();
	}

	private View getindicator(String name, Drawable r) {
		View view = View.inflate(this, R.layout.ap_item, null);
		ImageView i = (ImageView) view.findViewById(R.id.tab_img);
		i.setBackgroundDrawable(r);
		return view;
	}

	public static void setlp() {
	};

	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ("".equals(id)) {
				tabHost.setCurrentTab(0);
			} else {
				// Two presses within 2000 ms are needed: the first shows a toast and records the
				// time, and a second inside that window finishes and ends the process.
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(getApplicationContext(), "再按一次退出程序",
							Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					finish();
					System.exit(0);
				}
			}
			// The back key is consumed on every path here, so TabActivity's default back handling
			// never sees it.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		if (in != 0 && out != 0) {
			super.overridePendingTransition(in, out);
			// Reset after use so the stored pair affects only one transition.
			clear();
		}
		super.onPause();
	}
}
