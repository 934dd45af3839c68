/*
 * Shows a paged list of courses (GoodsList) from the product list endpoint, filtered to category 1
 * in default order, ten per request. The first load, a pull refresh and reaching the last row all
 * call getgoodsdata with a mode code and a page number. The parsed page is sent to timeHandler,
 * which either replaces or extends adapterdata and moves the next-page counter PN. Tapping a row
 * opens Coursedetails with that row's id. Only the START result builds the adapter, so later
 * refresh, load-more and item clicks depend on it existing.
 */
package com.prisatix.prisatix_dance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.wudao.adapter.CourseAdapter;
import com.prisatix.prisatix_dance.Bean.GoodsList;
import com.prisatix.prisatix_dance.utils.Staticdata;
import com.prisatix.prisatix_dance.utils.iphonedlong;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FargmentTwo extends Fragment{
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private View viewFragment;
	private FragmentActivity activity;
	private PullToRefreshBase.Mode CurrentMode;
	private CourseAdapter adapter;
	/**
	 * Mode codes carried in Message.what. START is the first load, START_DOWN is a pull refresh of
	 * page 1, and ON_PULL appends the next page.
	 */
	protected static final int START= 0;
	protected static final int START_DOWN=1;
	protected static final int ON_PULL= 2;
	/**
	 * Next page to request. It is reset to 2 after any page 1 load and incremented after each
	 * append.
	 */
	private int PN=2;
	/**
	 * This list is shared with the adapter, so it is changed in place and followed by
	 * notifyDataSetChanged.
	 */
	List<GoodsList> adapterdata=new ArrayList<GoodsList>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewFragment= inflater.inflate(R.layout.fragmenttwo, null);
		mPullRefreshListView = (PullToRefreshListView) viewFragment.findViewById(R.id.pull_refresh_list_course_fment);
		activity=getActivity();
		ViewUtils.inject(activity);
		initview();
		return viewFragment;  
	}
	private void initview() {
		initlistener();
		// Has to be set before the START result arrives, because timeHandler puts the adapter on
		// it.
		actualListView = mPullRefreshListView.getRefreshableView();
		getgoodsdata(START,1);
	}
	private void initlistener(){
		//刷新
		mPullRefreshListView .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			  public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			   String label = DateUtils.formatDateTime(activity.getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			   CurrentMode = refreshView.getCurrentMode();
			   refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			      // A pull refresh always reloads from page 1.
			      getgoodsdata(START_DOWN,1); 
			  }
			});
		//加载更多
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			  public void onLastItemVisible() {
				  // Requests page PN, the first page not yet shown.
				  getgoodsdata(ON_PULL,PN); 
			  }
			});
		//Item点击事件监听
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent();
				intent.setClass(activity, Coursedetails.class);
				// The click position counts the pull-to-refresh header row, so one is subtracted
				// to index the adapter. For example, position 1 maps to item 0.
				intent.putExtra("id", adapter.getItem(arg2-1).getId());
				startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_ins,R.anim.push_left_outs);
			}
		});
		
	}
	private String url=Staticdata.SERVICESURL+"/json/product/list.aspx";
	private void getgoodsdata(final int what,int pn){
		RequestParams params=new RequestParams();
		// Fixed query: default order, ten per page, category 1. pn counts from 1.
		params.addBodyParameter("order", "default");
		params.addBodyParameter("ps", "10");
		params.addBodyParameter("pn", ""+pn);
		params.addBodyParameter("cateid", "1");
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				iphonedlong.showdilog(activity, "网络连接失败");
				// A START load was not started by a pull gesture, so there is no refresh indicator
				// to stop.
				if(what!=START){
					 mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("--------------", responseInfo.result);
				try {
					JSONObject json=new JSONObject(responseInfo.result);
					int res=json.getInt("res");
					// res==0 shows a fixed message rather than anything the server sent; any other
					// value carries the rows in elements.
					if(res==0){
						iphonedlong.showdilog(activity, "连接超时");
						mPullRefreshListView.onRefreshComplete();
					}else{
						String elements=json.getString("elements");
						Gson gson=new Gson();
						JsonParser parser = new JsonParser(); // 创建JSON解析器
						// elements holds a JSON array that Gson maps onto List<GoodsList>.
						JsonArray provincesArray = (JsonArray) parser.parse(elements); // 创建JsonArray对象
						List<GoodsList> ifdata=gson.fromJson(provincesArray,new TypeToken<List<GoodsList>>(){}.getType());
						
						Message message=Message.obtain();
						message.what=what;
						message.obj=ifdata;
						timeHandler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(what!=START){
						 mPullRefreshListView.onRefreshComplete();
					}
				}
			}
		});
	}
	  private Handler timeHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				List<GoodsList> result=(List<GoodsList>) msg.obj;
				super.handleMessage(msg);
				// A refresh or load-more after a failed first load builds the adapter first.
				if(adapter==null){
					adapter=new CourseAdapter(activity, adapterdata);
					actualListView.setAdapter(adapter);
				}
				switch (msg.what) {
				case START:
					// Page 1 has just been loaded, so the next page is 2.
					PN=2;
					adapterdata.clear();
					adapterdata.addAll(result);
					adapter=new CourseAdapter(activity, adapterdata);
					actualListView.setAdapter(adapter);
					break;
				case START_DOWN:
					// A refresh resets paging like START but keeps the existing adapter and stops
					// the indicator.
					PN=2;
					adapterdata.clear();
					adapterdata.addAll(result);
					adapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
					break;
				case ON_PULL:
					// For example, after a refresh PN is 2; ON_PULL loads page 2, appends it, and
					// PN becomes 3.
					PN=PN+1;
					adapterdata.addAll(result);
					adapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
					break;

				}
			}
		};
}
