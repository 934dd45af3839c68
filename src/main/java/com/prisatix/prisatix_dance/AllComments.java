/*
 * Shows a paged list of comments for one shop or one product, whose id and kind come in the
 * launching intent. Every load goes through getdata, which POSTs a page request. On success it
 * turns the response's elements array into Comments and posts the list to timeHandler, tagged with
 * the same what code that started the request. The handler decides by that code whether to replace
 * adapterdata (first load or pull-down refresh) or append to it (scrolling to the last item). PN
 * and loading are shared by the listeners and the handler so pages are asked for in order and one
 * at a time.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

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
import com.prisatix.wudao.adapter.CommentsAdapter;
import com.prisatix.prisatix_dance.Bean.Comments;
import com.prisatix.prisatix_dance.utils.ProgressDilog;
import com.prisatix.prisatix_dance.utils.SetHead;
import com.prisatix.prisatix_dance.utils.Staticdata;
import com.prisatix.prisatix_dance.utils.iphonedlong;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AllComments extends Activity {
	@ViewInject(R.id.pl_heads)
	private RelativeLayout head = null;// 头部
	@ViewInject(R.id.pull_refresh_list_allcomments)
	private PullToRefreshListView mPullRefreshListView = null;
	/**
	 * code picks which parameter id is sent as: "1" means id is a shop id, and any other value,
	 * including null, means a product id.
	 */
	private String id, code;
	private ListView actualListView;
	private CommentsAdapter adapter;
	/**
	 * Next page to request on scroll-to-end. It is set to 2 once page 1 has replaced the list, and
	 * raised by one each time an appended page arrives.
	 */
	private int PN;// 页码
	/**
	 * True while a next-page request has not returned, so that page is not asked for twice.
	 */
	private boolean loading;

	@OnClick(R.id.pl_fn)
	private void OnfnClick(View view) {
		switch (view.getId()) {
		case R.id.pl_fn:
			this.finish();
			this.overridePendingTransition(R.anim.push_right_ins,
					R.anim.push_right_outs);
			break;
		}
	}

	private String url = Staticdata.SERVICESURL + "/json/comment/list.aspx";// 获取评论列表的接口
	private PullToRefreshBase.Mode CurrentMode;// 下拉标识
	private static final int START = 0;// 初始化数据
	protected static final int START_DOWN = 1;// 下拉刷新
	protected static final int ON_PULL = 2;// 上拉加更多
	/**
	 * Backing list owned by this activity and shared by reference with every adapter built here,
	 * so each change to it is followed by notifyDataSetChanged or a new adapter.
	 */
	List<Comments> adapterdata = new ArrayList<Comments>();// 适配器数据

	@SuppressWarnings("unchecked")
	private Handler timeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			List<Comments> result = (List<Comments>) msg.obj;
			super.handleMessage(msg);
			// START_DOWN and ON_PULL call notifyDataSetChanged, so the adapter is made here if
			// the first load has not made it.
			if (adapter == null) {
				adapter = new CommentsAdapter(AllComments.this, adapterdata);
				actualListView.setAdapter(adapter);
			}
			switch (msg.what) {
			case START:// 初始化
				// Page 1 is now on screen, so the next scroll to the end asks for page 2.
				PN = 2;
				adapterdata.clear();
				adapterdata.addAll(result);
				adapter = new CommentsAdapter(AllComments.this, adapterdata);
				actualListView.setAdapter(adapter);
				break;
			case START_DOWN:// 下拉刷新
				PN = 2;
				adapterdata.clear();
				adapterdata.addAll(result);
				adapter.notifyDataSetChanged();
				// Ends the refresh indicator that the pull gesture started.
				mPullRefreshListView.onRefreshComplete();
				break;
			case ON_PULL:// 上拉加更多
				// Only advanced once a page has arrived: after page 2 is appended, PN goes from 2
				// to 3.
				PN++;
				loading = false;
				adapterdata.addAll(result);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.allcomments);
		ViewUtils.inject(this);
		this.initview();
	}

	private void initview() {
		Intent intent = getIntent();
		id = intent.getStringExtra("id");// 店铺的id或者商品的id
		code = intent.getStringExtra("code");
		SetHead.sethead(this, head);
		// The inner ListView must be fetched before getdata runs, because the handler attaches the
		// adapter to it.
		actualListView = mPullRefreshListView.getRefreshableView();
		initlistener();
		getdata(START, 1);// 初始化数据
	}

	/**
	 * what decides two things: whether this request shows the progress dialog (START only), and,
	 * carried back in the Message, how the handler applies the page. index is the 1-based page
	 * number sent as Pn, with 10 comments per page.
	 */
	private void getdata(final int what, int index) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("Ps", "10");// 每页条数
		params.addBodyParameter("Pn", index + "");// 页码
		if ("1".equals(code)) {
			params.addBodyParameter("Shopid", id);
		} else {
			params.addBodyParameter("Productid", id);
		}
		if (what == START) {
			ProgressDilog.showdilog(this, "请稍后...");
		}
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						if (what == START) {
							ProgressDilog.dismiss();
						}
						// Clearing loading lets the next scroll to the end retry the same PN,
						// which was not advanced for this failed page.
						loading = false;
						mPullRefreshListView.onRefreshComplete();
						iphonedlong.toast(AllComments.this, "操作失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String elements = json.getString("elements");
							Gson gson = new Gson();
							JsonParser parser = new JsonParser();
							JsonArray provincesArray = (JsonArray) parser
									.parse(elements);
							List<Comments> ifdata = gson.fromJson(
									provincesArray,
									new TypeToken<List<Comments>>() {
									}.getType());
							// what carries the request kind and obj the parsed list, so the
							// handler needs nothing else from this callback.
							Message msg = Message.obtain();
							msg.what = what;
							msg.obj = ifdata;
							timeHandler.sendMessage(msg);
							if (what == START) {
								ProgressDilog.dismiss();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// A body without the expected JSON ends like a failure: loading is
							// cleared, and the indicator this request started is closed.
							loading = false;
							if (what == START) {
								ProgressDilog.dismiss();
							} else {
								mPullRefreshListView.onRefreshComplete();
							}
						}

					}
				});
	}

	private void initlistener() {
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Current date and time with abbreviated names, shown in the pull header
						// as the last-updated label.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						CurrentMode = refreshView.getCurrentMode();
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// A pull always reloads from page 1, and the handler then resets PN to 2.
						getdata(START_DOWN, 1);
					}
				});

		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// PN is only advanced when the result arrives, so no page is asked for while
						// one is still on its way.
						if (!loading) {
							loading = true;
							getdata(ON_PULL, PN);
						}
					}
				});
	}
}
