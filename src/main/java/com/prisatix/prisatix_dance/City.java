/*
 * Shows the areas under one parent area and lets the user step further down. The parent id comes
 * in the launching intent's "id" extra. It is posted as "fatherid" to the area list endpoint while
 * a progress dialog is up. When the reply has res 1, its "elements" array is parsed into Province
 * objects and shown through a ProvinceAdapter. Tapping a row opens Area, passing that row's id.
 * The dialog is dismissed on failure, on success and on a JSON error.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.content.Intent;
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

/**************************
 *@Name:个人信息_province--更换省级地区
 *************************
 */
public class City extends Activity {
	@ViewInject(R.id.city_heads)
	private RelativeLayout head=null;
	/**
	 * The same area list endpoint is used elsewhere with other parameters; here it is filtered by
	 * the "fatherid" body parameter.
	 */
	private String url=Staticdata.SERVICESURL+"/json/area/list.aspx";
	@ViewInject(R.id.city_id)
	private ListView lv=null;
	/**
	 * Stays null until the first successful reply, and Onlist reads it to look up the tapped row.
	 */
	private ProvinceAdapter adapter;
	
	//按钮监听
	@OnClick(R.id.city_fn)
	private void OnHeadclick(View v){
		switch(v.getId()){
		case R.id.city_fn:
			this.finish();
			overridePendingTransition(R.anim.push_right_ins, R.anim.push_right_outs);
			break;
		}
	}
	//地区列表监听
	@OnItemClick(R.id.city_id)
	private void Onlist(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent();
		// The click position indexes the adapter directly, so row 0 is the first Province of the
		// reply.
		Province zone=(Province) adapter.getItem(position);
		intent.setClass(City.this, Area.class);
		intent.putExtra("id", zone.getId());
		startActivity(intent);
        overridePendingTransition(R.anim.push_left_ins, R.anim.push_left_outs);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_activity);
		ViewUtils.inject(this);
		//初始化按钮
		initview();
	}
	/**
	 * 初始化按钮,数据
	 */
	private void initview() {
		SetHead.sethead(this, head);
		// The parent id the caller put under "id" becomes the fatherid of the request.
		String city_id=getIntent().getStringExtra("id");
		getcitylist(city_id);
	}
	
	private void getcitylist(String id) {
		//上传参数
		ProgressDilog.showdilog(City.this, "请稍后...");
		RequestParams params=new RequestParams();
		params.addBodyParameter("fatherid", id);
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ProgressDilog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json=new JSONObject(responseInfo.result);
					// A missing "res" key makes getInt throw JSONException, which the catch below
					// handles by dismissing the dialog.
					int result=json.getInt("res");
					//判断后台返回的值,来进行解析
					if (result==1) {
						String elements=json.getString("elements");
						Gson gson=new Gson();
						JsonParser parser=new JsonParser();
						//并建立适配器进行适配
						JsonArray provincesArray=(JsonArray) parser.parse(elements);
						List<Province> ifdata=gson.fromJson(provincesArray, new TypeToken<List<Province>>() {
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
	private void showcity(List<Province> ifdata){
		// A new adapter is built on every successful reply, replacing the one Onlist reads.
		adapter=new ProvinceAdapter(City.this, ifdata);
		lv.setAdapter(adapter);
	}
 
}
