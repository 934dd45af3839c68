/*
 * Shows a paged list of courses for one category, sorted by a chosen order. Each request posts
 * order, page size 10, page number pn, cateid and the shared city name. The reply's "elements"
 * array is passed to timeHandler with a code saying why the request was made: START for the first
 * load or a sort switch, START_DOWN for pull-to-refresh, and ON_PULL for the next page at the
 * list's end. The handler rewrites or extends adapterdata and advances or resets the page counter
 * PN. The loading flag keeps more than one next-page request from running at once. Tapping a row
 * opens Coursedetails with that course's id.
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
import com.prisatix.wudao.adapter.CourseAdapter;
import com.prisatix.prisatix_dance.Bean.GoodsList;
import com.prisatix.prisatix_dance.utils.ProgressDilog;
import com.prisatix.prisatix_dance.utils.SetHead;
import com.prisatix.prisatix_dance.utils.Staticdata;
import com.prisatix.prisatix_dance.utils.iphonedlong;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**************************
 *@Name:听课--category1--课程分类--课程列表
 *************************
 */
public class Course extends Activity {
	//获取参数
	private String cateid;
	/**
	 * Read from the intent and shown as the page title in name.
	 */
	private String typename;
	private List<Integer> headlist=new ArrayList<Integer>();
	private List<Integer> headlistview=new ArrayList<Integer>();
	/**
	 * The adapter keeps this same list. The handler only clears and refills it, so
	 * notifyDataSetChanged sees every change.
	 */
	private List<GoodsList> adapterdata=new ArrayList<GoodsList>();
	//adaper
	private CourseAdapter adapter;
	//index
	private int PN=2;
	//上拉请求未返回
	private boolean loading;
	//xutils
	@ViewInject(R.id.cursor_heads)
	private RelativeLayout head=null;
	/**
	 * Product list endpoint, paged by "pn" and "ps".
	 */
	private String url=Staticdata.SERVICESURL+"/json/product/list.aspx";
	@ViewInject(R.id.pull_refresh_list_course)
	private PullToRefreshListView mPullRefreshListView = null;
	@ViewInject(R.id.one1)
	private TextView one=null;
	@ViewInject(R.id.two2)
	private TextView two=null;
	@ViewInject(R.id.three3)
	private TextView three=null;
	@ViewInject(R.id.view_one1)
	private View view_one=null;
	@ViewInject(R.id.view_two2)
	private View view_two=null;
	@ViewInject(R.id.view_three3)
	private View view_three=null;
	@ViewInject(R.id.name)
	private TextView name=null;
	//排序
	private String order="default";
	//下拉刷新
	//刷新方向
	private PullToRefreshBase.Mode CurrentMode;
	/**
	 * Codes put in message.what so that timeHandler knows whether to replace the list, refresh it,
	 * or append a page.
	 */
	private static final int START = 0;
	protected static final int START_DOWN = 1;
	protected static final int ON_PULL = 2;
	/**
	 * The ListView inside the pull-to-refresh widget; it must be set before the first reply
	 * reaches the handler.
	 */
	private ListView actualListView;
	//返回按钮
	@OnClick(R.id.cursor_fn)
	private void OnheadOnClick(View v){
		switch(v.getId()){
		case R.id.cursor_fn:
			finish();
			overridePendingTransition(R.anim.push_right_ins, R.anim.push_right_outs);
			break;
		}
	}
	//排序按钮点击事件
	@OnClick({R.id.cursor_one,R.id.cursor_two,R.id.cursor_three})
	private void OnswitchOnclick(View v){
		// Each sort tab highlights itself, reloads page 1 as START, and then stores the order.
		// Later refreshes and next-page loads use that stored order.
		switch(v.getId()){
		case R.id.cursor_one:
			Modifystyle("default");
			getgoodsdata(START,"default",1);
			order="default";
			break;
		case R.id.cursor_two:
			Modifystyle("price");
			getgoodsdata(START,"price",1);
			order="price";
			break;
		case R.id.cursor_three:
			Modifystyle("volume");
			getgoodsdata(START,"volume",1);
			order="volume";
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.course);
		ViewUtils.inject(this);
		//初始化按钮
		initview();
	}
	/**
	 * 初始化按钮,数据
	 */
	private void initview() {
		initlistener();
		//接收id
		Intent intent=getIntent();
		cateid=intent.getStringExtra("cateid");
		typename=intent.getStringExtra("typename");
		name.setText(typename);
		// This is fetched before the first request so the handler can attach adapters to it.
		actualListView = mPullRefreshListView.getRefreshableView();
		//头部信息加载
		SetHead.sethead(Course.this, head);
		addheadlist();		
		//初始化请求数据
		getgoodsdata(START,"default",1);
	}
	
