/*
 * Resets a forgotten password in two steps. Tapping the code button makes sendValidation classify
 * the typed phone or email. For an email, the site's endpoint mails a code and returns it in JSON.
 * For a phone, a six-digit code is made locally and posted to an SMS gateway. On success, a
 * Message to handler stores the expected code in msn, records the address in sentto and blocks
 * resending for 60 seconds. Submitting checks the typed code and address against msn and sentto
 * before posting the new password to url.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.prisatix.prisatix_dance.utils.Xmlutil;
import com.prisatix.prisatix_dance.utils.iphonedlong;
import com.prisatix.prisatix_dance.utils.isphone;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class BackPwd extends Activity {

	/**
	 * Password-change endpoint; httpsubmit posts the address and the new password here.
	 */
	private String url = Staticdata.SERVICESURL+"/json/member/changepwd.aspx";
	/**
	 * SMS gateway URL; the system property dance.sms replaces the built-in default when it is set.
	 */
	private String sendmsm=System.getProperty("dance.sms", "http://106.ihuyi.cn/webservice/sms.php?method=Submit");
	/**
	 * Expected code, written only by handler after a send succeeds; while it is still null,
	 * submitdata reports a wrong code for any typed value.
	 */
	private String msn;
	private String sentto;//验证码发往的手机或邮箱
	private String emailurl=Staticdata.SERVICESURL+"/json/validate/email.aspx";
	/**
	 * Address taken from the key field each time the code button is tapped; submitdata and
	 * httpsubmit reuse this copy instead of re-reading the field.
	 */
	private String validation_key;
	private int randomCode;
	@ViewInject(R.id.bk_heads) private RelativeLayout head=null;
	@ViewInject(R.id.backpwd_validation_value) private EditText backpwd_validation_value=null;
	@ViewInject(R.id.backpwd_validation_key) private EditText backpwd_validation_key=null;
	@ViewInject(R.id.backpwd_new_pwd) private EditText backpwd_new_pwd=null;
	@ViewInject(R.id.backpwd_determine_pwd) private EditText backpwd_determine_pwd=null;
	@ViewInject(R.id.backpwd_validation) private TextView backpwd_validation=null;
	/**
	 * Resend lock: handler sets it after a successful send and a delayed task clears it 60000 ms
	 * later; httpemail and httpMsm refuse to send while it is true.
	 */
	private boolean bool=false;//用于60s后释放验证码按钮
	@OnClick(R.id.bk_fn)
	private void OnHeadClick(View v){
		switch (v.getId()) {
		case R.id.bk_fn:
			finish();
			// The slide animation set right after finish() replaces the default exit transition.
			overridePendingTransition(R.anim.push_right_ins, R.anim.push_right_outs);
			break;
		}
	}
	@OnClick(R.id.backpwd_validation)
	private void OnValidation(View v){
		switch (v.getId()) {
		case R.id.backpwd_validation:
			sendValidation();
			break;

		}
	}
	@OnClick(R.id.backpwd_submit)
	private void Onbackpwd_submit(View v){
		switch (v.getId()) {
		case R.id.backpwd_submit:
			submitdata();
			break;

		}
	}
//	点击审核提交资料
	private void submitdata() {
		// Checks run in a fixed order: empty fields, then code and address, then password match;
		// httpsubmit runs only when all three pass.
		String validation_value=backpwd_validation_value.getText().toString();
		String new_pwd=backpwd_new_pwd.getText().toString();
		String determine_pwd=backpwd_determine_pwd.getText().toString();
		if("".equals(validation_value)||"".equals(new_pwd)||"".equals(determine_pwd)){
			iphonedlong.toast(this, "请填写完整");
		}else{
				// sentto changes only on a successful send, but validation_key changes on every
				// tap; if a phone got the code and a later email request fails, the key holds the
				// email while sentto holds the phone, so even the right code is rejected.
				if(!validation_value.equals(msn)||!validation_key.equals(sentto)){
			iphonedlong.toast(this, "验证码错误");
		}else{
			if(!new_pwd.equals(determine_pwd)){
				iphonedlong.toast(this, "确认密码与新密码不一致");
			}else{
				httpsubmit(new_pwd);
			}
		}
		}
	}
	private void httpsubmit(String new_pwd) {
		// The key already equals sentto, which only ever holds an address that passed the email or
		// mobile check, so the else branch sends a mobile number.
		String iskey=isValidation(validation_key);
		RequestParams  params=new RequestParams();
		if("1".equals(iskey)){
			params.addBodyParameter("email", validation_key);
		}else{
			params.addBodyParameter("mobile",validation_key);
		}
		params.addBodyParameter("newpwd", new_pwd);
		// Each callback branch below dismisses this dialog.
		ProgressDilog.showdilog(BackPwd.this, "请稍后...");
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ProgressDilog.dismiss();
				iphonedlong.toast(BackPwd.this, "连接超时,请检查网络");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject json=new JSONObject(arg0.result);
					// finish() does not end this method, so the server's msg is still shown and
					// the dialog closed afterwards; any res other than 1 keeps the screen open
					// with that msg.
					if(json.getInt("res")==1){
						finish();
					}
					String msg=json.getString("msg");
					iphonedlong.toast(BackPwd.this, msg);
					ProgressDilog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					ProgressDilog.dismiss();
					iphonedlong.toast(BackPwd.this, "操作失败");
				}
				
			}
		});
	}
