/*
 * Lists the child areas under a parent area whose id arrives as the intent extra "id". On creation
 * it shows a progress dialog and POSTs that id as fatherid. When the response's res field is 1,
 * the elements array is parsed into Province items and shown through a new ProvinceAdapter. The
 * dialog is dismissed on failure, on success and on a malformed body, and any other res value
 * leaves the list empty.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.prisatix.wudao.adapter.ProvinceAdapter;
import com.prisatix.prisatix_dance.Bean.Province;
import com.prisatix.prisatix_dance.utils.ProgressDilog;
import com.prisatix.prisatix_dance.utils.SetHead;
import com.prisatix.prisatix_dance.utils.Staticdata;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Area extends Activity {
	@ViewInject(R.id.area_heads)
	private RelativeLayout head = null;// 头部
	@ViewInject(R.id.area_lv)
	private ListView lv = null;// 适配的ListView
	private ProvinceAdapter adapter;


	@OnItemClick(R.id.area_lv)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Header back button: closes this screen with a slide-right transition.
	 */
	@OnClick(R.id.area_fn)
	private void OnHeadclick(View v) {
		switch (v.getId()) {
		case R.id.area_fn:
			this.finish();
			this.overridePendingTransition(R.anim.push_right_ins,
					R.anim.push_right_outs);
			break;

		}
	}

	private String url = Staticdata.SERVICESURL + "/json/area/list.aspx";// 接口地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.area);
		ViewUtils.inject(this);//初始化控件
		this.initview();//初始化页面数据
	}

	private void initview() {
		SetHead.sethead(this, head);
		String id = this.getIntent().getStringExtra("id");//传递的市县的父级id
		getarea(id);
	}

	private void getarea(String id) {
		ProgressDilog.showdilog(this, "请稍后...");
		RequestParams p = new RequestParams();
		p.addBodyParameter("fatherid", id);
		HttpUtils hu = new HttpUtils();
		hu.send(HttpRequest.HttpMethod.POST, url, p,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						ProgressDilog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// Only res equal to 1 is treated as data; other values skip parsing
							// but still reach the dismiss below.
							if (json.getInt("res") == 1) {
								//获取elements
								String elements = json
										.getString("elements");
								Gson gson = new Gson();
								JsonParser parser = new JsonParser();
								JsonArray Jarray = (JsonArray) parser
										.parse(elements);
								// The TypeToken keeps the element type of the list, so Gson builds
								// Province objects rather than generic maps.
								List<Province> ifdata = gson.fromJson(Jarray,
										new TypeToken<List<Province>>() {
										}.getType());
								showcity(ifdata);
							}
							ProgressDilog.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
							ProgressDilog.dismiss();
						}
					}

				});
	}

	private void showcity(List<Province> ifdata) {
		// Each load builds a new adapter, which replaces whatever the list showed before.
		adapter = new ProvinceAdapter(this, ifdata);
		lv.setAdapter(adapter);
	}
}
