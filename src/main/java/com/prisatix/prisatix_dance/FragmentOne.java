/*
 * Lists nearby shops ten per page, ordered by distance from the location held in Staticdata. It
 * offers pull-down refresh, load-more when the last row becomes visible, and a tap that opens a
 * shop detail screen. onCreateView wires the listeners and requests page 1. getdata posts lng, lat
 * and the page number, parses the elements array and hands the list to timeHandler in a Message
 * whose what code names the request type. The handler changes shopdata, which the adapter shares,
 * and updates the next-page counter PN, so every change to the list goes through it.
 */
package com.prisatix.prisatix_dance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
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
import com.prisatix.wudao.adapter.ShopListAdapter;
import com.prisatix.prisatix_dance.Bean.ShopList;
import com.prisatix.prisatix_dance.utils.Staticdata;
import com.prisatix.prisatix_dance.utils.iphonedlong;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentOne extends Fragment {
    private String url = Staticdata.SERVICESURL + "/json/shop/list.aspx";
    private ShopListAdapter adapter;
    protected static final int START_ONE = 0; //首次加载
    protected static final int START_DOWN = 1; //下拉刷新
    protected static final int ON_PULL = 2; //上拉加载
    /**
     * Backing list shared with the adapter; the handler changes it in place and then notifies, so
     * the adapter must keep this same instance.
     */
    private List<ShopList> shopdata = new ArrayList<ShopList>();
    private PullToRefreshListView mPullRefreshListView = null;
    private ListView actualListView;
    private PullToRefreshBase.Mode CurrentMode;
    /**
     * Next page for load-more. Page 1 comes from the first load or a pull-down, so both of those
     * reset this to 2.
     */
    private int PN = 2;
    private FragmentActivity activity;
    private View viewFragment;
    private boolean bool = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.fragmentone, null);
        mPullRefreshListView = (PullToRefreshListView) viewFragment.findViewById(R.id.pull_refresh_list_fone);
        activity = getActivity();
        ViewUtils.inject(activity);
        initview();
        // The first request always asks for page 1, and its result arrives later through
        // timeHandler with START_ONE.
        getdata(START_ONE, 1);
        return viewFragment;
    }

    private void initview() {
        initlistener();
        actualListView = mPullRefreshListView.getRefreshableView();
    }

    /**
     * 获取附近商家
     */
    private void getdata(final int what, int index) {
        RequestParams params = new RequestParams();
        Double getlng = Staticdata.getlng();
        Double getlat = Staticdata.getlat();
        // The coordinates are concatenated into strings, so a null Double is sent as the text
        // null.
        params.addBodyParameter("lng", getlng + "");
        params.addBodyParameter("lat", getlat + "");
        params.addBodyParameter("order", "distance");
        // Pages hold ten shops each; pn picks which page, ordered by distance from the given
        // point.
        params.addBodyParameter("ps", "10");
        params.addBodyParameter("pn", index + "");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                iphonedlong.toast(activity, "操作失败");
                // Stops any running pull indicator so the list does not stay in its refreshing
                // state.
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    int res = json.getInt("res");
                    // res 0 is the server's failure flag; its msg is shown and no message is
                    // posted, so the list is left unchanged.
                    if (res == 0) {
                        String msg = json.getString("msg");
                        iphonedlong.showdilog(activity, msg);
                        mPullRefreshListView.onRefreshComplete();
                    } else {
                        //转json数组  将json数组解析为java的List集合
                        String elements = json.getString("elements");
                        Gson gson = new Gson();
                        JsonParser parser = new JsonParser();
                        JsonArray provincesArray = (JsonArray) parser.parse(elements);
                        Type listType = new TypeToken<List<ShopList>>() {
                        }.getType();
                        // Parses elements into ShopList items and sends them to timeHandler with
                        // the request's what code, so one handler decides whether to replace or
                        // append.
                        List<ShopList> ifdata = gson.fromJson(provincesArray, listType);
                        Message message = Message.obtain();
                        message.what = what;
                        message.obj = ifdata;
                        timeHandler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The first load starts no pull indicator, so only refresh and load-more
                    // requests need it stopped here.
                    if (what != START_ONE) {
                        mPullRefreshListView.onRefreshComplete();
                    }
                }
            }
        });
    }

    /**
     * 设置监听
     */
    private void initlistener() {
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        activity.getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                CurrentMode = refreshView.getCurrentMode();
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down always reloads page 1, which later replaces the whole list.
                getdata(START_DOWN, 1);
            }

        });

        mPullRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        // Requests page PN each time the last row shows. PN only advances when the
                        // handler receives a non-empty page, so scrolling again before that
                        // repeats the same page.
                        getdata(ON_PULL, PN);
                    }
                });

        mPullRefreshListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {
                        // The click position is reduced by one before indexing the adapter, so
                        // position 1 opens the first shop.
                        ShopList item = adapter.getItem(arg2 - 1);
                        Intent intent = new Intent();
                        // ShopDetails receives the id, logo and name as extras under these keys.
                        intent.putExtra("id", item.getId());
                        intent.putExtra("logo", item.getLogo());
                        intent.putExtra("name", item.getName());
                        intent.setClass(activity, ShopDetails.class);
                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.push_left_ins, R.anim.push_left_outs);
                    }
                });
    }

    /**
     * 根据消息处理界面
     */
    private Handler timeHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            List<ShopList> result = (List<ShopList>) msg.obj;
            super.handleMessage(msg);
            // A refresh or load-more after a failed first load builds the adapter first.
            if (adapter == null) {
                adapter = new ShopListAdapter(activity, shopdata);
                actualListView.setAdapter(adapter);
            }
            switch (msg.what) {
                case START_ONE:
                    // The first load builds a new adapter here; the other cases call
                    // notifyDataSetChanged on it.
                    PN = 2;
                    // Replacing rather than appending means a refresh drops pages 2 and beyond
                    // that were loaded earlier.
                    shopdata.clear();
                    shopdata.addAll(result);
                    adapter = new ShopListAdapter(activity, shopdata);
                    actualListView.setAdapter(adapter);
                    break;
                case START_DOWN:
                    PN = 2;
                    shopdata.clear();
                    shopdata.addAll(result);
                    adapter.notifyDataSetChanged();
                    mPullRefreshListView.onRefreshComplete();
                    break;
                case ON_PULL: //上拉加载
                    // An empty page leaves PN unchanged. With PN 3 and an empty result, the next
                    // load-more asks for page 3 again; a non-empty page moves PN to 4.
                    if (result.size() != 0) PN = PN + 1;
                    shopdata.addAll(result);
                    adapter.notifyDataSetChanged();
                    mPullRefreshListView.onRefreshComplete();
                    break;
            }
        }
    };
}
