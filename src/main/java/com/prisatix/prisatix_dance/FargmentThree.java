/*
 * Shows a paged list of Leavelist items from the article list endpoint, ten per request, with
 * pull-to-refresh and load-more. The first load, a pull refresh and reaching the last row all call
 * getlist with a mode code and a page number. The parsed page goes to timeHandler, which either
 * replaces or extends adapterdata and advances the next-page counter PN. Only the START result
 * creates the adapter, so PULL and MORE results depend on an earlier successful START.
 */
package com.prisatix.prisatix_dance;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.prisatix.wudao.adapter.LeavelistAdapter;
import com.prisatix.prisatix_dance.Bean.Leavelist;
import com.prisatix.prisatix_dance.utils.Staticdata;
import com.prisatix.prisatix_dance.utils.iphonedlong;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FargmentThree extends Fragment{
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private View viewFragment;
	private FragmentActivity activity;
	private LeavelistAdapter adapter;
	private String listurl=Staticdata.SERVICESURL+"/json/member/article/list.aspx";
	/**
	 * Mode codes carried in Message.what. START is the first load and builds the adapter, PULL
	 * reloads page 1 into it, and MORE appends the next page.
	 */
	protected static final int START= 0;
	protected static final int PULL=1;
	protected static final int MORE=2;
	private PullToRefreshBase.Mode CurrentMode;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewFragment = inflater.inflate(R.layout.fragementthree, null);
		mPullRefreshListView = (PullToRefreshListView) viewFragment.findViewById(R.id.le_pull_refresh_list_three);
		activity=getActivity();
		ViewUtils.inject(activity);
		initview();
		return viewFragment;
	}
	private void initview() {
		setscroll();
		// Has to be set before the START result reaches timeHandler, which puts the adapter on
		// this list.
		actualListView = mPullRefreshListView.getRefreshableView();
		getlist(START,1);
	}
	private void setscroll(){
		//刷新
		mPullRefreshListView .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			  public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			   // The last-updated label shows the current date and time in abbreviated form.
			   String label = DateUtils.formatDateTime(activity.getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			   CurrentMode = refreshView.getCurrentMode();
			   refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			   // A pull refresh always starts again from page 1.
			   getlist(PULL, 1);
			  }
			});
		//加载更多
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			  public void onLastItemVisible() {
				  // Load-more requests page PN, the first page not yet shown.
				  getlist(MORE,PN); 
			  }
			});
	}
	/**
	 * Next page to request. Page 1 is always the first load, so the counter starts at 2.
	 */
	private int PN=2;
	/**
	 * The adapter holds this same list object, so changing it and then calling
	 * notifyDataSetChanged updates the rows.
	 */
	List<Leavelist> adapterdata=new ArrayList<Leavelist>();
	private void getlist(final int what,int p){
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		// Ten rows per page. pn counts from 1, since the first load asks for page 1.
		params.addBodyParameter("ps","10");
		params.addBodyParameter("pn",""+p);
		httpUtils.send(HttpRequest.HttpMethod.POST, listurl, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				iphonedlong.showdilog(activity, "连接失败,请检查网络");
				// START was not triggered by a pull gesture, so there is no refresh indicator to
				// stop.
				if(what!=START){
					 mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json=new JSONObject(responseInfo.result);
					int res=json.getInt("res");
					// res==0 comes with a server msg; any other value carries the rows in
					// elements.
					if(res==0){
						String msg=json.getString("msg");
						iphonedlong.showdilog(activity, msg);
						mPullRefreshListView.onRefreshComplete();
					}else {
						String elements=json.getString("elements");
						Gson gson=new Gson();
						JsonParser parser = new JsonParser(); // 创建JSON解析器
						JsonArray provincesArray = (JsonArray) parser.parse(elements); // 创建JsonArray对象
						List<Leavelist> list=gson.fromJson(provincesArray,new TypeToken<List<Leavelist>>(){}.getType());
						
						Message message=Message.obtain();
						message.what=what;
						message.obj=list;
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
	};
	private Handler timeHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			List<Leavelist> result=(List<Leavelist>) msg.obj;
			super.handleMessage(msg);
			// A refresh or load-more after a failed first load builds the adapter first.
			if(adapter==null){
				adapter=new LeavelistAdapter(activity, adapterdata);
				actualListView.setAdapter(adapter);
			}
			switch (msg.what) {
			case START:
				// Page 1 has just been loaded, so the next page to ask for is 2.
				PN=2;
				adapterdata.clear();
				adapterdata.addAll(result);
				adapter=new LeavelistAdapter(activity, adapterdata);
				actualListView.setAdapter(adapter);
				break;
			case PULL:
				// A refresh resets paging the same way START does, but it keeps the existing
				// adapter and stops the indicator.
				PN=2;
				adapterdata.clear();
				adapterdata.addAll(result);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				break;
			case MORE:
				// For example, after START PN is 2; MORE fetches page 2, appends it, and PN
				// becomes 3.
				PN=PN+1;
				adapterdata.addAll(result);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				break;
			}
		}
	};
}