//	点击获取验证码
	private void sendValidation() {
		validation_key=backpwd_validation_key.getText().toString();	
		if(validation_key.equals("")){
			iphonedlong.toast(BackPwd.this, "请输入手机或者邮箱");
		}else{
			// "1" means email, "2" mobile, "3" neither.
			String iskey=isValidation(validation_key);
			if("1".equals(iskey)){
			httpemail(validation_key);
			}else if("2".equals(iskey)){
				// nextInt(900000) gives 0 to 899999; adding 100000 makes it six digits, e.g. 23456
				// becomes 123456. It is drawn before httpMsm checks the lock, yet msn keeps its
				// old value because only handler copies randomCode.
				randomCode = new SecureRandom().nextInt(900000)+100000;
				httpMsm(validation_key);
			}else{
				iphonedlong.toast(BackPwd.this, "输入格式有误");
			}
		}
		
	}
//	判断是email还是手机号
	private String isValidation(String validation) {
		// The email test runs first, so input that passes both tests counts as an email.
		if(isphone.isEmail(validation)) return "1";
		if(isphone.isMobileNum(validation)) return "2";
		return "3";
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.backpwd);
		// Fills the @ViewInject fields and binds the @OnClick methods; it needs the layout set
		// first, and initview relies on head being injected.
		ViewUtils.inject(this);
		initview();
	}

	private void initview() {
		SetHead.sethead(this, head);
	}
	

	
	private void httpemail(final String email) {
		if(bool){
			iphonedlong.toast(BackPwd.this, "两次发送间隔太短,请稍后再试");
		}else{
		RequestParams params=new RequestParams();
		params.addBodyParameter("email", email);
		HttpUtils httpUtils=new HttpUtils();
		ProgressDilog.showdilog(BackPwd.this, "请稍后...");
		httpUtils.send(HttpRequest.HttpMethod.POST, emailurl, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ProgressDilog.dismiss();
				iphonedlong.toast(BackPwd.this, "连接超时,请检查网络"+email);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				
				try {
					JSONObject json=new JSONObject(arg0.result);
					if(json.getInt("res")==1){
						// The server supplies the code, which becomes msn through the what=2
						// message.
						final String code=json.getString("code");
						sentto=email;
						Message msg=handler.obtainMessage();
						msg.what=2;
						msg.obj=code;
						handler.sendMessage(msg);
						iphonedlong.toast(BackPwd.this, "短信已发送");
					}else{
						String msg=json.getString("msg");
						iphonedlong.toast(BackPwd.this, msg);
					}
					ProgressDilog.dismiss();
				} catch (JSONException e) {
					ProgressDilog.dismiss();
					iphonedlong.toast(BackPwd.this, "操作失败");
					e.printStackTrace();
				}
			}
		});
	}
	}

//发送短信验证码
	private void httpMsm(String phone) {
		if(bool){
			iphonedlong.toast(BackPwd.this, "两次发送间隔太短,请稍后再试");
		}else{
	    ProgressDilog.showdilog(BackPwd.this,"请稍后");
		RequestParams params = new RequestParams();  
		// Gateway account and password travel as body parameters on every send.
		params.addBodyParameter("account", "YOUR_SMS_ACCOUNT");     
		params.addBodyParameter("password", "YOUR_SMS_PASSWORD");  
		params.addBodyParameter("mobile", phone);  
		params.addBodyParameter("content", "您的验证码是："+ randomCode + "。请不要把验证码泄露给其他人。");  
		HttpUtils utils=new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, sendmsm, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				iphonedlong.showdilog(BackPwd.this, "发送失败");
				ProgressDilog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.e("-----------", arg0.result);
				// Only a gateway code of "2" counts as sent; anything else shows a failure and
				// leaves msn, sentto and the lock unchanged.
				String code=Xmlutil.getcode(arg0.result);
				if("2".equals(code)){
					sentto=phone;
					Message msg=handler.obtainMessage();
					msg.what=1;
					handler.sendMessage(msg);
				}else{
					iphonedlong.toast(BackPwd.this, "发送失败");
				}
				ProgressDilog.dismiss();
			}
		});
	}
	}
	/**
	 * Both cases store the expected code, set the lock, relabel the button and schedule a reset
	 * after 60000 ms. Case 1 turns randomCode into a string (123456 becomes "123456"); case 2
	 * takes the server's code from msg.obj.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				msn=randomCode+"";
				bool=true;
				backpwd_validation.setText("请等待验证");
				// A new Handler built in handleMessage uses that same thread's looper, so the
				// delayed reset of bool and the label runs there too.
				new Handler().postDelayed(new Runnable() {	
					@Override
					public void run() {
						bool=false;
						backpwd_validation.setText("获取验证码");
				}
				},60000);
				break;
			case 2:
				msn=(String) msg.obj;
				iphonedlong.toast(BackPwd.this, "验证码已经发送到您的邮箱");
				bool=true;
				backpwd_validation.setText("请等待验证");
				new Handler().postDelayed(new Runnable() {	
					@Override
					public void run() {
						bool=false;
						backpwd_validation.setText("获取验证码");
				}
				},60000);
				break;
			}
		}
	};
	
}
