/*
 * Shows one course's details and lets the user share it, call the seller, add it to the cart or
 * buy it. On start it reads the course id from the launching intent and posts it to the detail
 * endpoint. A successful reply is passed to timeHandler, which stores the parsed CourseBean in
 * parameter, fills the views, resets the shared spec-selection map and then loads the comments.
 * Buying and adding to the cart both go through a bottom popup for choosing specs, or straight to
 * a stock query when every spec is already chosen. The stock reply either opens Settlement with a
 * one-item list or is sent back through timeHandler to post the cart entry.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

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
import com.prisatix.wudao.adapter.CommentsAdapter;
import com.prisatix.wudao.adapter.SpecListview;
import com.prisatix.prisatix_dance.Bean.CartBean;
import com.prisatix.prisatix_dance.Bean.Comments;
import com.prisatix.prisatix_dance.Bean.CourseBean;
import com.prisatix.prisatix_dance.Bean.SpecBean;
import com.prisatix.prisatix_dance.Bean.Stockbean;
import com.prisatix.prisatix_dance.utils.ProgressDilog;
import com.prisatix.prisatix_dance.utils.ScreenSize;
import com.prisatix.prisatix_dance.utils.SetHead;
import com.prisatix.prisatix_dance.utils.SetListviewSize;
import com.prisatix.prisatix_dance.utils.Staticdata;
import com.prisatix.prisatix_dance.utils.iphonedlong;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*课程详情界面*/
public class Coursedetails extends Activity {
	/**
	 * Passed as "what" through initpop, initpopdata and getstock to decide what a successful stock
	 * query does: PAY opens Settlement, ADD adds the stock id to the cart.
	 */
	protected static final int PAY = 0;
	protected static final int ADD = 1;
	private String commenturl=Staticdata.SERVICESURL+"/json/comment/list.aspx";
	private String url=Staticdata.SERVICESURL+"/json/product/detail.aspx";
	/**
	 * Receives the product id and a JSON object of chosen spec values, and replies with a stock id
	 * and price.
	 */
	private String stockurl=Staticdata.SERVICESURL+"/json/stock/getstock.aspx";//规格库存查询
	@ViewInject(R.id.courseimg)private ImageView headimg=null;
	@ViewInject(R.id.courdetails_heads)private RelativeLayout head=null;
	@OnClick({R.id.courdetails_fn,R.id.courdetails_fx,R.id.courdetails_cart,R.id.more})
	private void OnheadClick(View v){
		switch (v.getId()) {
		case R.id.courdetails_fn:
			finish();
			overridePendingTransition(R.anim.push_right_ins,R.anim.push_right_outs);
			break;
		case R.id.courdetails_fx:
			showShare();
			break;
		case R.id.courdetails_cart:
			addcart();
			break;
		case R.id.more:
			String type=moretype.getText().toString();
			// getcommentlist sets this exact text when there are no comments or loading failed, so
			// the full comment list opens only after comments were shown.
			if(!"暂无评论".equals(type)){
				Intent intent=new Intent();
				intent.setClass(this, AllComments.class);
				intent.putExtra("id", goodsid);
				intent.putExtra("code", "2");
				startActivity(intent);
			}

			break;
		default:
			break;
		}
		
	}
	private void addcart(){
		String userid=Staticdata.getuserid();
		// An empty user id means nobody is logged in, so the login screen opens and the cart is
		// left untouched.
		if("".equals(userid)){
			Intent intent=new Intent();
			intent.setClass(Coursedetails.this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_ins,R.anim.push_left_outs);
		}else{
			//有未选择的规格属性时弹出选择框
			if(Staticdata.getIsSelected().containsValue("")){
				initpop(ADD);
			}else{
				isstock();
			}
		}
	}
	/**
	 * Cart-only shortcut used when every spec group already has a value, so no popup is needed.
	 */
	private void isstock(){
		getstock(ADD);
	}
	
