/*
 * Registers a new account, optionally after checking a phone number or email address with a
 * one-time code. Tapping send passes the entered identifier to one of two senders. httpMsm texts a
 * six-digit code generated in this class, and httpemail gets a code back from the server. On
 * success either sender posts to handler, which stores the expected code in msn and starts a
 * 60-second resend lock held in bools. Register then checks the typed code against msn and the
 * identifier against sentto, requires the agreement box, and posts the credentials through
 * httpregister.
 */
package com.prisatix.prisatix_dance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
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

public class Registered extends Activity {
	/**
	 * SMS submit endpoint, read from the dance.sms system property and falling back to the
	 * built-in address when that property is unset.
	 */
	private String sendmsm = System.getProperty("dance.sms", "http://106.ihuyi.cn/webservice/sms.php?method=Submit");// 发送短信接口

	/**
	 * Code generated for the current SMS send; handler copies it into msn only once the gateway
	 * reports success.
	 */
	private int randomCode;

	private String url = Staticdata.SERVICESURL + "/json/member/register.aspx";// 注册接口

	@ViewInject(R.id.rg_heads)
	private RelativeLayout head = null;

	@ViewInject(R.id.mobile)
	private EditText mobile = null;// 手机号码/邮箱
	@ViewInject(R.id.matching)
	private EditText matching = null;// 验证码
	@ViewInject(R.id.pwd)
	private EditText pwd = null;// 密码
	@ViewInject(R.id.c_box)
	private ImageView c_box = null;// 协议选中box
	/**
	 * Expected verification code; it stays null until a send succeeds, so Register rejects phone
	 * or email sign-ups before then, because equals against null is false.
	 */
	private String msn;
	/**
	 * Identifier the code was sent to; Register compares it too, so a code obtained for one number
	 * fails after the field is edited to another.
	 */
	private String sentto;// 验证码发往的手机号/邮箱
	private String emailurl = Staticdata.SERVICESURL+"/json/validate/email.aspx"; //邮件发送接口

	/**
	 * True until the agreement screen returns result code 100; Register refuses to submit while it
	 * is set.
	 */
	private boolean notAgreed = true;
	/**
	 * Resend lock: handler sets it after a successful send and clears it 60000 ms later, and while
	 * it is set httpMsm and httpemail refuse to send.
	 */
	private boolean bools = false;

	@ViewInject(R.id.send_msm)
	private TextView msm = null; // 发送

	@OnClick(R.id.rg_fn)
	private void HeadOnClick(View v) {
		switch (v.getId()) {
		case R.id.rg_fn:
			finish();
			this.overridePendingTransition(R.anim.push_right_ins,
					R.anim.push_right_outs);
			break;

		default:
			break;
		}
	}

	@OnClick({ R.id.send_msm, R.id.xieyi, R.id.login })
	private void OnBodyClick(View v) {
		switch (v.getId()) {
		case R.id.send_msm:
			SendMsm();
			break;
		case R.id.xieyi:
			// When unchecked, a tap opens the agreement screen and waits for onActivityResult;
			// when already checked, a tap just unchecks the box without showing the agreement.
			if (notAgreed) {
				Intent intent = new Intent();
				intent.setClass(Registered.this, Agreement.class);
				startActivityForResult(intent, 100);
			} else {
				c_box.setImageResource(R.drawable.unchecked);
				notAgreed = true;
			}
			break;
		case R.id.login:
			Register();
			break;

		default:
			break;
		}
	}

	private void SendMsm() {
		String phone = mobile.getText().toString();
		// Empty input gets a prompt; input that is neither an email nor a mobile number is treated
		// as a nickname, which Register accepts without any code.
		if (phone.equals("")) {
			iphonedlong.toast(this, "请输入您的用户名");
		} else if (isphone.isEmail(phone)) {
			
			httpemail(phone);
			
		} else if (isphone.isMobileNum(phone)) {
			// nextInt(900000) yields 0 to 899999, so the code spans 100000 to 999999 and always
			// has six digits; for example 0 gives 100000.
			randomCode = new SecureRandom().nextInt(900000) + 100000;
			httpMsm(phone);
		} else {
			iphonedlong.toast(this, "昵称注册不需要验证");
		}
	}

