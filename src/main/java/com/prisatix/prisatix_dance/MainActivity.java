/*
 * The home screen that shows a rotating banner, six icon tiles with images, the current city and a
 * check-in button. Banner data and icon data come from two HTTP fetches. Each raw response is
 * saved in the private "homedata" preferences, under "pagejson" and "json", so a failed or
 * rejected fetch can fall back to the last saved copy. Icon data reaches the tiles through the
 * HOME_DATA handler message. Banner data builds ViewPager pages and indicator dots, which a
 * self-reposting runnable advances every 3 seconds. A one-time location request fills in the
 * header city unless a city was already chosen.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.prisatix.wudao.adapter.myviewpager;
import com.prisatix.prisatix_dance.Bean.CityID;
import com.prisatix.prisatix_dance.Bean.Iconlist;
import com.prisatix.prisatix_dance.utils.Network;
import com.prisatix.prisatix_dance.utils.ProgressDilog;
import com.prisatix.prisatix_dance.utils.SDPath;
import com.prisatix.prisatix_dance.utils.ScreenSize;
import com.prisatix.prisatix_dance.utils.Staticdata;
import com.prisatix.prisatix_dance.utils.iphonedlong;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	@ViewInject(R.id.viewpager)
	private ViewPager mViewPager = null;
	@ViewInject(R.id.advertising)
	private RelativeLayout advertising = null;
	@ViewInject(R.id.apphead)
	private LinearLayout head;
	@ViewInject(R.id.headcity)
	private TextView headcity=null;

	/**
	 * Banner entries from the last parsed banner response. loopPlay uses its size as the wrap
	 * point, and the loop is only posted once this list is non-null.
	 */
	private List<Iconlist> ifdatavpager; // 存放ImgUrl的集合
	/** 轮播容器 */
	@ViewInject(R.id.viewpager)
	private ViewPager viewpager = null;
	@ViewInject(R.id.custom_space)
	private LinearLayout mCustomSpace = null; 
	private Handler mHandler = null;
	/** 所有显示图片的容器 */
	private ArrayList<View> views;
	private ArrayList<View> roundview; 
	private int currentItem;
    /**
     * Banner host: the system property dance.adhost overrides the built-in default, and
     * SERVER_ADDRESS appends the ad list path to whichever is used.
     */
    private final String HOST_ADDRESS = System.getProperty("dance.adhost", "http://203.0.113.10:8066");   //主页面数据
    private final String RESOURCE_ADDRESS = "/json/home/adlist.aspx";
    private final String SERVER_ADDRESS = HOST_ADDRESS + RESOURCE_ADDRESS;

	/**
	 * Becomes true once the banner loop has been posted, so later initviewpage passes do not
	 * schedule a second loop alongside the first.
	 */
	private boolean loopPlayState = false; 
	@ViewInject(R.id.main_img1)
	private ImageView jm_1 = null;

	@ViewInject(R.id.main_img2)
	private ImageView jm_2 = null;

	@ViewInject(R.id.main_img3)
	private ImageView jm_3 = null;

	@ViewInject(R.id.main_img4)
	private ImageView jm_4 = null;

	@ViewInject(R.id.main_img5)
	private ImageView jm_5 = null;

	@ViewInject(R.id.main_img6)
	private ImageView jm_6 = null;
	private LocationClient mLocationClient;
	public BDLocationListener myListener  = new MyLocationListener();
	private String user_id;
	/**
	 * Request code for the city chooser. onActivityResult matches the value 10 against the
	 * returned result code.
	 */
	private static final int REQUEST = 10;

	/**
	 * Icon-list and check-in endpoints, both built on the shared service base URL.
	 */
	String url = Staticdata.SERVICESURL +"/json/home/iconlist.aspx";
	String signurl = Staticdata.SERVICESURL+"/json/home/signin.aspx";

	protected static final int HOME_DATA = 0;
	/**
	 * Created on the main thread, so its messages are handled on the UI thread. HOME_DATA carries
	 * a List<Iconlist> and loads entries 0 to 5 into tiles 1 to 6 in order, so the list must hold
	 * at least six entries or get() throws.
	 */
	private Handler handler = new Handler() {// 拿到首页数据

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HOME_DATA:
				List<Iconlist> data = (List<Iconlist>) msg.obj;
				BitmapUtils bitmapUtils = new BitmapUtils(MainActivity.this);
				bitmapUtils.display(jm_1, data.get(0).getImageurl());
				bitmapUtils.display(jm_2, data.get(1).getImageurl());
				bitmapUtils.display(jm_3, data.get(2).getImageurl());
				bitmapUtils.display(jm_4, data.get(3).getImageurl());
				bitmapUtils.display(jm_5, data.get(4).getImageurl());
				bitmapUtils.display(jm_6, data.get(5).getImageurl());
				break;
			}

		};
	};

	/**
	 * One entry point for the header, search and tile taps. Each branch calls AppTab.set for the
	 * transition animations before launching its screen. Only the city chooser is started for a
	 * result, which comes back through onActivityResult.
	 */
	@OnClick({R.id.headcity,R.id.search, R.id.ed, R.id.main_img1, R.id.main_img2,
			R.id.main_img3, R.id.main_img4, R.id.main_img5, R.id.main_img6 })
	public void OnimgClick(View v) {

		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.headcity:

			intent.setClass(MainActivity.this, CityChoose.class);
			AppTab.set(R.anim.push_left_ins, R.anim.push_left_outs);
			startActivityForResult(intent, REQUEST);
			break;

		case R.id.search:
			intent.setClass(MainActivity.this, Search.class);
			AppTab.set(R.anim.push_left_ins, R.anim.push_left_outs);
			startActivity(intent);
			
			break;
		case R.id.ed:
			intent.setClass(MainActivity.this, Search.class);
			AppTab.set(R.anim.push_left_ins, R.anim.push_left_outs);
			startActivity(intent);
			
			break;
		case R.id.main_img1:
			intent.setClass(MainActivity.this, MerchantsList.class);
			AppTab.set(R.anim.push_left_ins, R.anim.push_left_outs);
			startActivity(intent);
			
			break;
		case R.id.main_img2:
			intent.setClass(MainActivity.this, Course.class);
			// Course serves three categories, picked by the cateid and typename extras: tile 2
			// sends id 2, tile 3 sends id 3 and tile 4 sends id 1.
			intent.putExtra("cateid","2");
			intent.putExtra("typename","比赛报名");
			AppTab.set(R.anim.push_left_ins, R.anim.push_left_outs);
			startActivity(intent);
			
				break;
		case R.id.main_img3:
			intent.setClass(MainActivity.this, Course.class);
			intent.putExtra("cateid","3");
			intent.putExtra("typename","集体报名");
			AppTab.set(R.anim.push_left_ins, R.anim.push_left_outs);
			startActivity(intent);
			
				break;
		case R.id.main_img4:
			intent.setClass(MainActivity.this, Course.class);
			intent.putExtra("cateid","1");
			intent.putExtra("typename","活动");
			AppTab.set(R.anim.push_left_ins, R.anim.push_left_outs);
			startActivity(intent);
			
				break;
		case R.id.main_img5:
			intent.setClass(MainActivity.this, Near.class);
			AppTab.set(R.anim.push_left_ins, R.anim.push_left_outs);
			startActivity(intent);
			
				break;
		case R.id.main_img6:
			intent.setClass(MainActivity.this, Information.class);
			AppTab.set(R.anim.push_left_ins, R.anim.push_left_outs);
			startActivity(intent);
			
				break;

		}
	};
	 @OnClick({R.id.sign})
	 private void OnsignClick(View v){
		 switch (v.getId()) {
			case R.id.sign:
				submitsign();
				break;
		 }
	 }
	/**
	 * Check-in: an empty user id from Staticdata counts as logged out and only shows a toast.
	 * Otherwise a progress dialog opens and the member id is POSTed to signurl. The dialog is
	 * dismissed on HTTP failure, on success and on unparseable JSON.
	 */
	private void submitsign() {
//		判断是否登录
		String getuserid = Staticdata.getuserid();
		if("".equals(getuserid)){
			iphonedlong.toast(MainActivity.this,"您还未登录");
		}else{
			ProgressDilog.showdilog(MainActivity.this,"签到中...");
			RequestParams params = new RequestParams();
			params.addBodyParameter("memberid", getuserid);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpMethod.POST, signurl, params,new RequestCallBack<String>() {
				public void onFailure(HttpException arg0, String arg1) {
					ProgressDilog.dismiss();
					iphonedlong.toast(MainActivity.this,"签到失败");
				}
				public void onSuccess(ResponseInfo<String> arg0) {
				   try {
					JSONObject json = new JSONObject(arg0.result);
					json.getInt("res");
					String msg = json.getString("msg");
					// The server's msg text is shown whatever res holds, so both the confirmation
					// and the refusal text reach the user.
					iphonedlong.showdilog(MainActivity.this, msg);
					ProgressDilog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					ProgressDilog.dismiss();
				}
				}
			});
		} 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Injection must run before the calls below, since they and the callbacks use the
		// @ViewInject fields; it also binds the @OnClick methods.
		ViewUtils.inject(this);
		// Order matters: cached icons are shown first by loaddata, and seth sizes the views before
		// isnetwork starts the network fetch and location.
		getadvertising();
		loaddata();

		 seth();
		isnetwork();
	

	}
	/**
	 * Fetches the banner list. When res is 1, the raw body is saved under pagejson and the banner
	 * is built from it. On HTTP failure or any other res, the saved pagejson is parsed instead. If
	 * nothing is saved, new JSONObject("") throws JSONException, only a stack trace is printed and
	 * no banner is built.
	 */
	private void getadvertising() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST,SERVER_ADDRESS,new RequestCallBack<String>() {
					public void onFailure(HttpException arg0, String arg1) {
						SharedPreferences sharedPreferences = getSharedPreferences("homedata", Context.MODE_PRIVATE); // 私有数据
						String pagejson = sharedPreferences.getString("pagejson","");
						try {
							JSONObject jsonObject = new JSONObject(pagejson);
							String elements = jsonObject.getString("elements");

							Gson gson = new Gson();
							JsonParser parser = new JsonParser();
							JsonArray provincesArray = null;
							// The elements string is parsed again with Gson's JsonParser and cast
							// to JsonArray, so elements must hold a JSON array.
							provincesArray = (JsonArray) parser.parse(elements);
							TypeToken<List<Iconlist>> nearbean = new TypeToken<List<Iconlist>>() {};
							ifdatavpager = gson.fromJson(provincesArray, nearbean.getType());
							initviewpage(ifdatavpager);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject json = new JSONObject(arg0.result);
							int res = json.getInt("res");
							if(res==1){
								String elements = json.getString("elements");
								Gson gson = new Gson();
								JsonParser parser = new JsonParser();
								JsonArray provincesArray = null;
								provincesArray = (JsonArray) parser.parse(elements);
								TypeToken<List<Iconlist>> nearbean = new TypeToken<List<Iconlist>>() {};
								ifdatavpager = gson.fromJson(provincesArray,nearbean.getType());
								
								SharedPreferences mySharedPreferences = getSharedPreferences("homedata", Activity.MODE_PRIVATE);
								// 实例化SharedPreferences.Editor对象
								SharedPreferences.Editor editor = mySharedPreferences.edit();
								editor.putString("pagejson", arg0.result);
								// commit writes the preferences synchronously, so the cache is
								// updated before the banner is built.
								editor.commit();
								initviewpage(ifdatavpager);
							}else{
								SharedPreferences sharedPreferences = getSharedPreferences("homedata", Context.MODE_PRIVATE); // 私有数据
								String pagejson = sharedPreferences.getString("pagejson","");
								JSONObject jsonObject = new JSONObject(pagejson);
								String elements = jsonObject.getString("elements");
								Gson gson = new Gson();
								JsonParser parser = new JsonParser();
								JsonArray provincesArray = null;
								provincesArray = (JsonArray) parser.parse(elements);
								TypeToken<List<Iconlist>> nearbean = new TypeToken<List<Iconlist>>() {};
								ifdatavpager = gson.fromJson(provincesArray, nearbean .getType());
								initviewpage(ifdatavpager);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 完成轮播图的加载
	 * 
	 * @param list
	 */
	private void initviewpage(List<Iconlist> list) {
		
		// Builds one CENTER_CROP image page and one 20x20 indicator dot with 15 px side margins
		// per entry, appending each dot to mCustomSpace. The adapter receives both the page views
		// and the matching URL list.
		mHandler = new Handler();
		views = new ArrayList<View>();
		roundview = new ArrayList<View>();

		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		ArrayList<String> vpageimg = new ArrayList<String>();
		for(int i =0;i<list.size();i++){
			Iconlist iconlist = list.get(i);
			String imageurl = iconlist.getImageurl();
			vpageimg.add(imageurl);
		}
		
		for (int i = 0; i < vpageimg.size(); i++) {

			ImageView iv = new ImageView(this);
			iv.setLayoutParams(mParams);
			iv.setScaleType(ScaleType.CENTER_CROP);
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			bitmapUtils.display(iv, vpageimg.get(i));
			views.add(iv);
			// 这里是适配园点
			View iv_round = new View(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					20, 20);
			layoutParams.setMargins(15, 0, 15, 0);
			iv_round.setLayoutParams(layoutParams);
			// Only the first dot starts focused, matching the initial page 0.
			if (i == 0) {
				iv_round.setBackgroundResource(R.drawable.dot_focused);
			} else {
				iv_round.setBackgroundResource(R.drawable.dot_normal);
			}
			mCustomSpace.addView(iv_round);
			roundview.add(iv_round);

			// Starts the loop on the first entry, and only if no loop has been posted yet. For
			// example, a second call with 3 entries adds pages and dots but posts nothing new.
			if (ifdatavpager != null && !loopPlayState) {
				viewpager.setCurrentItem(0);
				mHandler.postDelayed(loopPlay, 3000);
				loopPlayState = true;
			}
		}
		myviewpager vpAdapter = new myviewpager(views, this, vpageimg);
		viewpager.setAdapter(vpAdapter);
		viewpager.setOnPageChangeListener(new MyPageChangeListener()); // 设置监听事件
		viewpager.setCurrentItem(0);// 设置初始导航为0
	}

	/**
	 * 完成轮播图轮播;
	 */
	// 循环播放任务
	Runnable loopPlay = new Runnable() {

		@Override
		public void run() {
			// Moves one page every 3000 ms and wraps from the last entry back to 0: with 4 banners
			// the positions run 0, 1, 2, 3, 0. The runnable reposts itself each time, so it keeps
			// running until onDestroy removes it.
			int position = mViewPager.getCurrentItem();
			if (position == ifdatavpager.size() - 1) {
				position = 0;
				viewpager.setCurrentItem(position);
			} else {
				viewpager.setCurrentItem(position + 1);
			}
			mHandler.postDelayed(loopPlay, 3000);
		}
	};

	/**
	 * 轮播图页面切换实现点切换
	 */
	private class MyPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int j) {
			// Marks the dot at the selected index as focused and resets every other dot, so the
			// indicator follows both swipes and loopPlay.
			currentItem = j;
			for (int i = 0; i < roundview.size(); i++) {
				if (currentItem == i) {
					roundview.get(i).setBackgroundResource(
							R.drawable.dot_focused);
				} else {
					roundview.get(i).setBackgroundResource(R.drawable.dot_normal);
				}
			}

		}
	}

	/**
	 * Shows icons from the last saved icon response (key json) before the network fetch finishes;
	 * an empty cache skips this step. The parsed list goes through the handler like fresh data.
	 */
	private void loaddata() {

		SharedPreferences sharedPreferences = getSharedPreferences("homedata", Context.MODE_PRIVATE); // 私有数据
		String string = sharedPreferences.getString("json", "");

		if (!"".equals(string)) {
			try {
				JSONObject jsonObject = new JSONObject(string);
				String elements = jsonObject.getString("elements");

				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				JsonArray provincesArray = null;
				provincesArray = (JsonArray) parser.parse(elements);
				TypeToken<List<Iconlist>> nearbean = new TypeToken<List<Iconlist>>() {
				};
				List<Iconlist> iconlists = gson.fromJson(provincesArray,
						nearbean.getType());

				Message msg = handler.obtainMessage();
				msg.what = HOME_DATA;
				msg.obj = iconlists;
				handler.sendMessage(msg);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Location starts only when a connection is reported. initview, and with it the icon fetch,
	 * runs in both cases, and its onFailure reports the failed connection.
	 */
	private void isnetwork() {
		  boolean networkConnected = Network.isNetworkConnected(this);
		if(networkConnected){
			  isGps();
		  }else{
			  iphonedlong.toast(this, "您的网络未打开,请打开网络连接");
		  }
		 initview();
	}

	/**
	 * 查看GPS是否打开
	 */
	public void isGps() {
//		判断地理位置
		 if (Network.isOpen(this)) {
			 // Location is requested whether or not GPS was on; when it was off, Network.openGPS
			 // is called first.
			 initlocation();
		}else{
			Network.openGPS(this);
			 initlocation();
		}
	}

	/**
	 * GETs the icon list, saves the raw body under json for loaddata, and sends the parsed list as
	 * HOME_DATA. The progress dialog is dismissed on every outcome.
	 */
	private void getdata() {
		ProgressDilog.showdilog(MainActivity.this,"请稍后...");
		
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				iphonedlong.toast(MainActivity.this, "连接失败");
				ProgressDilog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.e("----------首页", arg0.result);
				
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					String elements = jsonObject.getString("elements");

					Gson gson = new Gson();
					JsonParser parser = new JsonParser();
					JsonArray provincesArray = null;
					provincesArray = (JsonArray) parser.parse(elements);
					TypeToken<List<Iconlist>> nearbean = new TypeToken<List<Iconlist>>() {
					};
					List<Iconlist> iconlists = gson.fromJson(provincesArray,
							nearbean.getType());

					SharedPreferences mySharedPreferences = getSharedPreferences(
							"homedata", Activity.MODE_PRIVATE);
					// 实例化SharedPreferences.Editor对象
					SharedPreferences.Editor editor = mySharedPreferences.edit();
					editor.putString("json", arg0.result);
					editor.commit();

					Message msg = handler.obtainMessage();
					msg.what = HOME_DATA;
					msg.obj = iconlists;
					handler.sendMessage(msg);
					ProgressDilog.dismiss();

				} catch (JSONException e) {
					e.printStackTrace();
					ProgressDilog.dismiss();
				}
			}

		});

	}

	/**
	 * Reads the stored user id, starts the icon fetch and makes sure the image folder exists.
	 */
	private void initview() {
		user_id = Staticdata.getuserid();
		getdata();
		addfolder();
	}

	/**
	 * 在SD卡中加图片文件
	 */
	private void addfolder() {
		// mkdirs also creates any missing parent directories of the SD path; an existing folder is
		// left alone.
		File file = new File(SDPath.getSDPath(MainActivity.this));
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Sizes views from the screen: the header is h/12 tall and the banner 3/10 of the height, with
	 * the division done first (h = 1920 gives 192*3 = 576). Tiles 1 to 3 are (w - 40dp)/3 wide and
	 * tile 4 is (w - 30dp)/3 wide. Tiles 1 to 5 are w/3 tall and tile 6 is w/6 tall (w = 1080
	 * gives 360 and 180). Tile 5 keeps its layout width.
	 */
	private void seth() {
		int h = ScreenSize.gethighsize(this);
		int w = ScreenSize.getwidthsize(this);
		
		ViewGroup.LayoutParams layoutParams1=head.getLayoutParams();
		layoutParams1.width=w;
		layoutParams1.height=h/12;
		head.setLayoutParams(layoutParams1);
	
		ViewGroup.LayoutParams ll_advertising = advertising.getLayoutParams();
		ll_advertising.width = w;
		ll_advertising.height = (h/10)*3;// 设置广告位的宽高

		advertising.setLayoutParams(ll_advertising);

		ViewGroup.LayoutParams con1 = jm_1.getLayoutParams();
		ViewGroup.LayoutParams con2 = jm_2.getLayoutParams();
		ViewGroup.LayoutParams con3 = jm_3.getLayoutParams();
		ViewGroup.LayoutParams con4 = jm_4.getLayoutParams();
		ViewGroup.LayoutParams con5 = jm_5.getLayoutParams();
		ViewGroup.LayoutParams con6 = jm_6.getLayoutParams();
		con1.width = (w -ScreenSize.dip2px(this,40)) / 3;
		con1.height = w / 3;
		jm_1.setLayoutParams(con1);
		con2.width = (w -ScreenSize.dip2px(this,40)) / 3;
		con2.height = w / 3;
		jm_2.setLayoutParams(con2);
		con3.width = (w -ScreenSize.dip2px(this,40)) / 3;
		con3.height = w / 3;
		jm_3.setLayoutParams(con3);
		con4.width = (w - ScreenSize.dip2px(this,30)) / 3;
		con4.height = w / 3;
		jm_4.setLayoutParams(con4);
		con5.height = w / 3;
		jm_5.setLayoutParams(con5);
		con6.height = w / 6;
		jm_6.setLayoutParams(con6);

	}

	/**
	 * 首页定位切换功能
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			
			// Always stores the coordinates. The located city fills the header only while no city
			// is set, so a city picked in CityChoose takes priority.
			Staticdata.setlocationlat(location.getLatitude());
			Staticdata.setlocationlng(location.getLongitude());
			if("".equals(Staticdata.cityname)){
				Staticdata.cityname = location.getCity();
				headcity.setText(location.getCity());
			}else{
				headcity.setText(Staticdata.cityname);
			}
		}

	}
    private void initlocation() {
		// Uses high accuracy with bd09ll coordinates and address lookup, so getCity is available
		// to MyLocationListener. requestLocation after start asks for the fix that the listener
		// receives.
		mLocationClient  = new LocationClient(getApplicationContext());// 声明LocationClient类
		LocationClientOption  option = new LocationClientOption();
	        option.setLocationMode(LocationMode.Hight_Accuracy);
	        option.setCoorType("bd09ll");
	        option.setScanSpan(-1);
	        option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(myListener);    //注册监听函数
		mLocationClient.start();
		mLocationClient.requestLocation();


		if (mLocationClient == null || !mLocationClient.isStarted())
			Log.d("LocSDK4", "locClient is null or not started");
		
	}
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The banner loop reposts itself, so it is removed with the screen.
    	if (mHandler != null) {
    		mHandler.removeCallbacks(loopPlay);
    	}
        // The catch-all covers the case where no network was found, so initlocation never ran and
        // mLocationClient is still null.
        try {
        	mLocationClient.stop();
		} catch (Exception e) {
		}
    }
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
    	// Switches on the result code. For 10, CityChoose returned a serializable CityID under
    	// "City", whose name and id become the shared city and the header text. Any other result
    	// code, including a cancel, changes nothing.
    	switch (resultCode) {
		case 10:
			Bundle extras = data.getExtras();
			 CityID cityID =(CityID) extras.getSerializable("City");
			String name = cityID.getName();
			Staticdata.cityname = name;
			Staticdata.cityid = cityID.getId();
			headcity.setText(name);
			break;
		}
    }

}
