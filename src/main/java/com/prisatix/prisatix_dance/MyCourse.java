/*
 * Shows the member's shopping-cart courses fetched by a POST with the member id, lets the user
 * tick rows, and sends the ticked items to Settlement. Tick state lives in a position-keyed map
 * shared through Staticdata: initselected resets it after each load, allchoose sets every entry,
 * and getchoose reads it back against the adapter. The total text is changed through the static
 * setprice, which writes into the static money view, so it only works once this activity has
 * injected its views.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.prisatix.wudao.adapter.MyCourseAdapter;
import com.prisatix.prisatix_dance.Bean.CartBean;
import com.prisatix.prisatix_dance.utils.LongJsonUtil;
import com.prisatix.prisatix_dance.utils.ProgressDilog;
import com.prisatix.prisatix_dance.utils.SetHead;
import com.prisatix.prisatix_dance.utils.Staticdata;
import com.prisatix.prisatix_dance.utils.iphonedlong;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class MyCourse extends Activity {
	
	
	/**
	 * Static so setprice can be called without an instance; it holds the view injected by the most
	 * recently created MyCourse.
	 */
	@ViewInject(R.id.money)
	private  static TextView money=null;//所需总价
	/**
	 * The one map instance handed to Staticdata on each load; it is cleared and reused rather than
	 * replaced.
	 */
	private static HashMap<Integer, Boolean> Selected = new HashMap<Integer, Boolean>();
	@ViewInject(R.id.mycourse_heads)
	private RelativeLayout head=null;
	@ViewInject(R.id.mycourse_lv)
	private ListView lv=null;
	@ViewInject(R.id.c_box)
	private CheckBox c_box=null;
	@ViewInject(R.id.showis)
	private LinearLayout showis=null;
	private String url=Staticdata.SERVICESURL+"/json/member/shoppingcar/list.aspx";
	private MyCourseAdapter adapter=null;
	
	@OnClick(R.id.mycourse_fn)
	private void OnfnClick(View v){
		switch (v.getId()) {
		case R.id.mycourse_fn:
			this.finish();
			this.overridePendingTransition(R.anim.push_right_ins,
					R.anim.push_right_outs);
			break;
		default:
			break;
		}
	}
	@OnClick(R.id.submit)
	private void OnsubmitClick(View v){
		switch (v.getId()) {

		case R.id.submit:
			submitgood();
			break;
			
		default:
			break;
		}
	}
	@OnClick(R.id.c_box)
	private void OnAllSelect(View v){
		switch (v.getId()) {
		case R.id.c_box:
			allchoose();
			break;
		default:
			break;
		}
	}
	/**
	 * Writes the checkbox state to every position from 0 to adapter.getCount()-1, then refreshes
	 * the list so row boxes redraw from the map; needs adapter to exist, so a load must have
	 * succeeded.
	 */
	private void allchoose(){
		if(c_box.isChecked()){
			for (int i = 0; i < adapter.getCount(); i++) {
				Staticdata.getcourseSelected().put(i, true);
			}
		}else{
			for (int i = 0; i < adapter.getCount(); i++) {
				Staticdata.getcourseSelected().put(i, false);
			}
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * getchoose returns null instead of an empty list when nothing is ticked, which is what
	 * triggers the toast here; Settlement must read the list with the bean class name as the key.
	 */
	private void submitgood(){
		List<CartBean> getchoose = getchoose();
		if(getchoose==null){
			iphonedlong.toast(this, "你还没有选择课程");
		}else{
			Intent in = new Intent();
			in.setClass(this, Settlement.class);
			Bundle mBundle=new Bundle();
			mBundle.putSerializable("com.prisatix.prisatix_dance.Bean.CartBean",(Serializable) getchoose);
			in.putExtras(mBundle);
			this.startActivity(in);
			this.overridePendingTransition(R.anim.push_left_ins, R.anim.push_left_outs);
		}
		
	}
	/**
	 * Walks keys 0 to size-1 of the shared map; for example with three rows where 0 and 2 are true
	 * it returns items 0 and 2 in list order. Relies on initselected having put an entry for every
	 * position.
	 */
	private List<CartBean> getchoose(){
		HashMap<Integer, Boolean> getcourseSelected = Staticdata.getcourseSelected();
		List<CartBean> data=new ArrayList<CartBean>();
		for (int i = 0; i < getcourseSelected.size(); i++) {
			Boolean isSelected = getcourseSelected.get(i);
		    if(isSelected){
		    	CartBean item = adapter.getItem(i);
		    	data.add(item);
		    }
		}
		// Turning an empty result into null lets the caller test only for null.
		if(data.size()<=0){
			data=null;
		}
		return data;
		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mycourse);
		// Injection must come before initview, which uses lv, head and showis.
		ViewUtils.inject(this);
		initview();
	}
	
	private void initview() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CartBean item = adapter.getItem(position);
		        String productid = item.getProductid();
				Intent in=new Intent();
				in.setClass(MyCourse.this, Coursedetails.class);
				in.putExtra("id", productid);
				MyCourse.this.startActivity(in);
				MyCourse.this.overridePendingTransition(R.anim.push_left_ins,R.anim.push_left_outs);
			}
			
		});
		SetHead.sethead(this, head);
		getdata();
	}
	
	private void getdata(){
		String userid=Staticdata.getuserid();
		RequestParams params=new RequestParams();
		params.addBodyParameter("memberid", userid);
		// showis stays hidden until a response parses; the progress dialog is dismissed on every
		// outcome.
		showis.setVisibility(View.GONE);
        ProgressDilog.showdilog(this,"请稍后...");
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				 ProgressDilog.dismiss();
				 iphonedlong.toast(MyCourse.this, "连接超时,请检查网络");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("----------------", responseInfo.result);
				try {
					List<CartBean> cartBean = LongJsonUtil.getCartBean(responseInfo.result);
					 ProgressDilog.dismiss();
					 // The adapter is built before initselected, because initselected sizes the
					 // map from adapter.getCount().
					 adapter=new MyCourseAdapter(MyCourse.this, cartBean, true);
					 lv.setAdapter(adapter);
					 initselected();
					 showis.setVisibility(View.VISIBLE);
					
				} catch (JSONException e) {
					// A parse failure is shown as no data yet, and showis stays hidden.
					iphonedlong.toast(MyCourse.this, "还未添加数据");
					ProgressDilog.dismiss();
					e.printStackTrace();
				}
			}
		});
		
	}
	/**
	 * Clearing before refilling drops positions left over from an earlier, longer list.
	 */
	private void initselected(){
		Selected.clear();
		Staticdata.setcourseSelected(Selected);
		for (int i = 0; i < adapter.getCount(); i++) {
			Staticdata.getcourseSelected().put(i, false);
		}
	}
	 /**
	  * price is inserted as given between the fixed label and the currency unit, with no
	  * formatting here.
	  */
	 public static void setprice(String price){
		money.setText("总计 :"+price+"元");
	}
	
	
	
}
