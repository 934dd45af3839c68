/*
 * Shows one news item's detail. It reads an id from the launching Intent, posts it to the detail
 * endpoint, fills the title, date and body text from the response, lists the item's image URLs
 * through ZiXunImgAdapter and then resizes that list through SetListviewSize. A share button opens
 * a one-key share menu. onCreate must inject views before initview, because getdata's callback
 * writes straight into the injected TextViews and ListView.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.prisatix.wudao.adapter.ZiXunImgAdapter;
import com.prisatix.prisatix_dance.Bean.InforDefault;
import com.prisatix.prisatix_dance.utils.ProgressDilog;
import com.prisatix.prisatix_dance.utils.SetHead;
import com.prisatix.prisatix_dance.utils.SetListviewSize;
import com.prisatix.prisatix_dance.utils.Staticdata;
import com.prisatix.prisatix_dance.utils.iphonedlong;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @PACKAGE_NAME com.prisatix.prisatix_dance
 * @Descript 舞蹈资讯 ——  详情页
 */

public class InformationDefault extends Activity {
    /**
     * params is created once and getdata adds the id to it, so the request carries the id read in
     * initview.
     */
    private RequestParams params;
    private HttpUtils httpUtils;
    private String id;
    private String url = Staticdata.SERVICESURL + "/json/news/detail.aspx";

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.date)
    private TextView date;
    @ViewInject(R.id.lv)
    private ListView lv;
    @ViewInject(R.id.cont)
    private TextView cont;

    @ViewInject(R.id.zixun_fn)
    private ImageView fn = null;

    @ViewInject(R.id.zixun_heads)
    private RelativeLayout heads = null;

    @OnClick({R.id.zixun_fn, R.id.infor_fx})
    public void HeadOnClick(View view) {
        switch (view.getId()) {
            case R.id.zixun_fn:
                finish();
                overridePendingTransition(R.anim.push_right_ins, R.anim.push_right_outs);
                break;
            case R.id.infor_fx:
                // The share button opens the share menu, while the back image finishes with a
                // right-slide animation.
                showShare();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.informationdefault);
        ViewUtils.inject(this);
        initview();
    }

    private void initview() {
        httpUtils = new HttpUtils();
        params = new RequestParams();
        // The id comes from the extra Information puts under this key; it must be read before
        // getdata, which sends it.
        id = getIntent().getStringExtra("id");
        SetHead.sethead(this, heads);
        getdata();
    }

    /**
     * 获取数据
     */
    private void getdata() {
        ProgressDilog.showdilog(this, "请稍后...");
        params.addBodyParameter("id", id);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            // Image URLs collected for this response; the list belongs to the callback object, so
            // each request starts with an empty list.
            List<String> data = new ArrayList<String>();

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                iphonedlong.showdilog(InformationDefault.this, "连接失败");
                ProgressDilog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    int res = json.getInt("res");
                    // res 0 means the server failed; a busy message is shown and no view is
                    // filled.
                    if (res == 0) {
                        iphonedlong.showdilog(InformationDefault.this, "服务器繁忙");
                    } else {
                        Gson gson = new Gson();
                        // The whole response is mapped onto InforDefault, so the title, date and
                        // contents are read from top-level keys next to res.
                        final InforDefault defaultdata = gson.fromJson(arg0.result, InforDefault.class);
                        title.setText(defaultdata.getTitle());
                        date.setText(defaultdata.getDate());
                        cont.setText(defaultdata.getContents());
                        String elements = json.getString("elements");
                        JSONArray jn = new JSONArray(elements);
                        // Each element must carry an imgurl string; a missing key throws
                        // JSONException, which skips the adapter and only dismisses the dialog.
                        for (int i = 0; i < jn.length(); i++) {
                            JSONObject jo = jn.getJSONObject(i);
                            String imgurl = jo.getString("imgurl");
                            data.add(imgurl);
                        }

                        ZiXunImgAdapter imgadapter = new ZiXunImgAdapter(InformationDefault.this, data);
                        lv.setAdapter(imgadapter);
                        // Runs after setAdapter so the sizing helper works from the image rows
                        // just supplied.
                        SetListviewSize.setListViewHeightBasedOnChildren(lv);
                    }
                    // The dialog is dismissed on both res outcomes and in the catch block;
                    // onFailure also dismisses it.
                    ProgressDilog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ProgressDilog.dismiss();
                }
            }
        });
    }

    /**
     * Fills a one-key share dialog with the app name, a fixed title, link, text and image, then
     * shows it over this activity.
     */
    private void showShare() {
        // The share SDK is initialised on each share tap, before OnekeyShare is built and
        // configured.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权 
        oks.disableSSOWhenAuthorize();
        //通知栏图标和标题
        oks.setNotification(R.drawable.icon, getString(R.string.app_name));
        //标题
        oks.setTitle(getString(R.string.share));
        //标题链接
        oks.setTitleUrl("http://www.appstore-share.example/app/appInfo.aspx?id=5663");
        //文本内容
        oks.setText("http://www.appstore-share.example/app/appInfo.aspx?id=5663");
        //分享链接
        oks.setUrl("http://www.appstore-share.example/app/appInfo.aspx?id=5663");
        //评论
        oks.setComment("我是测试评论文本");
        //站点名称
        oks.setSite(getString(R.string.app_name));
        //站点链接
        oks.setSiteUrl("http://www.appstore-share.example/app/appInfo.aspx?id=5663");
        //分享图片
        oks.setImageUrl("http://appstore-share.example/Upload/APP/ICON/201503091735003986.png");
        //弹出分享菜单
        oks.show(this);
    }

}