	private void initlistener() {
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 更新时间
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				// The widget's mode at the moment of the pull is kept in CurrentMode.
				CurrentMode = refreshView.getCurrentMode();
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// 下拉刷新操作
				getgoodsdata(START_DOWN,order,1);
			}

		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// 底部操作
				if(!loading){
					loading=true;
					// Asks for page PN. After the first load PN is 2, so the first scroll to the
					// end fetches page 2.
					getgoodsdata(ON_PULL,order,PN);
				}
			}
		});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				intent.setClass(Course.this, Coursedetails.class);
				// The click position is shifted down by one before indexing the adapter, so
				// position 1 maps to the first course.
				intent.putExtra("id",adapter.getItem(position-1).getId());
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_ins, R.anim.push_left_outs);

			}
		});
		
	}
	/**
	 * 课程列表请求
	 * 
	 */
	private void getgoodsdata(final int what,String order,int index){
		//上传参数
		ProgressDilog.showdilog(Course.this, "请稍后...");
		RequestParams params=new RequestParams();
		params.addBodyParameter("order", order);
		// Page size is fixed at 10 rows per request.
		params.addBodyParameter("ps", "10");
		params.addBodyParameter("pn", index+"");
		params.addBodyParameter("cateid", cateid);
		// The city filter comes from static shared state, not from this screen's intent.
		params.addBodyParameter("city", Staticdata.cityname);
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure everything a request might have started is undone: the dialog is
				// closed, loading is cleared so the next scroll can retry, and any refresh
				// animation is stopped.
				ProgressDilog.dismiss();
				loading=false;
				mPullRefreshListView.onRefreshComplete();
				iphonedlong.showdilog(Course.this, "网络连接失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Logs the raw reply body.
				Log.e("--------------",responseInfo.result);
				try {
					//后台返回的参数
					JSONObject json=new JSONObject(responseInfo.result);
					int result=json.getInt("res");
					//判断后台返回的值,来进行解析
					if (result==0) {
						loading=false;
						mPullRefreshListView.onRefreshComplete();
						iphonedlong.showdilog(Course.this, "连接超时");
					}else {
						String elements=json.getString("elements");
						Gson gson=new Gson();
						JsonParser parser=new JsonParser();
						JsonArray provincesArray=(JsonArray) parser.parse(elements);
						List<GoodsList> ifdata=gson.fromJson(provincesArray, new TypeToken<List<GoodsList>>() {
						}.getType()); 
						//handler传递
						Message message=Message.obtain();
						message.what=what;
						message.obj=ifdata;
						timeHandler.sendMessage(message);
					}
					ProgressDilog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					ProgressDilog.dismiss();
					loading=false;
					// The refresh widget is only told it is done for pull and next-page requests.
					if(what!=START){
						mPullRefreshListView.onRefreshComplete();
					}
				}
			}
		});
	}
	//封装
	private Handler timeHandler = new Handler() {
		// Created with no looper argument during the activity's construction, so messages are
		// handled on that thread's looper. The unchecked cast depends on getgoodsdata putting a
		// List<GoodsList> in msg.obj.
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			List<GoodsList> result=(List<GoodsList>) msg.obj;
			super.handleMessage(msg);
			// Pull-down and paging call notifyDataSetChanged, so the adapter is made here if the
			// first load has not made it.
			if(adapter==null){
				adapter=new CourseAdapter(Course.this,adapterdata);
				actualListView.setAdapter(adapter);
			}
			switch (msg.what) {
			case START:
				// The first load creates the adapter.
				PN = 2;
				// Page 1 has just been loaded, so the next page to ask for is 2.
				adapterdata.clear();
				adapterdata.addAll(result);
				adapter=new CourseAdapter(Course.this,adapterdata);
				actualListView.setAdapter(adapter);
				break;
			case START_DOWN:
				// A refresh reloads page 1, so paging restarts at 2 whatever page had been
				// reached.
				PN = 2;
				adapterdata.clear();
				adapterdata.addAll(result);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();// 注意：一定要关闭
				break;
			case ON_PULL:
				// Moves to the next page only after this one arrives. For example, a reply for
				// page 2 sets PN to 3, and loading is cleared so the next scroll asks for page 3.
				PN++;
				loading=false;
				adapterdata.addAll(result);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				break;
			}
		}
	};
	
	/**
	 * 头部按钮初始化
	 */
	//将头部控件放到集合
	private void addheadlist() {
		// Stores the ids of the three header tabs and their marker views in matching order.
		headlist.add(R.id.one);
		headlist.add(R.id.two);
		headlist.add(R.id.three);
		headlistview.add(R.id.mer_one);
		headlistview.add(R.id.mer_two);
		headlistview.add(R.id.mer_three);
	}
	/**
	 * 切换颜色
	 */
	private void Modifystyle(String order) {
		//高亮当前的排序项
		if("default".equals(order)){
			// "default" highlights the first tab: its text turns white, and only its underline
			// view is visible.
			one.setTextColor(getResources().getColor(R.color.white));
			two.setTextColor(getResources().getColor(R.color.appbg));
			three.setTextColor(getResources().getColor(R.color.appbg));
			view_one.setVisibility(View.VISIBLE);
			view_two.setVisibility(View.INVISIBLE);
			view_three.setVisibility(View.INVISIBLE);
		}
		else if("volume".equals(order)){
			// "volume" highlights the third tab.
			view_one.setVisibility(View.INVISIBLE);
			view_two.setVisibility(View.INVISIBLE);
			view_three.setVisibility(View.VISIBLE);
			one.setTextColor(getResources().getColor(R.color.appbg));
			two.setTextColor(getResources().getColor(R.color.appbg));
			three.setTextColor(getResources().getColor(R.color.white));
		}
		else{
			// Any other order, such as "price", highlights the middle tab.
			one.setTextColor(getResources().getColor(R.color.appbg));
			two.setTextColor(getResources().getColor(R.color.white));
			three.setTextColor(getResources().getColor(R.color.appbg));
			view_one.setVisibility(View.INVISIBLE);
			view_two.setVisibility(View.VISIBLE);
			view_three.setVisibility(View.INVISIBLE);
		}
	}
}
