/*
 * Shows the signed-in member's profile screen with avatar, nickname and points, and a row of
 * entries that open other screens, share the app or submit a sign-in. On creation it sizes the
 * header and, if a user id is stored, POSTs it to the member-detail endpoint. A good reply fills
 * the views and is also handed through the Handler into jm_data, which the edit entries require
 * before they open Editdata. When Editdata or Merchants returns with result code 1, the profile is
 * fetched again; the sign-in button posts the same member id to a separate endpoint and shows the
 * server's message.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.prisatix.wudao.img.CircularImage;
import com.prisatix.prisatix_dance.Bean.Userdata;
import com.prisatix.prisatix_dance.utils.ProgressDilog;
import com.prisatix.prisatix_dance.utils.ScreenSize;
import com.prisatix.prisatix_dance.utils.SetHead;
import com.prisatix.prisatix_dance.utils.Staticdata;
import com.prisatix.prisatix_dance.utils.iphonedlong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的界面
 * 
 */
public class TwoActivity extends Activity {
	/**
	 * Member-detail endpoint; getuserdata and onActivityResult both reload the profile from here.
	 */
	private String url = Staticdata.SERVICESURL
			+ "/json/member/info/detail.aspx";
	@ViewInject(R.id.head)
	private RelativeLayout head = null;
	@ViewInject(R.id.head_size)
	private LinearLayout head_size = null;
	@ViewInject(R.id.user_img)
	private CircularImage user_img = null;
	@ViewInject(R.id.user_name)
	private TextView user_name = null;
	@ViewInject(R.id.integral)
	private TextView integral = null;
	// 用户资料
	private Userdata jm_data = null;
	/**
	 * Bundle key that the Userdata is stored under when it is passed to Editdata.
	 */
	private static final String SER_KEY = "1";
	private String user_id;

