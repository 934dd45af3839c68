/*
 * Lists a member's orders ten at a time in a pull-to-refresh list, filtered by three tabs: all,
 * status 4 and status 1. Every load goes through getorderdata and is tagged START (first entry or
 * tab switch, with a progress dialog), START_DOWN (pull-down refresh) or ON_PULL (end of list
 * reached). The response is parsed with Gson into OrderBean items and posted to timeHandler with
 * that tag. The handler replaces or extends the shared adapterdata list and tracks the next page
 * in PN. The order field remembers the active tab's status so that refresh and paging reuse it.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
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
import com.prisatix.wudao.adapter.SignManagementAdapter;
import com.prisatix.prisatix_dance.Bean.OrderBean;
import com.prisatix.prisatix_dance.utils.ProgressDilog;
import com.prisatix.prisatix_dance.utils.SetHead;
import com.prisatix.prisatix_dance.utils.Staticdata;
import com.prisatix.prisatix_dance.utils.iphonedlong;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//签到管理
public class SignManagement extends Activity {

	/**
	 * These tags travel from request to handler in Message.what and decide whether the dialog
	 * shows and whether results replace or extend the list.
	 */
	private static final int START = 0;
	protected static final int START_DOWN = 1;
	protected static final int ON_PULL = 2;
	private PullToRefreshBase.Mode CurrentMode;
	private ListView actualListView;
	private String user_id;
	/**
	 * Next page to request when paging. START and START_DOWN always fetch page 1, so PN resets to
	 * 2 after them and grows by one for each page appended.
	 */
	private int PN = 2;
	private String url = Staticdata.SERVICESURL + "/json/order/list.aspx";
	/**
	 * Status filter of the selected tab, empty for all; refresh and paging read it so they keep
	 * the tab's filter.
	 */
	private String order = "";
	/**
	 * Single backing list shared with the adapter; it is changed in place and the adapter is
	 * notified.
	 */
	private List<OrderBean> adapterdata = new ArrayList<OrderBean>();
	private SignManagementAdapter adapter;
	@ViewInject(R.id.pull_refresh_list_mg)
	private PullToRefreshListView mPullRefreshListView = null;
	@ViewInject(R.id.mg_heads)
	private RelativeLayout head = null;
	@ViewInject(R.id.mg_one1)
	private TextView one = null;
	@ViewInject(R.id.mg_two2)
	private TextView two = null;
	@ViewInject(R.id.mg_three3)
	private TextView three = null;
	@ViewInject(R.id.mg_view_one1)
	// 标示1
	private View view_one = null;
	@ViewInject(R.id.mg_view_two2)
	// 标示2
	private View view_two = null;
	@ViewInject(R.id.mg_view_three3)
	// 标示3
	private View view_three = null;
	@ViewInject(R.id.nodata)
	private ImageView nodata = null;

	@OnClick({ R.id.mg_fn })
	private void OnheadClick(View v) {

		switch (v.getId()) {
		case R.id.mg_fn:

			finish();
			// The slide-out animation is applied right after finish so that the closing transition
			// uses these resources.
			overridePendingTransition(R.anim.push_right_ins,
					R.anim.push_right_outs);

			break;

		}

	}

	/*
	 * mg_one 全部 mg_two 已打赏 mg_three 未打赏
	 */

	@OnClick({ R.id.mg_one, R.id.mg_two, R.id.mg_three })
	private void OnswitchOnclick(View v) {

		switch (v.getId()) {
		case R.id.mg_one:
			// Each tab restyles the header and reloads page 1 with a dialog, then records its
			// status for later refresh and paging calls.
			Modifystyle("");
			getorderdata(START, 1, "");// 代表取所有数据
			order = "";
			break;
		case R.id.mg_two:
			Modifystyle("4");
			// 已打赏标示是4
			getorderdata(START, 1, "4");
			order = "4";
			break;
		case R.id.mg_three:
			Modifystyle("1");
			getorderdata(START, 1, "1");
			order = "1";
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.signmanagement);
		ViewUtils.inject(this);
		initview();
	}

	private void initview() {
		initListening();// 下拉刷新设置
		actualListView = mPullRefreshListView.getRefreshableView();
		// user_id must be set before the first getorderdata call, which sends it as memberid.
		user_id = Staticdata.getuserid();
		SetHead.sethead(SignManagement.this, head);
		getorderdata(START, 1, "");// 代表取所有数据

	}

	private void initListening() {

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					// 下拉刷新的时间在这里实现
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// 显示最后一次更新的时间
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						CurrentMode = refreshView.getCurrentMode();
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);

						// Pull-down always reloads page 1 with the current tab's filter.
						getorderdata(START_DOWN, 1, order);
					}
				});
		// Add an end-of-list listener
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					// 上拉加载更多在这里实现
					@Override
					public void onLastItemVisible() {
						// Asks for page PN. PN only advances once the handler appends that page,
						// so after a failed or empty response the next attempt requests the same
						// page.
						getorderdata(ON_PULL, PN, order);
					}
				});

	}

	private void getorderdata(final int what, int index, String status) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("memberid", user_id);
		params.addBodyParameter("ps", "10");
		params.addBodyParameter("pn", index + "");
		// An empty status asks for both statuses at once as "1,4".
		if (!"".equals(status)) {
			params.addBodyParameter("status", status);// 已打赏的4 或者未打赏的1
		} else {
			params.addBodyParameter("status", "1,4");
		}
		// 1.上下文，本类的.this
		// 2.对话框提示的信息String
		HttpUtils httpUtils = new HttpUtils();

		// 开启等待对话框
		if (what == START) { // 代表是进入这个页面，显示等待对话框
			ProgressDilog.showdilog(SignManagement.this, "请稍后...");

		}

		// 请求数据
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Only START opened the dialog, so only START closes it; the refresh
						// indicator is completed in every failure.
						if (what == START) {
							ProgressDilog.dismiss();
						}
						mPullRefreshListView.onRefreshComplete();
						iphonedlong.toast(SignManagement.this, "请检查网络");

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.e("=========", arg0.result);

						JSONObject json;
						try {
							json = new JSONObject(arg0.result);
							int res = json.getInt("res");
							int count = json.getInt("count");

							// An empty page while paging marks the end of the list: the spinner
							// stops, no message is sent and PN stays unchanged.
							if (count == 0 && what == ON_PULL) {
								mPullRefreshListView.onRefreshComplete();
							} else {
								if (res == 1) {

									// The empty-state image appears only when a first load or
									// refresh returns nothing; every other successful response
									// hides it.
									if (count == 0
											&& (what == START || what == START_DOWN)) {

										nodata.setVisibility(View.VISIBLE);

									} else {
										nodata.setVisibility(View.GONE);
									}

									String elements = json
											.getString("elements");// 获取数据

									Gson gson = new Gson();
									JsonParser parser = new JsonParser();
									// elements arrives as a JSON string holding an array, so it is
									// parsed again before Gson maps it to OrderBean.
									JsonArray provincesArray = (JsonArray) parser
											.parse(elements);
									List<OrderBean> ifdata = gson
											.fromJson(
													provincesArray,
													new TypeToken<List<OrderBean>>() {
													}.getType());

									// 返回一个message实例
									Message message = Message.obtain();
									// 把数据放到message里面
									message.what = what;
									// The tag goes along with the data so the handler knows
									// whether to replace or append.
									message.obj = ifdata;
									// 发送
									timeHandler.sendMessage(message);
								} else {
									// When res is not 1 no message is sent, so the list keeps its
									// previous contents.
									mPullRefreshListView.onRefreshComplete();
								}
								if (what == START) {
									ProgressDilog.dismiss();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// On malformed JSON a START request only closes the dialog, while
							// refresh and paging only stop their spinner.
							if (what == START) {
								ProgressDilog.dismiss();
							} else {
								mPullRefreshListView.onRefreshComplete();
							}
						}

					}

				});
	}

	private Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is the List<OrderBean> built in onSuccess.
			List<OrderBean> result = (List<OrderBean>) msg.obj;
			super.handleMessage(msg);
			// Makes sure an adapter exists before the START_DOWN or ON_PULL branches call
			// notifyDataSetChanged.
			if (adapter == null) {
				adapter = new SignManagementAdapter(SignManagement.this, adapterdata);
				actualListView.setAdapter(adapter);
			}
			switch (msg.what) {
			case START:
				// The first load builds a fresh adapter; later refreshes reuse it, or the one set
				// above when no first load has succeeded.
				PN = 2;
				adapterdata.clear();
				adapterdata.addAll(result);
				adapter = new SignManagementAdapter(SignManagement.this,
						adapterdata);
				actualListView.setAdapter(adapter);

				break;
			case START_DOWN:
				PN = 2;
				adapterdata.clear();
				adapterdata.addAll(result);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();

				break;
			case ON_PULL:

				// Example: after a first load PN is 2. Reaching the end requests page 2, and when
				// that page arrives PN becomes 3 for the next request.
				PN += 1;
				adapterdata.addAll(result);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();

				break;

			default:
				break;
			}

		}
	};

	/**
	 * Highlights the tab for the given status with white text and a visible indicator. The other
	 * tabs get the appbg colour and an INVISIBLE indicator that still keeps their space. Values
	 * other than "", "4" and "1" change nothing.
	 */
	private void Modifystyle(String order) {
		if ("".equals(order)) {
			one.setTextColor(getResources().getColor(R.color.white));
			two.setTextColor(getResources().getColor(R.color.appbg));
			three.setTextColor(getResources().getColor(R.color.appbg));
			view_one.setVisibility(View.VISIBLE);
			view_two.setVisibility(View.INVISIBLE);
			view_three.setVisibility(View.INVISIBLE);
		} else if ("4".equals(order)) {
			view_one.setVisibility(View.INVISIBLE);
			view_two.setVisibility(View.VISIBLE);
			view_three.setVisibility(View.INVISIBLE);
			one.setTextColor(getResources().getColor(R.color.appbg));
			two.setTextColor(getResources().getColor(R.color.white));
			three.setTextColor(getResources().getColor(R.color.appbg));
		} else if ("1".equals(order)) {
			one.setTextColor(getResources().getColor(R.color.appbg));
			two.setTextColor(getResources().getColor(R.color.appbg));
			three.setTextColor(getResources().getColor(R.color.white));
			view_one.setVisibility(View.INVISIBLE);
			view_two.setVisibility(View.INVISIBLE);
			view_three.setVisibility(View.VISIBLE);

		}
	}
}
