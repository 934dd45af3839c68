/*
 * Shows the member's articles as a paged list, ten per request, with pull-to-refresh and load-more
 * when the last row appears. getlist does the POST and parsing, then hands the parsed list and a
 * mode code to timeHandler, which changes adapterdata and tracks PN, the next page to load. START
 * runs on creation and when the opened add screen returns result code 100, PULL reloads page 1 on
 * a pull gesture, and MORE fetches page PN at the list end.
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
import com.prisatix.wudao.adapter.LeavelistAdapter;
import com.prisatix.prisatix_dance.Bean.Leavelist;
import com.prisatix.prisatix_dance.utils.ProgressDilog;
import com.prisatix.prisatix_dance.utils.SetHead;
import com.prisatix.prisatix_dance.utils.Staticdata;
import com.prisatix.prisatix_dance.utils.iphonedlong;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLeave extends Activity {
	/**
	 * Read once in initview; an empty string means no one is logged in, which blocks opening the
	 * add screen.
	 */
	private String user_id;
	private String listurl=Staticdata.SERVICESURL+"/json/member/article/list.aspx";// 信息列表接口
	
	@ViewInject(R.id.leave_heads)
	private RelativeLayout head = null;
	@ViewInject(R.id.le_pull_refresh_list_if)
	private PullToRefreshListView mPullRefreshListView = null;
	private ListView actualListView = null;
	private List<Leavelist> adapterdata = new ArrayList<Leavelist>();
	private LeavelistAdapter adapter = null;
	private PullToRefreshBase.Mode CurrentMode;
	/**
	 * Next page number for MORE; stays 0 until a START or PULL result arrives.
	 */
	private int PN;// page
	/**
	 * Mode codes carried in Message.what to tell the handler how to merge a result.
	 */
	protected final static int START = 0;
	protected final static int PULL = 1;
	protected final static int MORE = 2;

	/**
	 * All list updates go through this handler so adapterdata and the adapter change on the main
	 * thread.
	 */
	private Handler timeHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			List<Leavelist> result = (List<Leavelist>) msg.obj;
			super.handleMessage(msg);
			if (adapter == null) {
				adapter = new LeavelistAdapter(MyLeave.this, adapterdata);
				actualListView.setAdapter(adapter);
			}
			switch (msg.what) {
			case START:
				// After loading page 1 the next page to fetch is 2; START builds a fresh adapter,
				// and PULL and MORE use the one set above if no START has succeeded yet.
				PN = 2;
				adapterdata.clear();
				adapterdata.addAll(result);
				adapter = new LeavelistAdapter(MyLeave.this, adapterdata);
				actualListView.setAdapter(adapter);

				break;
			// PULL replaces the data and resets PN like START but keeps the current adapter and
			// ends the refresh animation.
			case PULL:
				PN = 2;
				adapterdata.clear();
				adapterdata.addAll(result);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				break;
			case MORE:

				// For example after START PN is 2, so the first MORE fetches page 2 and then sets
				// PN to 3; results are appended, not replacing earlier pages.
				PN++;
				adapterdata.addAll(result);
				adapter.notifyDataSetChanged();

				mPullRefreshListView.onRefreshComplete();

				break;

			default:
				break;
			}
		};
	};

	@OnClick({ R.id.leave_fn, R.id.leave_add })
	private void OnHeadOnclick(View v) {
		Intent in = new Intent();
		switch (v.getId()) {
		case R.id.leave_fn:
			this.finish();
			this.overridePendingTransition(R.anim.push_right_ins,
					R.anim.push_right_outs);
			break;
		case R.id.leave_add:
			// An empty user id shows a login prompt instead of opening the add screen.
			if ("".equals(user_id)) {
				iphonedlong.showdilog(this, "请先登录");
			} else {
				in.setClass(this, OneActivity.class);
				AppTab.set(R.anim.push_left_ins, R.anim.push_left_outs);
				// The reload in onActivityResult keys on the result code 100 sent back by the
				// opened screen, not on this request code.
				this.startActivityForResult(in, 100);
			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.leave);
		ViewUtils.inject(this);
		initview();
		setscroll();
	}

	private void setscroll() {
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Builds the last-updated label from the current date and time in
						// abbreviated form.
						int flags = DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL;

						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(), flags);
						CurrentMode = refreshView.getCurrentMode();
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						getlist(PULL, 1);
					}
				});
		// Add an end-of-list listener
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Fires each time the last row becomes visible and asks for page PN in
						// MORE mode.
						getlist(MORE, PN);
					}
				});
	}

	private void initview() {
		user_id = Staticdata.getuserid();
		actualListView = mPullRefreshListView.getRefreshableView();
		SetHead.sethead(this, head);
		// Only the first load shows the dialog; every callback path dismisses it.
		ProgressDilog.showdilog(MyLeave.this,"请稍后...");
		getlist(START, 1);

	}

	/**
	 * Sends ps as the page size, memberid and pn as the page index; what only decides how
	 * timeHandler merges the result.
	 */
	private void getlist(final int what, int index) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("ps", "10");
		params.addBodyParameter("memberid", user_id);
		params.addBodyParameter("pn", index + "");
		httpUtils.send(HttpRequest.HttpMethod.POST, listurl, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						iphonedlong.showdilog(MyLeave.this, "连接失败,请检查网络");
						ProgressDilog.dismiss();
						// Ends the refresh animation so the user can pull again after a failure.
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject json;
						try {
							json = new JSONObject(responseInfo.result);
							int res = json.getInt("res");
							// res 0 means the server rejected the request and msg holds the
							// reason.
							if (res == 0) {
								String msg = json.getString("msg");
								iphonedlong.showdilog(MyLeave.this, msg);
								ProgressDilog.dismiss();
								mPullRefreshListView.onRefreshComplete();
							} else {
								// elements holds a JSON array string, turned by Gson into a list
								// of Leavelist.
								String elements = json.getString("elements");
								Gson gson = new Gson();
								JsonParser parser = new JsonParser();
								JsonArray provincesArray = (JsonArray) parser
										.parse(elements);
								List<Leavelist> list = gson
										.fromJson(
												provincesArray,
												new TypeToken<List<Leavelist>>() {
												}.getType());
								// The list goes through timeHandler so adapterdata and the adapter
								// change on the main thread.
								Message message = Message.obtain();
								message.what = what;
								message.obj = list;
								timeHandler.sendMessage(message);
								 ProgressDilog.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ProgressDilog.dismiss();
							// A START load comes from no pull gesture, so there is no refresh to
							// complete.
							if (what != START)
								mPullRefreshListView.onRefreshComplete();
						}
					}
				});

	}

	/**
	 * Result code 100 from the add screen reloads page 1 as a fresh START.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 100:
			getlist(START, 1);
			break;
		default:
			break;
		}
	};

}
