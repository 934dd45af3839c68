/*
 * Shows a paged list of items from the server's member article list endpoint in a pull-to-refresh
 * list. getlist posts a page size and page number and parses the "elements" array with Gson. It
 * hands the parsed list to timeHandler with a what code. START replaces the data and rebuilds the
 * adapter, PULL replaces the data and refreshes the adapter, and MORE appends. PN holds the next
 * page to request when the end of the list is reached. The add button opens another screen for a
 * result, and result code 100 reloads page one.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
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

public class Leave extends Activity {

	/**
	 * Built once when the activity is constructed, so a later change to Staticdata.SERVICESURL is
	 * not seen by this instance.
	 */
	private String listurl = new StringBuilder(String.valueOf(Staticdata.SERVICESURL))
			.append("/json/member/article/list.aspx").toString();
	@ViewInject(R.id.leave_heads)
	private RelativeLayout head = null;

	@ViewInject(R.id.le_pull_refresh_list_if)
	private PullToRefreshListView mPullRefreshListView = null;

	private ListView actualListView = null;// listview
	private List<Leavelist> adapterdata = new ArrayList<Leavelist>();
	private LeavelistAdapter adapter = null;
	/**
	 * These what codes pass from getlist through the Message to the handler and choose between
	 * replacing and appending the data.
	 */
	protected static final int START = 0x00;
	protected static final int PULL = START + 1;
	protected static final int MORE = PULL + 1;

	/**
	 * Next page for MORE loads. A START or PULL success sets it to 2, and each MORE success adds
	 * one: after START, reaching the end asks for pn=2, and its success makes PN 3.
	 */
	private int PN;

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, so list
	 * and adapter changes run on the UI thread.
	 */
	private Handler timeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			List<Leavelist> result = (List<Leavelist>) msg.obj;
			super.handleMessage(msg);
			// Guarantees an adapter exists before PULL or MORE call notifyDataSetChanged on it.
			if (adapter == null) {
				adapter = new LeavelistAdapter(Leave.this, adapterdata);
				actualListView.setAdapter(adapter);
			}
			switch (msg.what) {
			case START:
				PN = 2;
				adapterdata.clear();
				adapterdata.addAll(result);
				// START always installs a fresh adapter over the same backing list, even when one
				// already exists.
				adapter = new LeavelistAdapter(Leave.this, adapterdata);
				actualListView.setAdapter(adapter);
				break;
			case PULL:
				PN = 2;
				adapterdata.clear();
				adapterdata.addAll(result);
				adapter.notifyDataSetChanged();
				// PULL comes from the pull gesture, so its indicator must be ended here. START is
				// shown with the progress dialog instead.
				mPullRefreshListView.onRefreshComplete();
				break;
			case MORE:
				// PN grows only after a response is posted, so a failed request leaves it
				// unchanged and the next end-of-list asks for the same page. An empty page still
				// advances it.
				PN++;
				adapterdata.addAll(result);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	@OnClick({ R.id.leave_fn, R.id.leave_add })
	private void OnHeadOnclick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.leave_fn:
			AppTab.tabHost.setCurrentTab(0);
			break;
		case R.id.leave_add:
			// Read at the tap, so a login made after this screen opened is seen here.
			if ("".equals(Staticdata.getuserid())) {
				iphonedlong.showdilog(this, "请先登录");
			} else {
				intent.setClass(this, OneActivity.class);
				AppTab.set(R.anim.push_left_ins, R.anim.push_left_outs);
				// onActivityResult checks only the result code, not this request code 100.
				startActivityForResult(intent, 100);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leave);
		ViewUtils.inject(this);
		initview();
		setscroll();
	}

	private PullToRefreshBase.Mode CurrentMode;

	private void setscroll() {
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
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
						// A pull always reloads page one, and the handler then resets PN to 2.
						getlist(PULL, 1);
					}
				});
		// Add an end-of-list listener
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Asks for page PN, and the handler appends the results under MORE.
						getlist(MORE, PN);
					}
				});
	}

	private String user_id;

	private void initview() {
		user_id = Staticdata.getuserid();
		actualListView = mPullRefreshListView.getRefreshableView();
		SetHead.sethead(this, head);
		// Every callback path in getlist dismisses this dialog.
		ProgressDilog.showdilog(this, "请稍后...");
		getlist(START, 1);
	}

	// 获取列表
	private void getlist(final int what, int index) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Ten items per page, with pn counting from 1.
		params.addBodyParameter("ps", "10");
		params.addBodyParameter("pn", index + "");
		httpUtils.send(HttpRequest.HttpMethod.POST, listurl, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						iphonedlong.toast(Leave.this, "连接失败,请检查网络");
						ProgressDilog.dismiss();
						// Ends any pull indicator, whatever mode the request was made in.
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject json = new JSONObject(arg0.result);
							int res = json.getInt("res");
							// res 0 means a server error with a message; nothing is posted, so the
							// dialog and a pending pull indicator are ended here.
							if (res == 0) {
								String msg = json.getString("msg");
								iphonedlong.showdilog(Leave.this, msg);
								ProgressDilog.dismiss();
								mPullRefreshListView.onRefreshComplete();
							} else {

								// "elements" is read as a string holding a JSON array, then parsed
								// and handed to Gson as that array.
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
								Message message = Message.obtain();
								message.what = what;
								message.obj = list;
								timeHandler.sendMessage(message);
								// The handler runs the list update later, so the dialog can close
								// before the rows appear.
								ProgressDilog.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ProgressDilog.dismiss();
							// A START load has no pull indicator to end.
							if (what != START) {
								mPullRefreshListView.onRefreshComplete();
							}
						}
					}

				});

	}


	// 返回结果码为100时重新加载列表
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only result code 100 reloads page one through START. Other codes leave the list as it
		// is.
		switch (resultCode) {
		case 100:
			getlist(START, 1);
			break;

		default:
			break;
		}
}
}