	private String carturl=Staticdata.SERVICESURL+"/json/member/shoppingcar/add.aspx";
	/**
	 * 添加购物车
	 */
	private void addcartdata(String stockid){
		// Always posts a quantity of one for the stock id returned by the stock query; it is
		// reached only through timeHandler message 2.
		String getuserid=Staticdata.getuserid();//获取用户id
		RequestParams params=new RequestParams();
		params.addBodyParameter("productid", goodsid);//商品id
		params.addBodyParameter("buycount", "1");//商品购买数量
		params.addBodyParameter("memberid", getuserid);//用户id
		params.addBodyParameter("stockid", stockid);//商品库存id
		ProgressDilog.showdilog(this,"请稍后...");
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpMethod.POST, carturl, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				iphonedlong.toast(Coursedetails.this, "操作失败");
				ProgressDilog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject json=new JSONObject(arg0.result);
					// res is read but not used; the toast shows the server's msg for both success
					// and failure replies.
					json.getInt("res");
					String msg=json.getString("msg");
					iphonedlong.toast(Coursedetails.this, msg);
					ProgressDilog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					ProgressDilog.dismiss();
				}
				
			}
		});
		
	}
	@OnClick({R.id.foot_one,R.id.foot_two})
	private void OnFootClick(View v){
		switch (v.getId()) {
		case R.id.foot_one:
			String userid=Staticdata.getuserid();
			if("".equals(userid)){
				Intent intent=new Intent();
				intent.setClass(Coursedetails.this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_ins,R.anim.push_left_outs);
			}else{
				// Buying always opens the spec popup, even when specs were already chosen, so the
				// user confirms the choice before the stock query.
				initpop(PAY);
			}
			break;
		case R.id.foot_two:
			CallPhone();
			break;

		default:
			break;
		}
	}
	
	//PPwindow
	private PopupWindow popupWindow;
	private View view;
	private ListView poplv;
	private void initpop(int what){
		// parameter is null until the detail request succeeds, so an early tap only shows a toast.
		if(parameter==null){
			iphonedlong.toast(this, "无参数");
		}else{
			//设置背景阴影
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Dims the activity window behind the popup; the dismiss listener below sets alpha
			// back to 1.
			lp.alpha = 0.5f;
			getWindow().setAttributes(lp);
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			view = mLayoutInflater.inflate(R.layout.choose_item, null);
			initpopdata(what);
			//弹窗高度为屏幕高度的3/5
			int h=ScreenSize.gethighsize(this);
			// Popup height is three fifths of the screen height, e.g. a screen 1920 high gives
			// 1920*3/5 = 1152.
			popupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,h*3/5);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			popupWindow.setBackgroundDrawable(dw);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
			popupWindow.update();
			popupWindow.showAtLocation(view,Gravity.BOTTOM, 0, 0);
			popupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp=getWindow().getAttributes();
					lp.alpha=1;
					getWindow().setAttributes(lp);
				}
			});
		}
	}
	private void initpopdata(final int what){
		ImageView popimg=(ImageView)view.findViewById(R.id.popimg);//图片
		ImageView popdis=(ImageView)view.findViewById(R.id.popdis);
		TextView popprice=(TextView)view.findViewById(R.id.popprice);
		TextView specifications=(TextView)view.findViewById(R.id.specifications);
		final TextView determine=(TextView)view.findViewById(R.id.determine);
		poplv=(ListView)view.findViewById(R.id.poplv);
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.display(popimg, parameter.getImgurl());
		popprice.setText("￥ "+parameter.getCurrentprice());
		// Joins the spec group names with no separator after the prompt, e.g. groups "颜色" and "尺寸"
		// give "请选择:颜色尺寸"; on bad spec JSON getspec returns null.
		String speclist=getspec(parameter.getSpec());
		specifications.setText(speclist);
		popdis.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		determine.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Dismissing first also runs the dismiss listener, so the window alpha is restored
				// before the stock dialog appears.
				popupWindow.dismiss();
				getstock(what);
				
			}
		});
		initSpec();
	}
	/**
	 * 0，跳到支付界面 1.添加到购物车
	 * @param what
	 */
	private void getstock(final int what){
		ArrayList<SpecBean> getspeclist=getspeclist();//组装好后的规格属性集合
		JSONObject person=new JSONObject();
		RequestParams params=new RequestParams();//参数设置
		// Map keys are the indexes 0..n-1 that initstaticSelected created in getspeclist order, so
		// key i matches spec group i. For example, groups [颜色, 尺寸] and map {0:"红", 1:""} give
		// {"颜色":"红"}.
		for(int i=0;i<Staticdata.getIsSelected().size();i++){
			String keyvalue=Staticdata.getIsSelected().get(i);
			if(!"".equals(keyvalue)){
				SpecBean specBean=getspeclist.get(i);
				try {
					person.put(specBean.getName(), keyvalue);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		Log.e("--------", person.toString());
		params.addBodyParameter("productid", goodsid);
		params.addBodyParameter("spec", person.toString());
        // Covers an empty map and a map where every value is still "", so no request is sent until
        // at least one spec is chosen.
        if(person.length()==0){
        	iphonedlong.toast(this, "还未选择商品种类");
        }else{
        	ProgressDilog.showdilog(this, "库存查询,请稍后...");
			HttpUtils httpUtils=new HttpUtils();
			httpUtils.send(HttpMethod.POST, stockurl, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					ProgressDilog.dismiss();
					iphonedlong.toast(Coursedetails.this, "请求失败");
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					try {
						JSONObject json=new JSONObject(arg0.result);
						int res=json.getInt("res");
						// When res is not 1, nothing else happens apart from closing the progress
						// dialog.
						if(res==1){
							Gson gson=new Gson();
							Stockbean fromJson=gson.fromJson(arg0.result, Stockbean.class);
							Intent intent=new Intent();//跳转到结算界面
							if(what==PAY){
								intent.setClass(Coursedetails.this, Settlement.class);
								List<CartBean> data=new ArrayList<CartBean>();
								CartBean beanTemp=new CartBean(null, parameter.getShopname(), null, goodsid, null, goodsid, parameter.getName(),
										fromJson.getPrice(), parameter.getImgurl(), "1", fromJson.getStockid(), null, null, fromJson.getPrice());
								data.add(beanTemp);
								Bundle mBundle = new Bundle();			
								// Settlement receives a one-element list stored under the key
								// CartBean.class.getName(), with quantity "1" and the stock
								// reply's price and stock id.
								mBundle.putSerializable(CartBean.class.getName(), (Serializable) data);
								intent.putExtras(mBundle);
								startActivity(intent);
								overridePendingTransition(R.anim.push_left_ins,R.anim.push_left_outs);
							}else if(what==ADD){//添加到购物车
								// Cart adds go back through timeHandler, which calls addcartdata
								// with the stock id from this reply.
								Message message=Message.obtain();
								message.what=2;
								message.obj=fromJson;
								timeHandler.sendMessage(message);
							}
						}
						ProgressDilog.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
						ProgressDilog.dismiss();
					}
				}
			});
        }
	}
	private void initSpec(){
		ArrayList<SpecBean> getspeclist=getspeclist();
		SpecListview listadapter=new SpecListview(Coursedetails.this, getspeclist);
		poplv.setAdapter(listadapter);
	}
	
	
	/**
	 * Each spec entry is an object with "name" and a comma-separated "value". For example
	 * {"name":"尺寸","value":"S,M"} becomes SpecBean("尺寸", [S, M]). Bad JSON returns null instead of
	 * a list.
	 */
	private ArrayList<SpecBean> getspeclist(){
		ArrayList<SpecBean> specbean=new ArrayList<SpecBean>();
		try {
			JSONArray json=new JSONArray(parameter.getSpec());
			for(int i=0;i<json.length();i++){
				JSONObject jo=json.getJSONObject(i);
			   String name=jo.getString("name");
			   List<String> vlist=new ArrayList<String>();
			   String[] split=jo.getString("value").split(",");
			   for (String string : split) {
				vlist.add(string);
			   }
			   SpecBean sp=new SpecBean(name, vlist);
			   specbean.add(sp);
			}
			return specbean;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	public String getspec(String spec) {
		String slist="请选择:";
		try {
			JSONArray json=new JSONArray(spec);
			for(int i=0;i<json.length();i++){
				JSONObject jo=json.getJSONObject(i);
				String name=jo.getString("name");
				slist=slist+name;
			}
			return slist;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Read from the launching intent's "id" extra and used as the product id for stock, cart and
	 * the full comment list.
	 */
	private String goodsid;
	@ViewInject(R.id.headname)private TextView headname=null;
	@ViewInject(R.id.coursename)private TextView coursename=null;
	@ViewInject(R.id.courseprice)private TextView courseprice=null;
	@ViewInject(R.id.coursenumber)private TextView coursenumber=null;
	@ViewInject(R.id.coursetime)private TextView coursetime=null;
	@ViewInject(R.id.coursedes)private TextView coursedes=null;
	@ViewInject(R.id.moretype)private TextView moretype=null;
	@ViewInject(R.id.courselv)private ListView courselv=null;
	/**
	 * Stays empty until course data loads, in which case CallPhone shows a dialog instead of
	 * dialing.
	 */
	private String tel="";
	private void CallPhone(){
		if("".equals(tel)){
			iphonedlong.showdilog(Coursedetails.this, "暂无商家号码");
		}else{
			// ACTION_DIAL only opens the dialer with the number filled in; the user still has to
			// place the call.
			Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+tel));  
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent1);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title must be removed before setContentView, or Android throws when the feature is
		// requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coursedetails);
		// Injection has to run before initview, which uses the injected head and headimg views.
		ViewUtils.inject(this);
		initview();
	}

	
	private void initview(){
		SetHead.sethead(this, head);
		setheadimgsize();
		goodsid=getIntent().getStringExtra("id");
		getcoursedata(goodsid);
	}

	/*获取课程详情数据*/
	private void getcoursedata(String id){
		ProgressDilog.showdilog(this,"请稍后...");
		RequestParams params=new RequestParams();
		params.addBodyParameter("id", id);
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ProgressDilog.dismiss();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.e("------====----", arg0.result);
				try {
					JSONObject json=new JSONObject(arg0.result);
					int res=json.getInt("res");
					// If res is not 1, parameter stays null, so the spec popup later shows "无参数".
					if(res==1){
						Gson gson=new Gson();
						CourseBean fromJson=gson.fromJson(arg0.result, CourseBean.class);
						Message message=Message.obtain();
						message.what=1;
						message.obj=fromJson;
						timeHandler.sendMessage(message);
					}
					ProgressDilog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					ProgressDilog.dismiss();
				}
			}
		});
	}
	/*设置头部图片的大小*/
	private void setheadimgsize(){
		// The header image spans the full screen width and a fifth of its height, e.g. a 1080x1920
		// screen gives 1080x384.
		int w=ScreenSize.getwidthsize(this);
		int h=ScreenSize.gethighsize(this);
		ViewGroup.LayoutParams layoutParams=headimg.getLayoutParams();
		layoutParams.width=w;
		layoutParams.height=h/5;
		headimg.setLayoutParams(layoutParams);
	}
	/*初始数据加载*/
	private CourseBean parameter=null;
	/**
	 * Must run only after parameter is set, because initstaticSelected and every text view here
	 * read from it.
	 */
	private void initdata(){
		initstaticSelected();
		coursename.setText(parameter.getName());
		courseprice.setText("￥"+parameter.getPrice());
		coursenumber.setText("已有"+parameter.getVolume()+"人报名");
		coursetime.setText(parameter.getClassdate());
		coursedes.setText(parameter.getDes());
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.display(headimg, parameter.getImgurl());
		tel=parameter.getMobile();
	}
	/*保存规格状态界面*/
	private static HashMap<Integer, String> Selected=new HashMap<Integer, String>();
	/**
	 * Empties the map, then sets one "" entry per spec group of this product.
	 */
	private void initstaticSelected(){
		Selected.clear();
		// Registers this map with Staticdata so that addcart and getstock read the same object
		// through getIsSelected.
		Staticdata.setIsSelected(Selected);
		ArrayList<SpecBean> getspeclist=getspeclist();
		for(int i=0;i<getspeclist.size();i++){
			Staticdata.getIsSelected().put(i, "");//初始化值为""
		}
	}
	/*分享*/
	private void showShare() {
		// The shared title, text, links and image are constant values; nothing from the loaded
		// course is included.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		 //关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		// 分享时Notification的图标和文字
		 oks.setNotification(R.drawable.icon, getString(R.string.app_name));
		 // title标题
		 oks.setTitle(getString(R.string.share));
		 // titleUrl是标题的网络链接
		 oks.setTitleUrl("http://www.danceshare.example/app/appInfo.aspx?id=5663");
		 // text是分享文本
		 oks.setText("http://www.danceshare.example/app/appInfo.aspx?id=5663");
		 // url是分享链接
		 oks.setUrl("http://www.danceshare.example/app/appInfo.aspx?id=5663");
		 // comment是我对这条分享的评论
		 oks.setComment("我是测试评论文本");
		 // site是分享此内容的网站名称
		 oks.setSite(getString(R.string.app_name));
		 // siteUrl是分享此内容的网站地址
		 oks.setSiteUrl("http://www.danceshare.example/app/appInfo.aspx?id=5663");
		 // imageUrl是图片的网络路径
		 oks.setImageUrl("http://danceshare.example/Upload/APP/ICON/201503091735003986.png");
		 // 启动分享GUI
		 oks.show(this);
	}
	/**
	 * Message 1 carries a CourseBean from the detail request and message 2 carries a Stockbean for
	 * a cart add.
	 */
	private Handler timeHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:{//获取商品数据成功
				CourseBean data=(CourseBean)msg.obj;
				// Assigned before initdata, which reads parameter to fill the views and rebuild
				// the spec map.
				parameter=data;
				initdata();//设置数据
				getcommentlist(data.getId());//获取评论
			}
				
				break;
			case 2:{//添加到购物车
				Stockbean kc=(Stockbean)msg.obj;
				addcartdata(kc.getStockid());
			}
				
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	private void getcommentlist(String id){
		RequestParams params=new RequestParams();
		// Posts the product id together with Ps "2" and Pn "1" to the comment list endpoint.
		params.addBodyParameter("Productid", id);
		params.addBodyParameter("Ps", "2");
		params.addBodyParameter("Pn", "1");
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpMethod.POST, commenturl, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				iphonedlong.toast(Coursedetails.this, "评论加载失败");
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject json=new JSONObject(arg0.result);
					int res=json.getInt("res");
					if(res==1){
						String elements=json.getString("elements");
						Gson gson=new Gson();
						JsonParser parser = new JsonParser();
						// The "elements" string is parsed into a JSON array, then Gson maps each
						// entry to a Comments object.
						JsonArray provincesArray = (JsonArray) parser.parse(elements);
						List<Comments> ifdata=gson.fromJson(provincesArray, new TypeToken<List<Comments>>(){}.getType());
						CommentsAdapter adapter=new CommentsAdapter(Coursedetails.this, ifdata);
						courselv.setAdapter(adapter);
						SetListviewSize.setListViewHeightBasedOnChildren(courselv);
					}
					// The "more" click handler checks this exact text to block navigation.
					if(res!=1||courselv.getCount()==0){
						moretype.setText("暂无评论");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The "暂无评论" text is also set when the response cannot be parsed.
					moretype.setText("暂无评论");
				}
			}
		});
	}
	
}
