/*
 * Shows the about screen: a header styled by SetHead, a square image sized and placed from the
 * screen size, the app version, and a phone number that opens the dialer when tapped.
 * ViewUtils.inject fills the @ViewInject fields and wires the @OnClick method. It must run after
 * setContentView and before initview touches those fields.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.prisatix.prisatix_dance.utils.ScreenSize;
import com.prisatix.prisatix_dance.utils.SetHead;
import com.prisatix.prisatix_dance.utils.VersionUtisl;

public class AboutUs extends Activity {
	@ViewInject(R.id.aboutus_heads)
	private RelativeLayout head=null;
	@ViewInject(R.id.img)
	private ImageView img=null;
	@ViewInject(R.id.nm)
	private TextView versiontext=null;
	@ViewInject(R.id.dial)
	private TextView dial=null;
	/**
	 * Back closes with the right-slide animation. Dial builds a tel: URI from whatever text the
	 * dial view holds.
	 */
	@OnClick({R.id.aboutus_fn,R.id.dial})
	private void OnfnClick(View v){
		switch (v.getId()) {
		case R.id.aboutus_fn:
			finish();
			overridePendingTransition(R.anim.push_right_ins, R.anim.push_right_outs);
			break;
		case R.id.dial:
			//创建一个实现了拨号功能的意图
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+dial.getText().toString()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//添加一个标记
			startActivity(intent);
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboutus);
		ViewUtils.inject(this);
		initview();
	}	
	private void initview() {
		SetHead.sethead(this, head);
		int highsize= ScreenSize.gethighsize(this);
		int widthsize=ScreenSize.getwidthsize(this);
		ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
		// Example: on a 1080 by 1920 screen the image becomes 270 by 270 and is moved to y 384.
		layoutParams.width=widthsize/4;
		layoutParams.height=widthsize/4;
		img.setY(highsize/5);
		// If the version lookup throws NameNotFoundException, the label keeps its layout text.
		try {
			String version=VersionUtisl.getVersion(this);
			versiontext.setText("版本号 : "+version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
