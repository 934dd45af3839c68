/*
 * Shows the registration agreement text and reports back whether the user agreed. The text is
 * whatever GetJsonCityCode.getcode returns for this context and the string passed in. Tapping
 * agree sets result code 100 before finishing. Back finishes without setting a result, so the
 * caller gets RESULT_CANCELED. The caller must use startActivityForResult to see either code.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.prisatix.prisatix_dance.utils.GetJsonCityCode;
import com.prisatix.prisatix_dance.utils.SetHead;

//注册时协议内容
public class Agreement extends Activity {
	@ViewInject(R.id.cont)
	private TextView cont=null;
	@ViewInject(R.id.agreement_heads)
	private RelativeLayout head=null;  
	@OnClick({R.id.agreement_fn,R.id.Agreed})
	private void OnfnClick(View v){
		switch (v.getId()) {
		case R.id.agreement_fn:
			finish();
			break;
		case R.id.Agreed:
			// setResult has to come before finish, or the code would not reach the caller.
			this.setResult(100);      //100 表示同意
			finish();
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.agreement);
		ViewUtils.inject(this);
		String json = "";
		String content = GetJsonCityCode.getcode(this, json);
		cont.setText(content);
		initview();
	}
	private void initview() {
		SetHead.sethead(this, head);
	}

}
