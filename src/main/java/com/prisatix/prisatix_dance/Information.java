/*
 * Shows a paged list of dance news with pull-down refresh, load-more at the last row, and a tap
 * that opens the item's detail screen by id. onCreate injects the views; initview then reads the
 * inner ListView, requests page 1 and attaches the listeners. getifdata shows a progress dialog
 * and posts the page size and number. It then either reveals the find view for empty or failed
 * results, or posts the parsed list to timeHandler with a what code. The handler owns adapterdata
 * and PN, replacing the list for page-1 loads and appending for load-more.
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
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.prisatix.wudao.adapter.InformationAdapter;
import com.prisatix.prisatix_dance.Bean.IfBean;
import com.prisatix.prisatix_dance.utils.ProgressDilog;
import com.prisatix.prisatix_dance.utils.SetHead;
import com.prisatix.prisatix_dance.utils.Staticdata;
import com.prisatix.prisatix_dance.utils.iphonedlong;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @PACKAGE_NAME com.prisatix.prisatix_dance
 * @Descript 舞蹈资讯
 */

public class Information extends Activity {
    private String url = Staticdata.SERVICESURL + "/json/news/list.aspx";
    /**
     * Both params and httpUtils are recreated on every request, so each call starts with only ps
     * and Pn.
     */
    private RequestParams params ;
    private HttpUtils httpUtils;
    private PullToRefreshBase.Mode CurrentMode = null;
    private ListView actualListView;
    private List<IfBean> adapterdata = new ArrayList<IfBean>();
    private InformationAdapter adapter;
    protected static final int START_ONE = 0; //首次加载
    protected static final int START_DOWN = 1; //下拉刷新
    /**
     * Next page to request; reset to 2 after each page-1 load.
     */
    private int PN = 2;
    protected static final int ON_PULL = 2; //上拉加载

    @ViewInject(R.id.inf_fn)
    private ImageView fn = null;

    @ViewInject(R.id.inf_heads)
    private RelativeLayout heads = null;

    @ViewInject(R.id.pull_refresh_list_if)
    private PullToRefreshListView mPullRefreshListView = null;

    /**
     * find is shown when the server reports failure or when a non-load-more request returns zero
     * items, and it is hidden whenever items arrive.
     */
    @ViewInject(R.id.find)
    private ImageView find = null;

    @OnClick(R.id.inf_fn)
    public void HeadOnClick(View view) {
        switch (view.getId()) {
            case R.id.inf_fn:
                finish();
                overridePendingTransition(R.anim.push_right_ins, R.anim.push_right_outs);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.information);
        ViewUtils.inject(this);
        initview();
    }

    private void initview() {
        // This must be read before getifdata, since the handler sets the adapter on this inner
        // ListView.
        actualListView = mPullRefreshListView.getRefreshableView();
        SetHead.sethead(this,heads);
        // Listeners are attached right after this call; the first page is shown only when its
        // response reaches timeHandler.
        getifdata(START_ONE, 1);
        listOnclickItem();
    }

    /**
     * 事件初始化
     */
    private void listOnclickItem() {
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                CurrentMode = refreshView.getCurrentMode();
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down reloads page 1 and shows the progress dialog again.
                getifdata(START_DOWN, 1);
            }
        });

        mPullRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        // Asks for page PN; PN advances only when the handler receives items,
                        // since a zero-count page posts no message.
                        getifdata(ON_PULL, PN);
                    }
                });


        mPullRefreshListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {
                        Intent intent = new Intent();
                        intent.setClass(Information.this, InformationDefault.class);
                        // The position is reduced by one before indexing the adapter, so position
                        // 1 opens the first item; only the item id is passed on.
                        intent.putExtra("id", adapter.getItem(arg2-1).getId());
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_ins, R.anim.push_left_outs);
                    }
                });
    }

    /**
     * 获取数据
     */
    private void getifdata(final int what,int index) {
        // The dialog is dismissed on failure and on every success or JSON-error path below.
        ProgressDilog.showdilog(this, "请稍后...");
        httpUtils = new HttpUtils();
        params = new RequestParams();
        params.addBodyParameter("ps", "10");
        // Page size is ten, and the page number goes under Pn with a capital P.
        params.addBodyParameter("Pn", index + "");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                iphonedlong.showdilog(Information.this, "连接失败");
                ProgressDilog.dismiss();
                // Stops the pull indicator for refresh and load-more; the first load calls it as
                // well.
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    int res = json.getInt("res");
                    if (res == 0) {
                        // res 0 shows the find view whatever the request type, and the current
                        // list stays as it was.
                        find.setVisibility(View.VISIBLE);
                        mPullRefreshListView.onRefreshComplete();
                    } else {
                        int count = json.getInt("count");
                        // Zero items: for a first load or refresh the find view appears, while an
                        // empty load-more leaves the existing list in view.
                        if (count == 0) {
                            // On this path no message is posted, so a pulling indicator is
                            // stopped here.
                            if (what != ON_PULL) {
                                find.setVisibility(View.VISIBLE);
                            }
                            mPullRefreshListView.onRefreshComplete();
                        } else {
                            // Items exist, so the find view is hidden before the parsed list is
                            // posted to timeHandler with the request's what code.
                            find.setVisibility(View.GONE);
                            //转json数组  将json数组解析为java的List集合
                            String elements = json.getString("elements");
                            Gson gson = new Gson();
                            JsonParser parser = new JsonParser();
                            JsonArray provincesArray = (JsonArray) parser.parse(elements);
                            Type listType = new TypeToken<List<IfBean>>() {
                            }.getType();
                            List<IfBean> ifdata = gson.fromJson(provincesArray, listType);
                            Message message = Message.obtain();
                            message.what = what;
                            message.obj = ifdata;
                            timeHandler.sendMessage(message);
                        }
                    }
                    // Dismissal runs after sendMessage, so the dialog closes whether or not the
                    // handler has applied the page yet.
                    ProgressDilog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ProgressDilog.dismiss();
                    // Only refresh and load-more start a pull indicator, so the first load skips
                    // this call.
                    if (what != START_ONE) {
                        mPullRefreshListView.onRefreshComplete();
                    }
                }
            }

        });
    }

    /**
     * Applies each posted page to adapterdata, which the adapter shares. START_ONE builds a fresh
     * adapter, START_DOWN replaces the content and ON_PULL appends.
     */
    private Handler timeHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            List<IfBean> result = (List<IfBean>) msg.obj;
            super.handleMessage(msg);
            // A refresh or load-more after a failed first load builds the adapter first.
            if (adapter == null) {
                adapter = new InformationAdapter(Information.this, adapterdata);
                actualListView.setAdapter(adapter);
            }
            switch (msg.what) {
                case START_ONE:
                    // Page 1 was just loaded, so the next load-more asks for page 2.
                    PN = 2;
                    adapterdata.clear();
                    adapterdata.addAll(result);
                    adapter = new InformationAdapter(Information.this, adapterdata);
                    actualListView.setAdapter(adapter);
                    break;
                case START_DOWN:
                    PN = 2;
                    adapterdata.clear();
                    adapterdata.addAll(result);
                    adapter.notifyDataSetChanged();
                    mPullRefreshListView.onRefreshComplete();
                    break;
                case ON_PULL: //上拉加载
                    // Zero-count responses post no message, so PN moves on only after a posted
                    // page; with PN 2, ten items make the next load-more ask for page 3.
                    PN = PN + 1;
                    adapterdata.addAll(result);
                    adapter.notifyDataSetChanged();
                    mPullRefreshListView.onRefreshComplete();
                    break;
            }
        }
    };
}
