/*
 * Links a phone number or email to the signed-in member after proving the user can receive a code
 * there. The code button classifies the input and either has the site mail a code or generates a
 * six-digit code and posts it to an SMS gateway. handler then stores the expected code in msn,
 * records the address in sentto and blocks resending for 60 seconds. The bind button compares the
 * typed code with msn and the current field with sentto, then posts the member id and address to
 * url.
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

public class Binding extends Activity {
	@ViewInject(R.id.binding_heads) private RelativeLayout head=null;
	@ViewInject(R.id.binding_mobile) private EditText binding_mobile=null;
	@ViewInject(R.id.binding_matching) private EditText binding_matching=null;
    /**
     * Re-read from the field both when sending a code and when submitting.
     */
    private String bindingway;//得到的是邮箱或者手机号
    private String sendmsm=System.getProperty("dance.sms", "http://106.ihuyi.cn/webservice/sms.php?method=Submit");
    private String msn;
    private String sentto;//验证码发往的手机或邮箱
    private String emailurl=Staticdata.SERVICESURL+"/json/validate/email.aspx";
    /**
     * Binding endpoint; submitdata posts the member id together with an email or mobile field
     * here.
     */
    private String url=Staticdata.SERVICESURL+"/json/member/info/safebind.aspx";
    private int randomCode;
    /**
     * Resend lock shared by httpemail, httpMsm and handler; cleared 60000 ms after each successful
     * send.
     */
    private boolean bool=false;//用于60s后释放验证码按钮
    @ViewInject(R.id.binding_send_msm) private TextView msm=null;
	@OnClick(R.id.binding_fn)
	private void OnfnClick(View v){
		switch (v.getId()) {
		case R.id.binding_fn:
			finish();
			overridePendingTransition(R.anim.push_right_ins, R.anim.push_right_outs);
			break;
		}
	}

	/**
	 * One handler serves both buttons, branching on the clicked view's id.
	 */
	@OnClick({R.id.binding_send_msm,R.id.binding_bt})
	private void OnBtClick(View v){
		switch (v.getId()) {
		case R.id.binding_send_msm:
			sendValidation();
			break;
		case R.id.binding_bt:
			submitdata();
			break;

		}
	}
	
	private void submitdata() {
		// The field is re-read here, so if the code went to one address and the field now holds
		// another, the address no longer equals sentto and the bind is rejected.
		bindingway = binding_mobile.getText().toString();
			// Before any successful send msn is null, so the first test is already true and the
			// check short-circuits to the error.
			if(!binding_matching.getText().toString().equals(msn)||!bindingway.equals(sentto)){
				iphonedlong.toast(Binding.this, "验证码错误");
				return;
			}
			// Staticdata.getuserid supplies the member id sent with the request.
			String userid=Staticdata.getuserid();
			RequestParams params=new RequestParams();
			params.addBodyParameter("memberid", userid);
			// bindingway equals sentto here, and sentto only ever holds an address that passed one
			// of the two checks, so one of the branches always adds the address.
			String validation=isValidation(bindingway);
			if("1".equals(validation)){
				params.addBodyParameter("email", bindingway);
			}else if("2".equals(validation)){
				params.addBodyParameter("mobile", bindingway);
			}
			ProgressDilog.showdilog(Binding.this,"正在绑定...");
			HttpUtils httpUtils=new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST,url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					ProgressDilog.dismiss();
					iphonedlong.toast(Binding.this, "操作失败");
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					
					try {
						JSONObject json=new JSONObject(arg0.result);
						// finish() does not end this method; the server's msg is still shown and
						// the dialog closed afterwards.
						if(json.getInt("res")==1){
							finish();
						}
						String msg=json.getString("msg");
						iphonedlong.toast(Binding.this, msg);
						ProgressDilog.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
						ProgressDilog.dismiss();
					}
				}
			});
		}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.binding);
		ViewUtils.inject(this);
		initview();
	}

	private void initview() {
		SetHead.sethead(this, head);
	}
	
	private void sendValidation() {
		bindingway=binding_mobile.getText().toString();	
		if(bindingway.equals("")){
			iphonedlong.toast(Binding.this, "请输入手机或者邮箱");
		}else{
			String iskey=isValidation(bindingway);
			if("1".equals(iskey)){
			httpemail(bindingway);
			}else if("2".equals(iskey)){
				 // Six-digit code from 100000 to 999999, e.g. nextInt returning 5 gives 100005; it
				 // is drawn before httpMsm checks the lock.
				 randomCode = new SecureRandom().nextInt(900000)+100000;
				httpMsm(bindingway);
			}else{
				iphonedlong.toast(Binding.this, "输入格式有误");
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


	private void httpemail(final String email) {
		// A send is refused while the 60-second lock from a previous success is active.
		if(bool){
			iphonedlong.toast(Binding.this, "两次发送间隔太短,请稍后再试");
		}else{
		RequestParams params=new RequestParams();
		params.addBodyParameter("email", email);
		HttpUtils httpUtils=new HttpUtils();
		ProgressDilog.showdilog(Binding.this, "请稍后...");
		httpUtils.send(HttpRequest.HttpMethod.POST, emailurl, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ProgressDilog.dismiss();
				iphonedlong.toast(Binding.this, "连接超时,请检查网络"+email);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				
				try {
					JSONObject json=new JSONObject(arg0.result);
					if(json.getInt("res")==1){
						// The server's reply carries the code, which becomes msn through the
						// what=2 message.
						final String code=json.getString("code");
						sentto=email;
						Message msg=handler.obtainMessage();
						msg.what=2;
						msg.obj=code;
						handler.sendMessage(msg);
						iphonedlong.toast(Binding.this, "短信已发送");
					}else{
						String msg=json.getString("msg");
						iphonedlong.toast(Binding.this, msg);
					}
					ProgressDilog.dismiss();
				} catch (JSONException e) {
					ProgressDilog.dismiss();
					iphonedlong.toast(Binding.this, "操作失败");
					e.printStackTrace();
				}
			}
		});
	}
	}

//发送短信验证码
	private void httpMsm(String phone) {
		if(bool){
			iphonedlong.toast(Binding.this, "两次发送间隔太短,请稍后再试");
		}else{
	    ProgressDilog.showdilog(Binding.this,"请稍后");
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
				iphonedlong.showdilog(Binding.this, "发送失败");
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
					iphonedlong.toast(Binding.this, "发送失败");
				}
				ProgressDilog.dismiss();
			}
		});
		}
	}
	/**
	 * Both cases store the expected code, set the lock, relabel the send button and schedule a
	 * reset after 60000 ms. Case 1 turns randomCode into a string; case 2 takes the server's code
	 * from msg.obj.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				msn=randomCode+"";
				bool=true;
				msm.setText("请等待验证");
				// A new Handler created inside handleMessage uses this thread's looper, so the
				// delayed unlock and relabel run on the same thread.
				new Handler().postDelayed(new Runnable() {	
					@Override
					public void run() {
						bool=false;
						msm.setText("获取验证码");
				}
				},60000);
				break;
			case 2:
				msn=(String) msg.obj;
				iphonedlong.toast(Binding.this, "验证码已经发送到您的邮箱");
				bool=true;
				msm.setText("请等待验证");
				new Handler().postDelayed(new Runnable() {	
					@Override
					public void run() {
						bool=false;
						msm.setText("获取验证码");
				}
				},60000);
				break;
			}
		}
	};
}
