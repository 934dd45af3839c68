/*
 * Account settings menu. Back closes with a right-slide animation; two entries open ModifyPassword
 * or Binding with a left-slide animation. ViewUtils.inject, after setContentView, binds the header
 * field and both @OnClick methods. initview then styles that header through SetHead.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.prisatix.prisatix_dance.utils.SetHead;

//	账户管理 
public class Accountmanagement extends Activity {
	@ViewInject(R.id.account_heads)
	private RelativeLayout head=null;
	@OnClick({R.id.account_fn})
	private void OnfnClick(View v){
		switch (v.getId()) {
		case R.id.account_fn:
			finish();
			overridePendingTransition(R.anim.push_right_ins, R.anim.push_right_outs);
			break;
		}
	}
	@OnClick({R.id.uppwd,R.id.binding})
	private void OnClick(View v){
		// One intent is used for both entries; the clicked view's id picks the target class.
		// overridePendingTransition comes right after startActivity so the animation applies to
		// that move.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.uppwd:
			intent.setClass(this, ModifyPassword.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_ins, R.anim.push_left_outs);
			break;
		case R.id.binding:
			intent.setClass(this, Binding.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_ins, R.anim.push_left_outs);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.accountmanagement);
		ViewUtils.inject(this);
		initview();
	}

	private void initview() {
		SetHead.sethead(this, head);
	}
}
