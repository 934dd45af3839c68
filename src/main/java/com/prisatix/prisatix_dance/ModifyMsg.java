/*
 * Edits one member profile field. The caller passes a title, the current value, a field key and a
 * result code as extras; the user edits the value, and Update posts it under that key along with
 * the member id. When the server answers res 1, the new text goes back as newvalue with the
 * caller's code as the result code and the screen closes; any other outcome only closes the
 * progress dialog.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyMsg extends Activity{
	@ViewInject(R.id.mod_heads)
	private RelativeLayout head=null;
	@ViewInject(R.id.head_name)
	private TextView headname=null;
	@ViewInject(R.id.ed_value)
	private EditText ed=null;
	private String url=Staticdata.SERVICESURL+"/json/member/info/update.aspx";
	/**
	 * key names the posted field, code is the result code as a string and id is the member id;
	 * initview fills all three before any click can use them.
	 */
	private String key,code,id;
	@OnClick({R.id.mod_fn,R.id.bt})
	private void OnheadClick(View v)
	{
		switch (v.getId()) {
		case R.id.mod_fn:
			finish();
			overridePendingTransition(R.anim.push_right_ins, R.anim.push_right_outs);
			break;
		case R.id.bt:
			String data=ed.getText().toString();
			Update(data,code);
			break;
		default:
			break;
		}
	}
	/**
	 * data is posted as the value of the key parameter, so which server field changes depends
	 * entirely on the key extra.
	 */
	private void Update(final String data,final String codes){
		ProgressDilog.showdilog(this, "请稍后...");
		RequestParams params=new RequestParams();
		params.addBodyParameter("memberid", id);
		params.addBodyParameter(key, data);
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ProgressDilog.dismiss();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject json=new JSONObject(arg0.result);
					int res=json.getInt("res");
					if(res==1){
						Intent intent=new Intent();
						intent.putExtra("newvalue", data);
						// The code extra must hold decimal digits, because Integer.parseInt throws
						// on anything else, null included.
						setResult(Integer.parseInt(codes), intent);
						finish();
					}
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
		setContentView(R.layout.modifymsg);
		ViewUtils.inject(this);
		initview();
	}
	private void initview(){
		// The member id comes from Staticdata when the screen opens, not from the intent.
		id=Staticdata.getuserid();
		SetHead.sethead(this, head);
		Intent intent=getIntent();
		String name=intent.getStringExtra("name");
		String value=intent.getStringExtra("value");
		key=intent.getStringExtra("key");
		code=intent.getStringExtra("code");
		headname.setText(name);
		ed.setText(value);
		// The qq field accepts only digits, with no sign and no decimal point.
		if("qq".equals(key)){
			ed.setKeyListener(new DigitsKeyListener(false, false));
		}
	}
}