	/**
	 * Built on the UI thread, so jm_data is set on a later pass of the main loop than the one in
	 * which the views were filled. A tap on an edit entry before that message runs still sees
	 * null.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				jm_data = (Userdata) msg.obj;
				break;
			}
		};
	};

	private String signurl = Staticdata.SERVICESURL + "/json/home/signin.aspx";

	@OnClick({ R.id.fn, R.id.jm_msg, R.id.head_size, R.id.editor,
			R.id.linear1, R.id.linear2, R.id.linear3, R.id.linear4,
			R.id.linear5, R.id.linear6, R.id.sign })
	public void OnviewClick(View view) {
		// One Intent is reused by every branch; the share, sign-in and back branches leave it
		// unused.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.fn:
			// Going back selects the first tab of the host screen rather than finishing this
			// activity.
			AppTab.tabHost.setCurrentTab(0);
			break;
		case R.id.jm_msg:
			intent.setClass(this, Directmessages.class);
			AppTab.set(R.anim.push_left_ins, R.anim.push_left_outs);
			startActivity(intent);
			break;
		case R.id.head_size:
			// jm_data stays null until a profile load succeeds, so editing is refused with a
			// dialog before the first reply or after a failed load.
			if (jm_data == null) {
				iphonedlong.showdilog(this, "操作失败");
				break;
			}
			intent.setClass(this, Editdata.class);
			Bundle mBundles = new Bundle();
			mBundles.putSerializable(SER_KEY, jm_data);
			intent.putExtras(mBundles);
			AppTab.set(R.anim.push_left_ins, R.anim.push_left_outs);
			// Request code 1 is passed, but onActivityResult only checks the result code.
			startActivityForResult(intent, 1);
			break;
		case R.id.editor:
			if (jm_data == null) {
				iphonedlong.showdilog(this, "操作失败");
				break;
			}
			intent.setClass(this, Editdata.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable(SER_KEY, jm_data);
			intent.putExtras(mBundle);
			AppTab.set(R.anim.push_left_ins, R.anim.push_left_outs);
			startActivityForResult(intent, 1);
			break;
		case R.id.linear1:
			// 我的课程
			intent.setClass(TwoActivity.this, MyCourse.class);
			AppTab.set(R.anim.push_left_ins, R.anim.push_left_outs);
			startActivity(intent);
			break;
		case R.id.linear2:
			// 签到管理
			intent.setClass(TwoActivity.this, SignManagement.class);
			AppTab.set(R.anim.push_left_ins, R.anim.push_left_outs);
			startActivity(intent);
			break;
		case R.id.linear3:
			// 请假管理
			intent.setClass(TwoActivity.this, MyLeave.class);
			AppTab.set(R.anim.push_left_ins, R.anim.push_left_outs);
			startActivity(intent);
			break;
		case R.id.linear4:
			// 商家
			intent.setClass(TwoActivity.this, Merchants.class);
			AppTab.set(R.anim.push_left_ins, R.anim.push_left_outs);
			// Started for a result, so a result code of 1 from Merchants also triggers a profile
			// reload.
			startActivityForResult(intent, 1);
			break;
		case R.id.linear5:
			// 分享
			showShare();
			break;
		case R.id.linear6:
			intent.setClass(TwoActivity.this, Setup.class);
			AppTab.set(R.anim.push_left_ins, R.anim.push_left_outs);
			startActivity(intent);
			break;
		case R.id.sign:
			submitsign();// 签到提交
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two);
		// Injection must run after setContentView and before initview, which reads the injected
		// head and head_size fields.
		ViewUtils.inject(this);
		initview();
	}

	private void initview() {
		user_id = Staticdata.getuserid();
		int h = ScreenSize.gethighsize(this);
		SetHead.sethead(this, head);
		ViewGroup.LayoutParams layoutParams = head_size.getLayoutParams();
		// The profile block is a quarter of the screen height, e.g. 1920 px gives 480 px.
		layoutParams.height = h / 4;
		head_size.setLayoutParams(layoutParams);
		// With no stored user id nothing is requested, the views keep their layout defaults and
		// jm_data stays null.
		if (!"".equals(user_id)) {
			getuserdata();
		}
	}

	// 获取用户数据
	private void getuserdata() {
		// Each exit path of the callback below dismisses this progress dialog.
		ProgressDilog.showdilog(this, "请稍后...");
		RequestParams params = new RequestParams();
		HttpUtils httpUtils = new HttpUtils();
		params.addBodyParameter("memberid", Staticdata.getuserid());
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						iphonedlong.toast(TwoActivity.this, "信息获取失败,请检查网络");
						ProgressDilog.dismiss();
						// A network failure returns the user to the first tab.
						AppTab.tabHost.setCurrentTab(0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.e("=========", arg0.result);
						try {
							JSONObject json = new JSONObject(arg0.result);
							int res = json.getInt("res");
							// The profile is applied only when the reply's res field is non-zero;
							// any other value just closes the dialog and leaves the old data.
							if (res != 0) {
								Gson gson = new Gson();
								// The whole reply body is mapped onto Userdata, so its fields are
								// read from the top level of the JSON.
								Userdata usermsg = gson.fromJson(arg0.result,
										Userdata.class);
								BitmapUtils bitmapUtils = new BitmapUtils(
										TwoActivity.this);
								Log.e("------------", usermsg.getFace());
								bitmapUtils.display(user_img, usermsg.getFace());
								user_name.setText(usermsg.getNickname());
								integral.setText(usermsg.getScore() + "积分");
								// The real name is copied into shared static data for other
								// screens to read.
								Staticdata.realname = usermsg.getRealname();
								// 发送消息
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.obj = usermsg;
								handler.sendMessage(msg);
							}
							ProgressDilog.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
							ProgressDilog.dismiss();
							// A reply that is not JSON or has no res field is handled like a
							// network failure.
							AppTab.tabHost.setCurrentTab(0);
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 reloads the profile, whatever the request code was.
		switch (resultCode) {
		case 1:
			getuserdata();
			break;
		default:
			break;
		}
	}

	/**
	 * 签到提交
	 */
	private void submitsign() {
		String userid = Staticdata.getuserid();
		// An empty stored id counts as not signed in, and no request is sent.
		if ("".equals(userid)) {
			iphonedlong.toast(this, "您还未登录");
		} else {
			ProgressDilog.showdilog(this, "签到中...");
			RequestParams params = new RequestParams();
			params.addBodyParameter("memberid", userid);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, signurl, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							ProgressDilog.dismiss();
							iphonedlong.toast(TwoActivity.this, "签到失败");
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								JSONObject json = new JSONObject(arg0.result);
								// The res value is read but not used, so a missing res field falls
								// into the catch, while success and refusal both just show msg.
								json.getInt("res");
								String msg = json.getString("msg");
								iphonedlong.showdilog(TwoActivity.this, msg);
								ProgressDilog.dismiss();
							} catch (JSONException e) {
								e.printStackTrace();
								ProgressDilog.dismiss();
							}
						}
					});
		}
	}
	/**
	 * Opens the share panel with fixed title, text, links and icon taken from string resources and
	 * constants.
	 */
	private void showShare() {

		ShareSDK.initSDK(this);
		 OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.icon, getString(R.string.app_name));
		// title标题
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.appshare.example/app/appInfo.aspx?id=5663");
		// text是分享文本
		oks.setText("http://www.appshare.example/app/appInfo.aspx?id=5663");
		// url是分享链接
		oks.setUrl("http://www.appshare.example/app/appInfo.aspx?id=5663");
		// comment是我对这条分享的评论
		oks.setComment("舞蹈教育");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.appshare.example/app/appInfo.aspx?id=5663");
		// imageUrl是网络的图片文件地址
		oks.setImageUrl("http://appshare.example/Upload/APP/ICON/201503091735003986.png");
		// 启动分享GUI
		oks.show(this);
	}

}
