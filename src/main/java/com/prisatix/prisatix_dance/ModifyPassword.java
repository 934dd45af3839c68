/*
 * Changes the signed-in member's password. submitdata checks that the new password and its
 * confirmation match, then posts the member id, the old password and the new password to the
 * server. The server's msg is shown as a toast after every parsed reply, and a res of 1 also
 * closes the screen. A network failure or an unparsable reply shows a generic failure toast
 * instead.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.prisatix.prisatix_dance.utils.ProgressDilog;
import com.prisatix.prisatix_dance.utils.SetHead;
import com.prisatix.prisatix_dance.utils.Staticdata;
import com.prisatix.prisatix_dance.utils.iphonedlong;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPassword extends Activity{
	/**
	 * Password change endpoint; a submit posts to it only when the match check passes.
	 */
	private String url=Staticdata.SERVICESURL+"/json/member/changepwd.aspx";
	@ViewInject(R.id.mf_heads)
	private RelativeLayout head=null;
	@ViewInject(R.id.originalpassword)
	private EditText originalpassword=null;
	@ViewInject(R.id.determine_pwd)
	private EditText determine_pwd=null;
	@ViewInject(R.id.new_pwd)
	private EditText new_pwd=null;
	@OnClick(R.id.mf_fn)
	private void OnfnClick(View v){
		switch (v.getId()) {
		case R.id.mf_fn:
			finish();
			overridePendingTransition(R.anim.push_right_ins, R.anim.push_right_outs);
			break;
		default:
			break;
		}
	}
	@OnClick(R.id.mf_submit)
	private void OnSubmit(View v){
		switch (v.getId()) {
		case R.id.mf_submit:
			submitdata();
			break;
		default:
			break;
		}
	}
	/**
	 * Only the new and confirm fields are compared here; the old password is checked by the server
	 * alone. Two empty fields count as matching, so a blank new password still reaches the server.
	 */
	private void submitdata(){
		String oldpwd=originalpassword.getText().toString();
		String newpwd=new_pwd.getText().toString();
		String determinepwd=determine_pwd.getText().toString();
		String userid=Staticdata.getuserid();
		if(!newpwd.equals(determinepwd)){
			iphonedlong.toast(this, "两次输入密码不一致");
		}else{
			RequestParams params=new RequestParams();
			params.addBodyParameter("memberid", userid);
			params.addBodyParameter("oldpwd", oldpwd);
			params.addBodyParameter("newpwd", newpwd);
			ProgressDilog.showdilog(this, "请稍后...");
			HttpUtils httpUtils=new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					ProgressDilog.dismiss();
					iphonedlong.toast(ModifyPassword.this, "操作失败");
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					// The dialog is closed before parsing, so it goes away whatever the reply
					// holds.
					ProgressDilog.dismiss();
					try {
						JSONObject json=new JSONObject(arg0.result);
						int res=json.getInt("res");
						// finish does not end the method, so the msg toast below still shows after
						// a successful change.
						if(res==1){
							finish();
						}
							String msg=json.getString("msg");
							iphonedlong.toast(ModifyPassword.this, msg);
					} catch (JSONException e) {
						e.printStackTrace();
						ProgressDilog.dismiss();
						iphonedlong.toast(ModifyPassword.this, "操作失败");
					}
				}
			});
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modifypassword);
		ViewUtils.inject(this);
		initview();
	}
	private void initview(){
		SetHead.sethead(this, head);
		
	}
}