	/**
	 * Created during field initialisation on the activity's main thread, so messages posted from
	 * the HTTP callbacks are handled there and may update views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// SMS success: the code generated here becomes the expected one.
			case 1:
				msn = randomCode + "";
				bools = true;
				msm.setText("请等待验证");
				// Releases the resend lock and restores the button label after 60 seconds.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						bools = false;
						msm.setText("获取验证码");
					}
				},60000);
				break;
			// Email success: the server-issued code carried in msg.obj becomes the expected one.
			case 2:
				String code = (String) msg.obj;
				msn = code;
				iphonedlong.toast(Registered.this, "验证码已经发送到您的邮箱");
				bools = true;
				msm.setText("请等待验证");
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						bools = false;
						msm.setText("获取验证码");
					}
				},60000);
				break;
			
			}
			;
		};
	};
	private void httpemail(final String email){
		if(bools){
			iphonedlong.toast(this, "两次发送间隔太短,请稍后再试");
			return;
		}
		RequestParams params=new RequestParams();
		params.addBodyParameter("email", email);
		HttpUtils httpUtils=new HttpUtils();
		ProgressDilog.showdilog(Registered.this, "请稍后...");
		httpUtils.send(HttpRequest.HttpMethod.POST, emailurl, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String content) {
				ProgressDilog.dismiss();
				// The network failure message appends the address that was attempted.
				iphonedlong.toast(Registered.this, "连接超时,请检查网络" + email);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject json=new JSONObject(response.result);
					int res=json.getInt("res");
					// res 1 means the server sent the mail and returned its code; any other value
					// comes with a message that is shown instead.
					if(res==1){
						String code=json.getString("code");
						// Recorded before posting, so Register can tie the code to this address.
						sentto = email;
						Message msg=handler.obtainMessage();
						msg.what = 2;
						msg.obj = code;
						handler.sendMessage(msg);
					}else{
						String msg=json.getString("msg");
						iphonedlong.toast(Registered.this, msg);
					}
					ProgressDilog.dismiss();
				} catch (JSONException e) {
					ProgressDilog.dismiss();
					iphonedlong.toast(Registered.this, "操作失败");
					e.printStackTrace();
				}
				
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.registered);
		ViewUtils.inject(this);
		initview();
	}

	private void initview() {
		SetHead.sethead(this, head);
	}

	private void httpMsm(final String phone) {
		if(bools){
			iphonedlong.toast(this, "两次发送间隔太短,请稍后再试");
			return;
		}
		ProgressDilog.showdilog(Registered.this, "请稍后");
		RequestParams params = new RequestParams();
		// Gateway credentials go in the form body together with the recipient and a message text
		// that embeds randomCode.
		params.addBodyParameter("account", "YOUR_SMS_ACCOUNT");
		params.addBodyParameter("password", "YOUR_SMS_PASSWORD");
		params.addBodyParameter("mobile", phone);
		params.addBodyParameter("content", "您的验证码是：" + randomCode
				+ "。请不要把验证码泄露给其他人。");
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, sendmsm, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						iphonedlong.showdilog(Registered.this, "发送失败1");
						ProgressDilog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.e("-----------", arg0.result);
						// Xmlutil.getcode pulls the status out of the gateway reply; only "2"
						// counts as sent, and anything else leaves msn and sentto unchanged.
						String code = Xmlutil.getcode(arg0.result);
						if ("2".equals(code)) {
							sentto = phone;
							Message msg = handler.obtainMessage();
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							iphonedlong.toast(Registered.this, "发送失败");
						}
						ProgressDilog.dismiss();
					}
				});

	}

	public void Register() {
		String yzm = matching.getText().toString();
		String phone = mobile.getText().toString();
		String password = pwd.getText().toString();

		// Identifier and password are both required; the code field is checked below only for
		// phone or email identifiers.
		if ("".equals(phone) || "".equals(password)) {
			iphonedlong.toast(this, "资料不齐全");
			return;
		}

		// Both branches need the typed code to equal msn and the identifier to equal sentto; for
		// example, a code sent to one number fails if the field now holds another.
		if (isphone.isMobileNum(phone)) {
			if (!yzm.equals(msn) || !phone.equals(sentto)) {
				iphonedlong.toast(this, "验证码错误或为空");
				return;
			}
		} else if (isphone.isEmail(phone)) {
			if (!yzm.equals(msn) || !phone.equals(sentto)) {
				iphonedlong.toast(this, "验证码错误或为空");
				return;
			}
		}
		// Agreement is checked after the code, so a wrong code is reported first.
		if (notAgreed) {
			iphonedlong.toast(this, "协议未选中");
			return;
		}

		httpregister(phone, password);
	}

	private void httpregister(String user_name, String user_pwd) {
		ProgressDilog.showdilog(this, "请稍后...");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("loginname", user_name); // 用户名
		params.addBodyParameter("loginpwd", user_pwd); // 密码
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						iphonedlong.toast(Registered.this, "注册失败");
						ProgressDilog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject json = new JSONObject(arg0.result);
							// The server message is shown on either outcome; only res 1 closes the
							// screen with the slide-out animation.
							int res = json.getInt("res");
							String msg = json.getString("msg");
							ProgressDilog.dismiss();
							iphonedlong.toast(Registered.this, msg);
							if (res == 1) {
								finish();
								overridePendingTransition(
										R.anim.push_right_ins,
										R.anim.push_right_outs);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ProgressDilog.dismiss();
						}
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Compares the result code, not the request code, with 100; any other result leaves the
		// box unchecked.
		if (100 == (resultCode)) {
			notAgreed = false;
			c_box.setImageResource(R.drawable.checked);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
