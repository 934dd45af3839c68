/*
 * Lists the products of the shop held in ShopDetails.id, ten per page, with pull-to-refresh and
 * load-on-scroll paging. Every load goes through getgoodsdata, which posts the page request and,
 * on a successful parse, hands the decoded GoodsList page to timeHandler tagged START, START_DOWN
 * or ON_PULL. The handler then builds the adapter on the first load, refills adapterdata in place
 * on a pull down, or appends to it when the last row becomes visible. PN always holds the next
 * page number to request. Tapping a row opens Coursedetails with that product's id.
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

public class ShopFragmentThree extends Fragment {
	private FragmentActivity activity;
	private View viewFragment;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	/**
	 * These three codes tell timeHandler how to merge a page into adapterdata.
	 */
	protected static final int START = 0;// 开始请求
	protected static final int START_DOWN = 1;// 下拉请求
	protected static final int ON_PULL = 2;// 上拉请求
	private PullToRefreshBase.Mode CurrentMode;
	private String url=Staticdata.SERVICESURL + "/json/product/list.aspx";
	/**
	 * Next page to fetch when scrolling. It starts at 2 because the first load requests page 1,
	 * and it is reset to 2 whenever page 1 is reloaded.
	 */
	private int PN=2;
	/**
	 * True while a bottom-reached page request has not returned, so that page is not asked for
	 * twice.
	 */
	private boolean loading;
	private CourseAdapter adapter;
	/**
	 * Backing list shared with the adapter; it is changed in place so notifyDataSetChanged can
	 * refresh the view without a new adapter.
	 */
	List<GoodsList> adapterdata = new ArrayList<GoodsList>();
	 @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		 viewFragment =inflater.inflate(R.layout.shopfragmentthree, null);
		 mPullRefreshListView = (PullToRefreshListView) viewFragment.findViewById(R.id.pull_refresh_list_shopthree);
			activity = getActivity();
			ViewUtils.inject(activity);
			initview();

			return viewFragment;
	 } 
	 private void initview() {
			actualListView = mPullRefreshListView.getRefreshableView();
			initlistener();
			// The first load asks for page 1 with START.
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
							// A pull down always reloads page 1 and replaces the whole list.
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
							// Requests page PN unless a page is still on its way, as PN
							// advances only when that page arrives.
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
					// arg2 is counted in the pull-to-refresh list, whose header row shifts
					// positions by one, so arg2-1 is the adapter index.
					intent.putExtra("id", adapter.getItem(arg2-1).getId());
					startActivity(intent);
					activity.overridePendingTransition(R.anim.push_left_ins,R.anim.push_left_outs);

					
				}});
		}
	 private void getgoodsdata(final int what,int  pn) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("order","default");
			// ps is the page size and pn the 1-based page number, both sent as text.
			params.addBodyParameter("ps","10");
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
								// res 0 is treated as a failed request and shows a dialog; any
								// other value is read as success.
								int res = json.getInt("res");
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
									List<GoodsList> ifdata = gson.fromJson(provincesArray,new TypeToken<List<GoodsList>>(){}.getType());
									Message message = Message.obtain();
									message.what = what;
									message.obj = ifdata;
									// The page travels with the caller's code so the merge happens
									// in handleMessage.
									timeHandler.sendMessage(message);

								}
							} catch (JSONException e1) {
								e1.printStackTrace();
								loading = false;
								// A START load was not begun by a pull gesture, so only refresh
								// and paging loads have an indicator to stop here.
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
		 * Merges a decoded page according to msg.what, on the looper of the thread that created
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
					// Example: after the first load PN is 2; each ON_PULL page that arrives adds
					// one, so the next scroll asks for page 3.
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
					// The same list object is refilled, so the existing adapter picks up the new
					// rows.
					adapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
					break;
				case ON_PULL:
					// Advancing PN only after the page arrives keeps it equal to the next page not
					// yet loaded.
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
