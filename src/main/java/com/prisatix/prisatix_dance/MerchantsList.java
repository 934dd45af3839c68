/*
 * Shows a paged list of shops from the server, sorted by one of three tabs, reloaded by pulling
 * down and extended by scrolling to the end. getdata posts the sort order, the location from
 * Staticdata, the city and a page number. It parses the elements array into ShopList objects and
 * hands them to timeHandler, tagged START_ONE, START_DOWN or ON_PULL. The handler then replaces or
 * appends to shopdata, which the adapter shares. isorder keeps the selected tab for later
 * refreshes and page loads, PN holds the next page number, and tapping a row opens ShopDetails for
 * that shop.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.prisatix.wudao.adapter.ShopListAdapter;
import com.prisatix.prisatix_dance.Bean.ShopList;
import com.prisatix.prisatix_dance.utils.ProgressDilog;
import com.prisatix.prisatix_dance.utils.SetHead;
import com.prisatix.prisatix_dance.utils.Staticdata;
import com.prisatix.prisatix_dance.utils.iphonedlong;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsList extends Activity{
	/**
	 * Endpoint for the list request; every page and every sort order is posted to this same
	 * address.
	 */
	private String url=Staticdata.SERVICESURL+"/json/shop/list.aspx";
	@ViewInject(R.id.one)
	private TextView one=null;
	@ViewInject(R.id.two)
	private TextView two=null;
	@ViewInject(R.id.three)
	private TextView three=null;
	@ViewInject(R.id.view_one)
	private View view_one=null;
	@ViewInject(R.id.view_two)
	private View view_two=null;
	@ViewInject(R.id.view_three)
	private View view_three=null;
	@ViewInject(R.id.mlist_heads)
	private RelativeLayout head=null;
	@ViewInject(R.id.pull_refresh_list_mlist)
	private PullToRefreshListView mPullRefreshListView=null;
	/**
	 * Inner ListView of the pull-to-refresh widget, taken in initview; the adapter is set on this
	 * view, not on the wrapper.
	 */
	private ListView actualListView=null;
	/**
	 * Built over shopdata, so the handler changes that list's contents and then notifies or
	 * rebuilds this adapter.
	 */
	private ShopListAdapter adapter;
	/**
	 * Tab label ids and tab container ids, both kept in the header's one, two, three order.
	 */
	private List<Integer> headlist=new ArrayList<Integer>();
	private List<Integer> headlistview=new ArrayList<Integer>();
	/**
	 * Rows currently shown; the adapter holds this same list, so it is cleared and refilled in
	 * place rather than replaced.
	 */
	private List<ShopList> shopdata=new ArrayList<ShopList>();
	/**
	 * Sort order of the last tapped tab, sent again on pull-down refresh and page loads; it stays
	 * empty until a tab is tapped, so a refresh before any tap posts an empty order even though
	 * the first load used default.
	 */
	private String isorder="";
	/**
	 * Values for Message.what that tell timeHandler how to apply a page: START_ONE for the first
	 * or a tab load, START_DOWN for a pull-down refresh, ON_PULL for the next page at the end of
	 * the list.
	 */
	protected static final int START_ONE = 0;
	protected static final int START_DOWN = 1;
	protected static final int ON_PULL = 2;
	private PullToRefreshBase.Mode CurrentMode;
	/**
	 * Next page number to request when the last row shows; first, tab and refresh loads all fetch
	 * page 1, so it is reset to 2 after each of them.
	 */
	private int PN=2;
	@OnClick(R.id.mlist_fn)
	private void OnheadOnClick(View v){
		switch (v.getId()) {
		case R.id.mlist_fn:
			finish();
			overridePendingTransition(R.anim.push_right_ins, R.anim.push_right_outs);
			break;

		default:
			break;
		}
	}
	/**
	 * Each tab restyles the header and reloads page 1 with its order; isorder is stored after the
	 * call, which doesn't matter because the request only reads the order passed in.
	 */
	@OnClick({R.id.mer_one,R.id.mer_two,R.id.mer_three})
	private void OnswitchOnclick(View v){
		switch (v.getId()) {
		case R.id.mer_one:
			Modifystyle("default");
			getdata(START_ONE,"default",1);
			isorder="default";
			break;
		case R.id.mer_two:
			Modifystyle("level");
			getdata(START_ONE,"level",1);
			isorder="level";
			break;
		case R.id.mer_three:
			Modifystyle("distance");
			getdata(START_ONE,"distance",1);
			isorder="distance";
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.merchantslist);
		ViewUtils.inject(this);
		initview();
		setonitemclick();
	}
	/**
	 * actualListView is read here so the handler can set the adapter on it once the first page
	 * arrives.
	 */
	private void initview()
	{
		addheadlist();
		Modifystyle("default");
		actualListView=mPullRefreshListView.getRefreshableView();
		SetHead.sethead(this, head);
		getdata(START_ONE,"default",1);
	}
	private void addheadlist() {
		headlist.add(R.id.one);
		headlist.add(R.id.two);
		headlist.add(R.id.three);
		headlistview.add(R.id.mer_one);
		headlistview.add(R.id.mer_two);
		headlistview.add(R.id.mer_three);
	}
	/**
	 * Shows the progress dialog, then posts order, the stored longitude and latitude, a page size
	 * of 10, the page index and the city. A res of 0 shows the server's msg and ends any refresh;
	 * any other res parses elements and sends the list to timeHandler with what, so the caller's
	 * mode decides how rows are merged. For example, getdata(ON_PULL, "level", 3) asks for page 3
	 * of size 10 in level order and appends it.
	 */
	private void getdata(final int what,String order,int index){
		ProgressDilog.showdilog(this, "请稍后...");
		Double getlat=Staticdata.getlat();
		Double getlng=Staticdata.getlng();
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("order", order);
		// The coordinates become strings by concatenation, so a null Double is sent as the text
		// null.
		params.addBodyParameter("lng", getlng+"");
		params.addBodyParameter("lat", getlat+"");
		params.addBodyParameter("ps", "10");
		params.addBodyParameter("pn", index+"");
		params.addBodyParameter("city", Staticdata.cityname);
		Log.e("==========", getlng+":"+getlat);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				iphonedlong.showdilog(MerchantsList.this, "连接超时");
				ProgressDilog.dismiss();
				mPullRefreshListView.onRefreshComplete();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.e("==========", arg0.result);
				JSONObject json=null;
				try {
					json=new JSONObject(arg0.result);
					int res=json.getInt("res");
						if(res==0){
							String msg=json.getString("msg");
							iphonedlong.showdilog(MerchantsList.this, msg);
							mPullRefreshListView.onRefreshComplete();
						}else{
							String elements=json.getString("elements");
							Gson gson=new Gson();
							JsonParser parser=new JsonParser();
							JsonArray provincesArray=(JsonArray) parser.parse(elements);
							List<ShopList> ifdata=gson.fromJson(provincesArray, new TypeToken<List<ShopList>>() {}.getType());
							Message msg=Message.obtain();
							msg.what=what;
							msg.obj=ifdata;
							timeHandler.sendMessage(msg);
						}
				// The dialog is closed on both branches; the list itself only changes once the
				// handler runs.
				ProgressDilog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					ProgressDilog.dismiss();
					// A first or tab load starts no pull gesture, so only refresh and page loads
					// end the refresh animation here.
					if(what!=START_ONE){
						mPullRefreshListView.onRefreshComplete();
					}
				}
			}
		});
	}
	/**
	 * Highlights one tab: white text and a visible indicator view for the chosen tab, appbg text
	 * and invisible views for the others. Any order other than default or distance, such as level,
	 * selects the second tab.
	 */
	private void Modifystyle(String order){
		if("default".equals(order)){
			one.setTextColor(getResources().getColor(R.color.white));
			two.setTextColor(getResources().getColor(R.color.appbg));
			three.setTextColor(getResources().getColor(R.color.appbg));
			view_one.setVisibility(View.VISIBLE);
			view_two.setVisibility(View.INVISIBLE);
			view_three.setVisibility(View.INVISIBLE);
		}else if("distance".equals(order)){
			view_one.setVisibility(View.INVISIBLE);
			view_two.setVisibility(View.INVISIBLE);
			view_three.setVisibility(View.VISIBLE);
			one.setTextColor(getResources().getColor(R.color.appbg));
			two.setTextColor(getResources().getColor(R.color.appbg));
			three.setTextColor(getResources().getColor(R.color.white));
		}else{
			one.setTextColor(getResources().getColor(R.color.appbg));
			two.setTextColor(getResources().getColor(R.color.white));
			three.setTextColor(getResources().getColor(R.color.appbg));
			view_one.setVisibility(View.INVISIBLE);
			view_two.setVisibility(View.VISIBLE);
			view_three.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Created with no looper argument, so it handles messages on the thread that built the
	 * activity, and applies each page according to msg.what.
	 */
	private Handler timeHandler=new Handler(){
		public void handleMessage(Message msg) {
			List<ShopList> result=(List<ShopList>) msg.obj;
			super.handleMessage(msg);
			// A refresh or page-up load after a failed first load builds the adapter first.
			if(adapter==null){
				adapter= new ShopListAdapter(MerchantsList.this,shopdata);
				actualListView.setAdapter(adapter);
			}
			switch (msg.what) {
			// A first or tab load replaces all rows and sets a new adapter over shopdata.
			case START_ONE:
				PN=2;
					shopdata.clear();
					shopdata.addAll(result);
					adapter= new ShopListAdapter(MerchantsList.this,shopdata);
					actualListView.setAdapter(adapter);
				break;
			// A pull-down refresh replaces the rows in place and keeps the current adapter.
			case START_DOWN:
				PN=2;
					shopdata.clear();
					shopdata.addAll(result);
					adapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				break;
			// A page load appends after the existing rows and moves PN on; with pages 1 and 2
			// shown PN is 3, and it becomes 4 once page 3 arrives.
			case ON_PULL:
				PN++;
					shopdata.addAll(result);
					adapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				break;

			default:
				break;
			}
		}
	};
	private void setonitemclick(){
		mPullRefreshListView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// The wrapped list counts a header row before the shops, so position 1 maps to
				// adapter index 0.
				ShopList iteminfo=adapter.getItem(position-1);
				Intent intent=new Intent();
				intent.putExtra("id", iteminfo.getId());
				intent.putExtra("logo", iteminfo.getLogo());
				intent.putExtra("name", iteminfo.getName());
				intent.setClass(MerchantsList.this, ShopDetails.class);
				startActivity(intent);
		       	MerchantsList.this.overridePendingTransition(R.anim.push_left_ins, R.anim.push_left_outs);
			}

		});
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				CurrentMode = refreshView.getCurrentMode();
				// 显示最后更新的时间
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// A pull-down always reloads page 1 with the last tapped order.
				getdata(START_DOWN, isorder, 1);
			}
		});
			mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
				
				@Override
				public void onLastItemVisible() {
					// PN is the next page to load and only advances once a page arrives, so a second
					// trigger is skipped while the progress dialog shows a request still pending.
					if(!ProgressDilog.isshow()){
						getdata(ON_PULL, isorder, PN);
					}
				}
			});
	}
}
