/*
 * Login screen that posts the typed name and password to the login endpoint. When res is 1, it
 * stores the returned member id in the shared preferences file "Dance", calls
 * Staticdata.setuserid, switches the tab host to tab 0 and closes. The header buttons either go
 * back to tab 0 or open registration. The body buttons either open password recovery or start the
 * login.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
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

/**
 * 登录页
 */
public class LoginActivity extends Activity {

	/**
	 * Fixed at construction from Staticdata.SERVICESURL.
	 */
	private String url = new StringBuilder(String.valueOf(Staticdata.SERVICESURL))
			.append("/json/member/login.aspx").toString();
	@ViewInject(R.id.login_heads)
	private RelativeLayout head = null;

	@ViewInject(R.id.user)
	private EditText user = null;

	@ViewInject(R.id.user_pwd)
	private EditText user_pwd = null;

	@OnClick({R.id.login_fn,R.id.login_rs})
	public void HeadOnClick(View v){
	  switch (v.getId()) {
    case R.id.login_fn:
      finish();
      // Runs after finish(). overridePendingTransition, also after finish, gives the closing
      // screen the right-slide animation.
      AppTab.tabHost.setCurrentTab(0);
      overridePendingTransition(R.anim.push_right_ins, R.anim.push_right_outs);
      break;
    case R.id.login_rs:
      Intent intent = new Intent();
      intent.setClass(this, Registered.class);
      startActivity(intent);
      overridePendingTransition(R.anim.push_left_ins, R.anim.push_left_outs);
      break;

    default:
      break;
    }
	}
	@OnClick({R.id.wj,R.id.logins})
	private void OnBodyClick(View v){
	  Intent intent = new Intent();
	  switch (v.getId()) {
    case R.id.wj:
      intent.setClass(this, BackPwd.class);
      startActivity(intent);
      overridePendingTransition(R.anim.push_left_ins, R.anim.push_left_outs);
      break;
      
    case R.id.logins:
      Login();
      break;
      
    default:
      break;
    }
	}
	
  /**
   * Field contents are sent exactly as typed, with no check for empty input.
   */
  private void Login() {
    String username = user.getText().toString();
    String userpwd = user_pwd.getText().toString();  
    httplogin(username, userpwd);
  }
  
  
  
  private void httplogin(String username, String userpwd){
    // Shown before the request, and dismissed in each callback path below.
    ProgressDilog.showdilog(this, "请稍后...");
    HttpUtils httpUtils = new HttpUtils();
    RequestParams params = new RequestParams();
    params.addBodyParameter("loginname", username);
    params.addBodyParameter("loginpwd", userpwd);//密码
    httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
      @Override
      public void onFailure(HttpException arg0, String arg1) {
        iphonedlong.showdilog(LoginActivity.this, "登录失败,请检查网络");
        ProgressDilog.dismiss();
      }
      @Override
      public void onSuccess(ResponseInfo<String> arg0) {
        Log.e("-----------", arg0.result);
        try {
          JSONObject json = new JSONObject(arg0.result);
          int res = json.getInt("res");
          // msg is read before res is checked, so a reply without "msg" goes to the catch even on
          // success. The message is toasted for both outcomes.
          String msg = json.getString("msg");
          iphonedlong.toast(LoginActivity.this, msg);
          ProgressDilog.dismiss();
          if(res == 1){
            String memberid = (String) json.get("memberid");
            // File "Dance" in private mode; other screens read the id from key "id" in it.
            SharedPreferences preferences = LoginActivity.this.getSharedPreferences("Dance", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("id", memberid);
            // commit writes synchronously, so the stored id is already saved when
            // Staticdata.setuserid is called with this context.
            editor.commit();
            Staticdata.setuserid(LoginActivity.this);
            // Switches the shared tab host back to its first tab before this screen closes.
            AppTab.tabHost.setCurrentTab(0);
            LoginActivity.this.finish();
            overridePendingTransition(R.anim.push_left_ins, R.anim.push_left_outs);
          }
        } catch (JSONException e) {
          e.printStackTrace();
          ProgressDilog.dismiss();
          iphonedlong.toast(LoginActivity.this, "登录失败");
        }
      }
    });
}

  
  
  private void initview() {
    SetHead.sethead(this, head);
  }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loginactivity);
		// Injection needs the inflated layout, and initview uses the injected head view.
		ViewUtils.inject(this);
		initview();
	}

}
