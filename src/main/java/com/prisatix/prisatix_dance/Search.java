/*
 * Runs a keyword search over one of two server lists, courses or shops, picked by the label shown
 * in way, and shows the results in one pull-to-refresh list. A search button, a pull-down and
 * reaching the last row each post the keyword and a page number. The HTTP callback parses the
 * elements array with Gson and passes the typed list to timeHandler or courseHandler in a Message.
 * The Message's what code tells the handler to replace, reload or append the rows. The handlers
 * keep the shared PN page counter and the adapters, and setwaychange drops both adapters whenever
 * the mode label changes so the next results rebuild them.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.prisatix.wudao.adapter.ShopListAdapter;
import com.prisatix.prisatix_dance.Bean.GoodsList;
import com.prisatix.prisatix_dance.Bean.ShopList;
import com.prisatix.prisatix_dance.utils.ProgressDilog;
import com.prisatix.prisatix_dance.utils.ScreenSize;
import com.prisatix.prisatix_dance.utils.SetHead;
import com.prisatix.prisatix_dance.utils.Staticdata;
import com.prisatix.prisatix_dance.utils.iphonedlong;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Search extends Activity {

	private View popupWindow_view;
	/**
	 * Built in initpop. The touch listener sets it to null when the popup content is touched while
	 * showing, and getPopupWindow rebuilds it from null.
	 */
	private PopupWindow popupWindow;
	/*
	 * 用于保存当前滑动视图状态
	 */
	private PullToRefreshBase.Mode CurrentMode;
	/**
	 * Backs the shop adapter. The handlers clear or extend this list in place, so an adapter built
	 * over it sees the change after notifyDataSetChanged.
	 */
	List<ShopList> shopdata = new ArrayList<ShopList>();
	private ShopListAdapter adapter1;
	/**
	 * Next page to request when the last row becomes visible. Loads of page 1 reset it to 2, and
	 * each appended page adds one: after a search PN is 2, reaching the end asks for page 2, and
	 * success makes it 3. A failed or empty-keyword request leaves it unchanged, so the same page
	 * is asked for again. Both modes share it.
	 */
	int PN = 2;
	@ViewInject(R.id.search_heads)
	private LinearLayout head = null;
	@ViewInject(R.id.pull_refresh_list_mlist_search)
	private PullToRefreshListView mPullRefreshListView = null;
	@ViewInject(R.id.way)
	private TextView way = null;
	@ViewInject(R.id.ed)
	private EditText ed = null;
	private ListView actualListView;
	private String institutionsurl = Staticdata.SERVICESURL
			+ "/json/shop/list.aspx";
	private String url = Staticdata.SERVICESURL + "/json/product/list.aspx";
	private CourseAdapter adapter;
	/**
	 * Backs the course adapter and is handled the same way as shopdata.
	 */
	List<GoodsList> adapterdata = new ArrayList<GoodsList>();

	/**
	 * Bound by ViewUtils.inject in onCreate. For the mode label, getPopupWindow leaves popupWindow
	 * non-null before it is shown below way, shifted 10dp left and 2dp down.
	 */
	@OnClick({ R.id.fn, R.id.way, R.id.sr })
	private void OnsearchBtClick(View v) {
		switch (v.getId()) {
		case R.id.fn:
			finish();
			overridePendingTransition(R.anim.push_right_ins,
					R.anim.push_right_outs);
			break;
		case R.id.way:
			getPopupWindow();
			int w = ScreenSize.dip2px(this, 10);
			int h = ScreenSize.dip2px(this, 2);
			popupWindow.showAsDropDown(way, -w, h);
			break;
		case R.id.sr:
			searchclick();
			break;
		default:
			break;
		}
	}

	/**
	 * 搜索逻辑
	 */
	private void searchclick() {
		String isway = way.getText().toString();
		// Any label other than the course one, including an empty one, runs a shop search.
		if ("课程".equals(isway)) {
			// START and START_ONE ask the handlers to replace the rows with page 1 and to set a
			// fresh adapter.
			getcourse(1, START);
		} else {
			getinstitutions(1, START_ONE);

		}
	}

	/**
	 * 搜索门店
	 */
	private void getinstitutions(int index, final int what) {
		// index is the page number, and what is the handler code sent back in the Message.
		String kw = ed.getText().toString();
		// An empty keyword shows a toast and returns before any request. This also happens on
		// pull-refresh and scroll-to-end, so the pull indicator is stopped here.
		if ("".equals(kw)) {
			iphonedlong.toast(this, "请输入您要查询的课程或机构");
			mPullRefreshListView.onRefreshComplete();
			return;
		} else {
			// Location comes from Staticdata. A null Double is sent as the text "null" by the
			// string concatenation below.
			Double getlat = Staticdata.getlat();
			Double getlng = Staticdata.getlng();
			RequestParams params = new RequestParams();
			params.addBodyParameter("kw", kw);
			params.addBodyParameter("lng", getlng + "");
			params.addBodyParameter("lat", getlat + "");
			params.addBodyParameter("order", "default");
			// ps asks for ten rows per page request.
			params.addBodyParameter("ps", "10");
			params.addBodyParameter("pn", index + "");
			ProgressDilog.showdilog(this, "正在查询");
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, institutionsurl, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							iphonedlong.toast(Search.this, "操作失败");
							ProgressDilog.dismiss();
							mPullRefreshListView.onRefreshComplete();
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							String result = response.result;

							try {
								JSONObject json = new JSONObject(result);
								int res = json.getInt("res");
								// res 0 shows the server's msg in a dialog and sends nothing to
								// the handler, so the rows and PN stay as they were.
								if (res == 0) {
									String msg = json.getString("msg");
									iphonedlong.showdilog(Search.this, msg);
									mPullRefreshListView.onRefreshComplete();
								} else {
									String elements = json
											.getString("elements");
									Gson gson = new Gson();
									JsonParser parser = new JsonParser();
									// The cast expects elements to hold a JSON array, and the
									// typed list from it becomes message.obj.
									JsonArray provincesArray = (JsonArray) parser
											.parse(elements);
									List<ShopList> ifdata = gson
											.fromJson(
													provincesArray,
													new TypeToken<List<ShopList>>() {
													}.getType());

									// The Message routes the list to timeHandler, which changes
									// the rows on the thread that created the activity.
									Message message = Message.obtain();
									message.what = what;
									message.obj = ifdata;
									timeHandler.sendMessage(message);
								}
								ProgressDilog.dismiss();
							} catch (JSONException e) {
								e.printStackTrace();
								ProgressDilog.dismiss();
								// On a parse failure, a first search (START_ONE) empties the shown
								// shops, while reload and append codes only stop the pull
								// indicator. The inner catch absorbs the case where adapter1 is
								// still null.
								if (what != START_ONE) {
									mPullRefreshListView.onRefreshComplete();
								} else {
									try {
										shopdata.clear();
										adapter1.notifyDataSetChanged();
									} catch (Exception e2) {
									}
								}
							}
						}
					});

		}
	}

	/**
	 * 搜索课程
	 */
	private void getcourse(int pn, final int what) {
		// Mirrors getinstitutions against the course endpoint, without location parameters. pn is
		// the page, and what is the handler code.
		String kw = ed.getText().toString();
		if ("".equals(kw)) {
			iphonedlong.toast(Search.this, "请输入您要查询的课程或机构");
			mPullRefreshListView.onRefreshComplete();
			return;
		} else {
			ProgressDilog.showdilog(Search.this, "请稍后...");
			RequestParams params = new RequestParams();
			params.addBodyParameter("order", "default");
			params.addBodyParameter("ps", "10");
			params.addBodyParameter("pn", pn + "");
			params.addBodyParameter("kw", kw);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							ProgressDilog.dismiss();
							iphonedlong.showdilog(Search.this, "网络连接失败");
							mPullRefreshListView.onRefreshComplete();
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							String result = response.result;
							Log.e("--------------", result);
							try {
								JSONObject json = new JSONObject(result);
								int res = json.getInt("res");
								// Unlike the shop search, res 0 shows a fixed dialog text rather
								// than the server's msg.
								if (res == 0) {
									iphonedlong.showdilog(Search.this, "连接超时");
									mPullRefreshListView.onRefreshComplete();
								} else {
									String elements = json
											.getString("elements");
									Gson gson = new Gson();
									JsonParser parser = new JsonParser();
									JsonArray provincesArray = (JsonArray) parser
											.parse(elements);
									List<GoodsList> ifdata = gson
											.fromJson(
													provincesArray,
													new TypeToken<List<GoodsList>>() {
													}.getType());
									Message message = Message.obtain();
									message.what = what;
									message.obj = ifdata;
									courseHandler.sendMessage(message);
								}
								ProgressDilog.dismiss();
							} catch (JSONException e) {
								e.printStackTrace();
								ProgressDilog.dismiss();
								// A parse failure on a first course search clears the rows and
								// toasts that no matching course was found.
								if (what != START) {
									mPullRefreshListView.onRefreshComplete();
								} else {
									try {
										adapterdata.clear();
										adapter.notifyDataSetChanged();
									} catch (Exception e2) {
									}
									iphonedlong.toast(Search.this, "未查询到相关的课程");
								}
							}
						}
					});

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Hides the navigation bar for this window.
		params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		getWindow().setAttributes(params);
		// requestWindowFeature must come before setContentView. inject must come after it, since
		// inject looks up the annotated views in the layout and binds the @OnClick methods.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);
		ViewUtils.inject(this);
		initview();
	}

	private void initview() {
		// initpop readies popupWindow for the first label tap. actualListView is fetched before
		// setwaychange so the watcher has a list to reset.
		initlistener();
		initpop();
		actualListView = mPullRefreshListView.getRefreshableView();
		SetHead.sethead(this, head);
		setwaychange();
	}

	/**
	 * 设置点击事件
	 */
	private void initlistener() {
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// The current date and time, abbreviated, shown as the last-updated text
						// in the pull header.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 得到当前模式
						CurrentMode = refreshView.getCurrentMode();
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						String waytext = way.getText().toString();
						if ("课程".equals(waytext)) {
							// Code 1 (START_DOWN) reloads page 1 into this mode's adapter, which the
							// handler builds if none is on the list since the last mode switch.
							getcourse(1, START_DOWN);
						} else {
							getinstitutions(1, START_DOWN);
						}
					}
				});
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						String waytext = way.getText().toString();
						if ("课程".equals(waytext)) {
							// Code 2 (ON_PULL) appends page PN to this mode's adapter.
							getcourse(PN, ON_PULL);
						} else {
							getinstitutions(PN, ON_PULL);
						}
					}
				});
		/**
		 * 点击查看各自的详情
		 */
		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						String waytext = way.getText().toString();
						if ("课程".equals(waytext)) {
							Intent intent = new Intent();
							intent.setClass(Search.this, Coursedetails.class);
							// The pull-to-refresh list reports positions one past the adapter
							// index because of its header row, so position 1 is item 0.
							intent.putExtra("id", adapter.getItem(
									position - 1).getId());
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_ins,
									R.anim.push_left_outs);

						} else {
							// Passes id, logo and name to ShopDetails.
							ShopList item = adapter1.getItem(position - 1);
							Intent intent = new Intent();
							intent.putExtra("id", item.getId());
							intent.putExtra("logo", item.getLogo());
							intent.putExtra("name", item.getName());
							intent.setClass(Search.this, ShopDetails.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_ins,
									R.anim.push_left_outs);
						}

					}
				});
	}

	/**
	 * 初始化pop
	 */
	private void initpop() {
		popupWindow_view = getLayoutInflater().inflate(
				R.layout.activity_popupwindow_left, null, false);
		popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Touching the popup content while it shows dismisses it and drops the reference, so the
		// next label tap rebuilds it through getPopupWindow.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		/**
		 * 课程
		 */
		popupWindow_view.findViewById(R.id.bt_one).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The text change fires setwaychange's watcher, which clears the keyword
						// field and the shown rows.
						way.setText("课程");
						popupWindow.dismiss();

					}
				});
		/**
		 * 机构
		 */
		popupWindow_view.findViewById(R.id.bt_two).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Switches to shop mode, with the same reset done by the text watcher.
						way.setText("机构");
						popupWindow.dismiss();
					}
				});
	}

	/**
	 * 监听搜索模式改变
	 */
	private void setwaychange() {
		way.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The hint becomes the search prefix plus the new label. Clearing ed means the
				// keyword must be typed again before the next search.
				ed.setHint("搜索" + s);
				ed.setText("");
				actualListView.setAdapter(null); // the other mode's rows go with the keyword
				adapter = null; // both modes start over: their next rows build a new adapter
				adapter1 = null;
				adapterdata.clear();
				shopdata.clear();
			}
		});
	}

	/**
	 * A non-null popup is only dismissed here, and the caller then shows that same instance. A
	 * null one, left by the touch listener, is rebuilt.
	 */
	private void getPopupWindow() {

		if (null != popupWindow) {
			popupWindow.dismiss();
			return;
		} else {
			initpop();
		}
	}

	/**
	 * 接收数据并刷新列表
	 */
	protected static final int START_DOWN = 0x0001;
	/**
	 * The what codes: START_ONE and START are first searches for shops and courses, START_DOWN is
	 * a pull-down reload of page 1, and ON_PULL is an append of page PN. Both handlers use
	 * START_DOWN and ON_PULL, and each handler is only sent the codes from its own fetch.
	 */
	protected static final int START_ONE = 0x0000;
	protected static final int ON_PULL = 0x0002;
	protected static final int START = 0x0003;
	/**
	 * Applies shop results. The null check gives reload and append an adapter after a mode switch,
	 * and START_ONE then builds another one over the same list anyway.
	 */
	private Handler timeHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			@SuppressWarnings("unchecked")
			List<ShopList> result = (List<ShopList>) msg.obj;
			super.handleMessage(msg);
			if (adapter1 == null) { // no shop search since the last mode switch
				adapter1 = new ShopListAdapter(Search.this, shopdata);
				actualListView.setAdapter(adapter1);
			}
			switch (msg.what) {
			case START_DOWN:
				// Reload replaces the rows with page 1 and expects page 2 next.
				PN = 2;
				shopdata.clear();
				shopdata.addAll(result);
				adapter1.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				break;
			case ON_PULL:
				// Counts up even when the page is empty, so an empty last page still moves PN past
				// it.
				PN++;
				shopdata.addAll(result);
				adapter1.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				break;
			case START_ONE:
				// A first search has no pull in progress, so it ends without onRefreshComplete.
				PN = 2;
				shopdata.clear();
				shopdata.addAll(result);
				adapter1 = new ShopListAdapter(Search.this, shopdata);
				actualListView.setAdapter(adapter1);
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Applies course results. msg.obj must be a List<GoodsList>.
	 */
	private Handler courseHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			@SuppressWarnings("unchecked")
			List<GoodsList> result = (List<GoodsList>) msg.obj;
			super.handleMessage(msg);
			if (adapter == null) { // no course search since the last mode switch
				adapter = new CourseAdapter(Search.this, adapterdata);
				actualListView.setAdapter(adapter);
			}
			switch (msg.what) {
			case START_DOWN:
				PN = 2;
				adapterdata.clear();
				adapterdata.addAll(result);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				break;
			// Course first search, handled like START_ONE.
			case START:
				PN = 2;
				adapterdata.clear();
				adapterdata.addAll(result);
				adapter = new CourseAdapter(Search.this, adapterdata);
				actualListView.setAdapter(adapter);
				break;
			case ON_PULL:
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

}
