/*
 * Fetches the user's message list from the server and shows it in a pull-to-refresh list. onCreate
 * injects the annotated views, then initview sets up the header and calls getdata with START.
 * getdata shows a progress dialog and POSTs to the message-list endpoint. On a successful reply it
 * parses each element into a MesBean and posts the list to timeHandler. timeHandler replaces the
 * contents of adapterdata and attaches a new DirectmessagesAdapter to the inner ListView.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.prisatix.wudao.adapter.DirectmessagesAdapter;
import com.prisatix.prisatix_dance.Bean.MesBean;
import com.prisatix.prisatix_dance.utils.ProgressDilog;
import com.prisatix.prisatix_dance.utils.SetHead;
import com.prisatix.prisatix_dance.utils.Staticdata;
import com.prisatix.prisatix_dance.utils.iphonedlong;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息
 * 
 */
public class Directmessages extends Activity {
	/**
	 * Filled by ViewUtils.inject in onCreate, so it is null until then.
	 */
	@ViewInject(R.id.pull_refresh_list_dr)
	private PullToRefreshListView mPullRefreshListView = null;

	/**
	 * Set in initview before any request is sent, so it already exists when timeHandler binds the
	 * adapter.
	 */
	private ListView actualListView;
	private DirectmessagesAdapter adapter;
	@ViewInject(R.id.dm_heads)
	private RelativeLayout head = null;
	private String url = Staticdata.SERVICESURL + "/json/system/messagelist.aspx";
	/**
	 * Message code passed through getdata to timeHandler; the handler only acts on this value and
	 * ignores all others.
	 */
	protected static final int START = 0;

	/**
	 * Backing list shared with the adapter; timeHandler clears and refills it in place.
	 */
	private List<MesBean> adapterdata = new ArrayList<MesBean>();

	@OnClick(R.id.dm_fn)
	private void OnheadOnClick(View v) {
		switch (v.getId()) {
		case R.id.dm_fn:
			finish();
			overridePendingTransition(R.anim.push_right_ins, R.anim.push_right_outs);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.directmessages);
		// Must run before initview, because initview reads the injected fields.
		ViewUtils.inject(this);
		initview();

	}

	private void initview() {
		actualListView = mPullRefreshListView.getRefreshableView();
		// 设置头信息
		SetHead.sethead(this, head);
		getdata(START, 1);

	}

	/**
	 * 用于获取数据
	 * 
	 * @param what
	 * @param lastid
	 */
	private void getdata(final int what, int lastid) {
		ProgressDilog.showdilog(this, "请稍后");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			// A new callback object is built for each request, so each response fills its own
			// fresh list.
			List<MesBean> listbean = new ArrayList<MesBean>();

			@Override
			public void onFailure(HttpException error, String msg) {
				iphonedlong.showdilog(Directmessages.this, "连接超时");
				ProgressDilog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject json = new JSONObject(response.result);
					int res = json.getInt("res");
					// A nonzero res means success with an elements array; zero means failure, and
					// msg is shown to the user.
					if (res != 0) {
						String elements = json.getString("elements");
						JSONArray jn = new JSONArray(elements);
						for (int i = 0; i < jn.length(); i++) {
							JSONObject jo = jn.getJSONObject(i);
							String id = jo.getString("id");
							String message = jo.getString("message");
							String senddate = jo.getString("senddate");
							String sender = jo.getString("sender");
							MesBean bean = new MesBean(id, message, senddate, sender);
							listbean.add(bean);
						}
						ProgressDilog.dismiss();
						// The parsed list is handed to timeHandler so the list update runs in the
						// handler's handleMessage.
						Message message = Message.obtain();
						message.what = what;
						message.obj = listbean;
						timeHandler.sendMessage(message);
					} else {
						ProgressDilog.dismiss();
						String msg = json.getString("msg");
						iphonedlong.showdilog(Directmessages.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ProgressDilog.dismiss();
				}

			}
		});
	}

	private Handler timeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Cast before the switch; for a START message obj always holds the list built in
			// onSuccess.
			List<MesBean> result = (List<MesBean>) msg.obj;
			super.handleMessage(msg);
			switch (msg.what) {
			case START:
				// Clearing before addAll makes a START load replace the list instead of appending
				// to it.
				adapterdata.clear();
				adapterdata.addAll(result);
				adapter = new DirectmessagesAdapter(Directmessages.this, adapterdata);
				actualListView.setAdapter(adapter);
				break;

			default:
				break;
			}
		};
	};
}
