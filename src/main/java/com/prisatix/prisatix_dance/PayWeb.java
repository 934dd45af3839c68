package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.prisatix.prisatix_dance.utils.Staticdata;

/**
 * 订单支付页面: 在WebView中打开订单的支付页
 */
public class PayWeb extends Activity {

	@ViewInject(R.id.web)
	private WebView web = null;
	private String url = Staticdata.SERVICESURL + "/json/order/pay.aspx?orderid=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.payweb);
		ViewUtils.inject(this);
		String orderid = getIntent().getStringExtra("orderid");
		web.getSettings().setJavaScriptEnabled(true);
		// 支付页内的跳转留在本WebView中
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(url + orderid);
	}
}
