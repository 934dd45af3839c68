/*
 * Shows the shop's products that match the attr value "recommend", ten per page, with
 * pull-to-refresh and load-on-scroll paging for the shop id held in ShopDetails.id. All loads go
 * through getgoodsdata, which posts the request and passes the decoded GoodsList page to
 * timeHandler with a code saying how it was triggered. START builds the adapter over adapterdata,
 * START_DOWN replaces that list's contents, and ON_PULL appends to it. PN tracks the next page to
 * request. Tapping a row opens Coursedetails with the product's id.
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

public class ShopFragmentTwo extends Fragment {
	private FragmentActivity activity;
	private View viewFragment;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	/**
	 * Message codes that select how timeHandler merges a page: first load, pull down, or bottom
	 * reached.
	 */
	protected static final int START = 0;// 开始请求
	protected static final int START_DOWN = 1;// 下拉请求
	protected static final int ON_PULL = 2;// 上拉请求
	private PullToRefreshBase.Mode CurrentMode;
	/**
	 * Next page for scrolling. It starts at 2 because the initial load fetches page 1, and it
	 * returns to 2 whenever page 1 is fetched again.
	 */
	private int PN=2;
	/**
	 * True while a bottom-reached page request has not returned, so that page is not asked for
	 * twice.
	 */
	private boolean loading;
	private boolean mIsVisibleToUser = false;
	/**
	 * Shared with the adapter and always modified in place, so notifyDataSetChanged is enough to
	 * update the view.
	 */
	List<GoodsList> adapterdata = new ArrayList<GoodsList>();
	private String url=Staticdata.SERVICESURL + "/json/product/list.aspx";
	private CourseAdapter adapter;
	 @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		 viewFragment =inflater.inflate(R.layout.shopfragmenttwo, null);
		 mPullRefreshListView = (PullToRefreshListView) viewFragment.findViewById(R.id.pull_refresh_list_shoptwo);
			activity = getActivity();
			ViewUtils.inject(activity);
			initview();

			return viewFragment;
	 }   
	 
	    private void initview() {
			actualListView = mPullRefreshListView.getRefreshableView();
			initlistener();
			getgoodsdata(START, 1);
		}
	    private void initlistener() {
			mPullRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
							String label = DateUtils.formatDateTime(activity
									.getApplicationContext(), System
									.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
							CurrentMode = refreshView.getCurrentMode();
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							// Pulling down always refetches page 1 and replaces the list.
							getgoodsdata(START_DOWN, 1);
						}
					});
			/**
			 * 最后一个item可见的时候，触发的事件
			 */
			mPullRefreshListView
					.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

						@Override
						public void onLastItemVisible() {
							// Asks for page PN unless a page is still on its way, as PN moves
							// on only when that page arrives.
							if (!loading) {
								loading = true;
								getgoodsdata(ON_PULL, PN);
							}
						}
					});
			mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Intent intent=new Intent();
					intent.setClass(activity, Coursedetails.class);
					// Positions in the pull-to-refresh list include its header row, so subtracting
					// one gives the adapter index.
					intent.putExtra("id", adapter.getItem(arg2-1).getId());
					startActivity(intent);
					activity.overridePendingTransition(R.anim.push_left_ins,R.anim.push_left_outs);

					
				}});
		}
	    private void getgoodsdata(final int what,int  pn) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("order","default");
			// Adds the attr value "recommend" to an otherwise identical paged product request.
			params.addBodyParameter("attr","recommend");
			params.addBodyParameter("ps","10");
			// pn is the 1-based page number sent as text; ps fixes the page size at 10.
			params.addBodyParameter("pn",pn+"");
			params.addBodyParameter("shopid",ShopDetails.id);

			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							Log.e("--------------", arg0.result);
							JSONObject json;
							try {
								json = new JSONObject(arg0.result);
								int res = json.getInt("res");
								// res 0 is shown as a connection timeout and nothing is posted to
								// the handler; any other value is parsed as a page.
								if (res == 0) {
									loading = false;
									mPullRefreshListView.onRefreshComplete();
									iphonedlong.showdilog(activity,"连接超时");
								} else {
									String elements = json.getString("elements");
									// 生成json解析对象
									Gson gson = new Gson();
									// 得到解析器
									JsonParser parser = new JsonParser();
									// 解析字符串
									JsonArray provincesArray = (JsonArray) parser.parse(elements);
									// The TypeToken subclass keeps the List<GoodsList> element
									// type, so Gson builds GoodsList objects.
									List<GoodsList> ifdata = gson.fromJson(provincesArray,new TypeToken<List<GoodsList>>(){}.getType());
									Message message = Message.obtain();
									message.what = what;
									message.obj = ifdata;
									// Passing the page with the caller's code moves the merge into
									// handleMessage.
									timeHandler.sendMessage(message);

								}
							} catch (JSONException e1) {
								e1.printStackTrace();
								loading = false;
								// A START load has no pull indicator running, so only refresh and
								// paging loads need onRefreshComplete on a parse error.
								if (what != START) {
									mPullRefreshListView.onRefreshComplete();
								}
							}

						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							loading = false;
							mPullRefreshListView.onRefreshComplete();
							iphonedlong.showdilog(activity,"网络连接失败");

						}
					});
		}
		/**
		 * Applies a decoded page according to msg.what, on the looper of the thread that created
		 * the fragment.
		 */
		private Handler timeHandler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(android.os.Message msg) {
				List<GoodsList> result=(List<GoodsList>) msg.obj;
				super.handleMessage(msg);
				// Refresh and paging loads may arrive before any START page has, so the adapter is
				// made here if it is still missing.
				if (adapter == null) {
					adapter = new CourseAdapter(activity, adapterdata);
					actualListView.setAdapter(adapter);
				}
				switch (msg.what) {
				case START:
					// Example: once page 1 is shown PN is 2, and after page 2 arrives through
					// ON_PULL it becomes 3.
					PN=2;
					adapterdata.clear();
					adapterdata.addAll(result);
					adapter = new CourseAdapter(activity, adapterdata);
					actualListView.setAdapter(adapter);

					break;
				case START_DOWN:
				    PN=2;
					adapterdata.clear();
					adapterdata.addAll(result);
					// The existing adapter sees the refilled list.
					adapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
					break;
				case ON_PULL:
					// Incremented only on arrival, so PN stays the next page not yet loaded.
					PN++;
					loading = false;
					adapterdata.addAll(result);
					adapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
					break;
				}
			}
		};
}
