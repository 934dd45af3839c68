/*
 * Drives the settings screen: one annotated click handler sends each row either to another screen,
 * to the version check, or to a confirmation dialog. The version check posts to versionurl, reads
 * the Version and Url fields from the JSON reply and compares Version as an integer with the
 * installed version code. Clearing the cache and logging out both go through createAlertDialog1,
 * whose second argument picks the action run on confirm, and both blank the "id" entry in the
 * "Dance" preferences. ViewUtils.inject in onCreate has to run before initview, because heads is
 * only filled by that injection.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.prisatix.prisatix_dance.utils.Deletefile;
import com.prisatix.prisatix_dance.utils.ProgressDilog;
import com.prisatix.prisatix_dance.utils.SDPath;
import com.prisatix.prisatix_dance.utils.SetHead;
import com.prisatix.prisatix_dance.utils.Staticdata;
import com.prisatix.prisatix_dance.utils.VersionUtisl;
import com.prisatix.prisatix_dance.utils.iphonedlong;

import org.json.JSONException;
import org.json.JSONObject;

public class Setup extends Activity {
	private AlertDialog myDialog1;
	/**
	 * Read from the "dance.version" system property, falling back to the built-in address when
	 * that property is unset.
	 */
	private String versionurl=System.getProperty("dance.version", "http://app.vendor.example/Default.aspx?id=1114");
	@ViewInject(R.id.setfn)
	private ImageView fn=null;
	@ViewInject(R.id.heads)
	private RelativeLayout heads=null;

	/**
	 * xUtils binds this one method to all eight ids; the Intent made at the top is used only by
	 * the branches that open another screen.
	 */
	@OnClick(value = { R.id.setfn, R.id.set_msg, R.id.ln1,
			R.id.ln2, R.id.ln3, R.id.ln4, R.id.ln5 , R.id.ln6})
	public void OnClicks(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.setfn:
			finish();
			overridePendingTransition(R.anim.push_right_ins, R.anim.push_right_outs);
			break;
		case R.id.set_msg:
			intent.setClass(this, Directmessages.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_ins, R.anim.push_left_outs);
			break;
		case R.id.ln1:
			// Any argument other than "1" makes the dialog's confirm button clear the cache; "2"
			// is simply the value used for that.
			createAlertDialog1("清空缓存?", "2");
			break;
		case R.id.ln2:
			detection();
			break;
		case R.id.ln3:
			intent.setClass(this, Feedback.class);
			startActivity(intent);
            overridePendingTransition(R.anim.push_left_ins,R.anim.push_left_outs);
			break;

		case R.id.ln4:
			intent.setClass(this, AboutUs.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_ins, R.anim.push_left_outs);
			break;
		case R.id.ln6:
			intent.setClass(this, Accountmanagement.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_ins, R.anim.push_left_outs);
			break;
		case R.id.ln5:
			createAlertDialog1("退出账号?", "1");
			break;

		}

	}
	/**
	 * 检测版本
	 */
	private void detection() {
		// The progress dialog opened here is dismissed on the failure path, the success path and
		// the JSON error path.
		ProgressDilog.showdilog(this, "版本检测...");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, versionurl, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				iphonedlong.toast(Setup.this, "请求超时,请检查网络");
				ProgressDilog.dismiss();
			}
			@Override
			public void onSuccess(ResponseInfo<String> re) {
				try {
					// getString throws JSONException when either key is missing; the catch below
					// then only dismisses the dialog, without a message.
					JSONObject json = new JSONObject(re.result);
					String version=json.getString("Version");
					String downloadurl=json.getString("Url");
					isVersion(version, downloadurl);
					ProgressDilog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					ProgressDilog.dismiss();
				}
			}
		});
	}
	/**
	 * 判断检测版本号
	 */
	private void isVersion(String vs, String downloadurl) {

		try {
			
			// For example, Version "12" against installed version code 11 opens VersionUpgrade
			// with the download URL and "12"; an equal or lower value only shows a toast.
			int latestversion = Integer.parseInt(vs);
			int currentversion=VersionUtisl.getVersioncode(this);
			if(latestversion>currentversion){
				Intent intent = new Intent();
				intent.setClass(this, VersionUpgrade.class);
				intent.putExtra("url", downloadurl);
				intent.putExtra("versioncode", vs);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_ins,R.anim.push_left_outs);
			}else{
				iphonedlong.toast(this, "已经是最新版本");
			}

		} catch (PackageManager.NameNotFoundException e) {
			 e.printStackTrace();
		}

	}
	/**
	 * 删除文件
	 */
	private void deletefile(){
	         // Empties the directory given by SDPath, then the xUtils bitmap cache, then blanks
	         // the stored id, so clearing the cache also drops the stored id, though without
	         // leaving this screen.
	         Deletefile.delAllFile(SDPath.getSDPath(this));	
	         BitmapUtils bitmapUtils= new BitmapUtils(this);
	         bitmapUtils.clearCache();
			//删除缓存数据
			SharedPreferences preferencesset = getSharedPreferences("Dance",
					MODE_PRIVATE);// 私有数据
			SharedPreferences.Editor editorset = preferencesset.edit();
			editorset.putString("id", "");
			editorset.commit();
		
	}


	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setup);
		ViewUtils.inject(this);
		
		initview();

	}

	private void initview() {
		SetHead.sethead(this, heads);
	}
	
	/**
	 * The dialog is sized from screen width: at 1080 px it is 864 wide and 864*400/760 = 454 px
	 * tall after integer division. It is shown before its window is sized and given the custom
	 * layout.
	 */
	private void createAlertDialog1(String msg , final String distinguish) {
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		int width = display.getWidth(); // 屏幕宽度

	    myDialog1=new AlertDialog.Builder(this).create();
		myDialog1.show();
		myDialog1.getWindow().setLayout(width * 4 / 5, (width * 4 / 5) * 400 /760);
		myDialog1.getWindow().setContentView(R.layout.alert_dialog_layout_1);
		myDialog1.getWindow().findViewById(R.id.alert_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myDialog1.dismiss();
			}
		});
		myDialog1.getWindow().findViewById(R.id.dis_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myDialog1.dismiss();
				// The dialog is closed first; "1" logs out and every other value clears the cache.
				if ("1".equals(distinguish)) {
					clearuserdata();
				}else {
					deletefile();
				}
			}
		});
		TextView tx = (TextView) myDialog1.getWindow().findViewById(R.id.showtx);
		Button btn1 = (Button)myDialog1.getWindow().findViewById(R.id.dis_btn);
		if ("1".equals(distinguish)) {
			btn1.setText("注销");
		}else {
			btn1.setText("清空");
		}
		tx.setText(msg);
	}
	/**
	 * Blanks the stored id, commits, then calls Staticdata.setuserid so it runs after the entry is
	 * empty.
	 */
	private void clearuserdata() {
		// 私有数据
		SharedPreferences preferencesset = getSharedPreferences("Dance",
				MODE_PRIVATE);
		// 实例化xml编辑器
		SharedPreferences.Editor editor = preferencesset.edit();
		editor.putString("id", "");
		editor.commit();
		Staticdata.setuserid(this);
		// Uses the static tabHost on AppTab, so AppTab must already have been created before this
		// runs.
		AppTab.tabHost.setCurrentTab(0);
		Intent intent = new Intent(Setup.this, AppTab.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_ins, R.anim.push_right_outs);
	}
}
