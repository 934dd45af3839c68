/*
 * Lets the user pick a city and returns it to the calling screen. A POST with level "2" fetches
 * the areas, and each name is sorted by its pinyin first letter into one of the letter buckets in
 * alllist. The buckets are then flattened into citylist. This list starts with a "热门城市" header row
 * and four fixed cities, followed by each letter header and that letter's cities. initlist must
 * run before getdata, because classification indexes alllist by the position of the letter in
 * cityTag. Tapping a row puts that CityID into the result intent under PAK_KEY with result code
 * 10, then finishes.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.prisatix.wudao.adapter.CiryListAdapter;
import com.prisatix.prisatix_dance.Bean.CityID;
import com.prisatix.prisatix_dance.PinYin.FirstLetterUtil;
import com.prisatix.prisatix_dance.utils.ProgressDilog;
import com.prisatix.prisatix_dance.utils.SetHead;
import com.prisatix.prisatix_dance.utils.Staticdata;
import com.prisatix.prisatix_dance.utils.iphonedlong;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CityChoose extends Activity {
	
	/**
	 * The bundle key under which the picked CityID is returned; the caller must read the same key.
	 */
	protected static final String PAK_KEY = "City";
	@ViewInject(R.id.heads)
	private RelativeLayout head = null;
	@ViewInject(R.id.lv)
	private ListView lv = null;
	//后台url
	private String url = Staticdata.SERVICESURL + "/json/area/list.aspx";
	/**
	 * The flat list the adapter shows, mixing letter header rows and city rows, all as CityID
	 * objects.
	 */
	private ArrayList<CityID> citylist = new ArrayList<CityID>();
	//按字母分组的全部集合
	private ArrayList<ArrayList<CityID>> alllist = new ArrayList<ArrayList<CityID>>();
	/**
	 * Created only after a successful reply; the item click listener reads rows from it.
	 */
	private CiryListAdapter adapter;
	//字母排序集合
	private ArrayList<CityID> alist;
	private ArrayList<CityID> blist;
	private ArrayList<CityID> clist;
	private ArrayList<CityID> dlist;
	private ArrayList<CityID> elist;
	private ArrayList<CityID> flist;
	private ArrayList<CityID> glist;
	private ArrayList<CityID> hlist;
	private ArrayList<CityID> ilist;
	private ArrayList<CityID> jlist;
	private ArrayList<CityID> klist;
	private ArrayList<CityID> llist;
	private ArrayList<CityID> mlist;
	private ArrayList<CityID> nlist;
	private ArrayList<CityID> olist;
	private ArrayList<CityID> plist;
	private ArrayList<CityID> qlist;
	private ArrayList<CityID> rlist;
	private ArrayList<CityID> slist;
	private ArrayList<CityID> tlist;
	private ArrayList<CityID> ulist;
	private ArrayList<CityID> vlist;
	private ArrayList<CityID> wlist;
	private ArrayList<CityID> xlist;
	private ArrayList<CityID> ylist;
	private ArrayList<CityID> zlist;
	//城市标签
	private String[] cityTag = { "a", "b", "c", "d", "e", "f", "g", "h", "j",
			"k", "l", "m", "n", "p", "q", "r", "s", "t", "w", "x", "y", "z" };
	
	//返回按钮监听
	@OnClick(R.id.cityback)
	private void OnfnClick(View v){
		finish();
		overridePendingTransition(R.anim.push_right_ins, R.anim.push_right_outs);

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.citychoose);
		ViewUtils.inject(this);
		initview();
	}
	//初始化按钮,数据
	private void initview() {
		SetHead.sethead(this, head);
		initListening();
		initlist();
		//进行数据请求
		getdata();
	}
	private void initListening() {
		// Header rows are CityID objects too, with id "0", so a tap on one is returned the same
		// way as a city.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				//得到数据集
				CityID cityID=(CityID) adapter.getItem(position);
				Intent intent=new Intent();
				Bundle mBundle=new Bundle();
				//将数据放到bundle里面
				mBundle.putSerializable(PAK_KEY, cityID);
				intent.putExtras(mBundle);
				// Result code 10 is what the caller's result handler receives alongside the
				// intent.
				setResult(10, intent);
				//关闭当前页面
				finish();

			}
		});
		
	}
	//初始化集合数据
	private void initlist() {
		// Creates the 22 buckets that cityTag names. The add order below must follow cityTag
		// exactly, so that alllist.get(i) is the bucket for cityTag[i]; for example, index 8 is
		// "j" and jlist.
		qlist=new ArrayList<CityID>();		
		wlist=new ArrayList<CityID>();
		elist =new ArrayList<CityID>();
		rlist=new ArrayList<CityID>();
		tlist=new ArrayList<CityID>();
		ylist=new ArrayList<CityID>();
		plist=new ArrayList<CityID>();
		llist=new ArrayList<CityID>();
		klist=new ArrayList<CityID>();
		jlist=new ArrayList<CityID>();
		hlist=new ArrayList<CityID>();
		glist=new ArrayList<CityID>();
		flist=new ArrayList<CityID>();
		dlist=new ArrayList<CityID>();
		slist=new ArrayList<CityID>();
		alist=new ArrayList<CityID>();
		zlist=new ArrayList<CityID>();
		xlist=new ArrayList<CityID>();
		clist=new ArrayList<CityID>();
		blist =new ArrayList<CityID>();
		nlist=new ArrayList<CityID>();
		mlist=new ArrayList<CityID>();
		//全部项
		alllist.add(alist);
		// The list starts with alist, added just above, and continues in the same order as
		// cityTag.
		alllist.add(blist);
		alllist.add(clist);
		alllist.add(dlist);
		alllist.add(elist);
		alllist.add(flist);
		alllist.add(glist);
		alllist.add(hlist);
		alllist.add(jlist);
		alllist.add(klist);
		alllist.add(llist);
		alllist.add(mlist);
		alllist.add(nlist);
		alllist.add(plist);
		alllist.add(qlist);
		alllist.add(rlist);
		alllist.add(slist);
		alllist.add(tlist);
		alllist.add(wlist);
		alllist.add(xlist);
		alllist.add(ylist);
		alllist.add(zlist);
}
	//数据请求
	private void getdata() {
		//上传参数
		RequestParams params=new RequestParams();
		// The only filter sent is level "2"; no parent id is given.
		params.addBodyParameter("level", "2");
		HttpUtils httpUtils=new HttpUtils();
		//显示加载什么,
		if(!ProgressDilog.isshow()){
			ProgressDilog.showdilog(this,"请稍后");
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// The dialog is closed before the toast, so the user sees the timeout message on
				// the bare screen.
				if(ProgressDilog.isshow()){
					ProgressDilog.dismiss();
				}
				iphonedlong.toast(CityChoose.this, "网络超时,请检查网络");
			}

			@Override
			public void onSuccess(ResponseInfo<String> Info) {
				//数据请求到之后进行解析
				if(ProgressDilog.isshow()){
					ProgressDilog.dismiss();
				}
				try {
					JSONObject json=new JSONObject(Info.result);
					int result=json.getInt("res");
					// Only res 1 builds the list; any other value leaves the screen empty with the
					// dialog already closed.
					if (result==1) {
						String elements=json.getString("elements");
						Gson gson=new Gson();
						JsonParser parser=new JsonParser();
						JsonArray provincesArray=(JsonArray) parser.parse(elements);
						ArrayList<CityID> cityid=gson.fromJson(provincesArray, new TypeToken<List<CityID>>() {
						}.getType());
						initdata(cityid);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		
	}
	/**
	 * 按首字母循环分类
	 */
	private void initdata(ArrayList<CityID> cityid) {
		// Each city is placed in its bucket first; only after the whole reply is classified is the
		// flat list built.
		for(int i = 0; i < cityid.size(); i++){
				CityID cityID=cityid.get(i);
			    // Only the first character of the name is converted. classification compares the
			    // result to the lowercase tags with equals, so a result that is not one of them
			    // leaves the city out of every bucket.
			    String firstLetter = FirstLetterUtil.getFirstLetter(cityid.get(i).getName().charAt(0) + "");
				classification(cityID,firstLetter);
		 }
		initshowlist();
	}
	/**
	 * 初始化需要显示的数据
	 */
	private void initshowlist() {
		// The header row uses id "0" like the letter headers. The four hot cities carry the ids
		// given here and always come first.
		CityID cityhot=new CityID("热门城市", "0");
		CityID cityhotcity1=new CityID("北京市", "35");
		CityID cityhotcity2=new CityID("上海市", "107");
		CityID cityhotcity3=new CityID("广州市", "231");
		CityID cityhotcity4=new CityID("深圳市", "233");
		citylist.add(cityhot);
		citylist.add(cityhotcity1);
		citylist.add(cityhotcity2);
		citylist.add(cityhotcity3);
		citylist.add(cityhotcity4);
		// Each letter gets its header even when its bucket is empty. For example, with two "c"
		// cities the list gains "C" followed by those two, before "D".
		for(int i=0;i<cityTag.length;i++){
			CityID cityID=new CityID(cityTag[i].toUpperCase(), "0");
			//先添加字母
			citylist.add(cityID);
			//再添加城市列表
			citylist.addAll(alllist.get(i));
		}
		adapter=new CiryListAdapter(this,citylist);
		lv.setAdapter(adapter);
		
	}
	/**
	 * 添加到指定集合中
	 * 循环比较,相同的添加到指定的
	 * @param cityID
	 * @param firstLetter
	 */
	private void classification(CityID cityID, String firstLetter) {
		// Every tag is compared, but the tags are all different, so a city lands in at most one
		// bucket.
		for(int i=0;i<cityTag.length;i++){
			if(firstLetter.equals(cityTag[i])){
				alllist.get(i).add(cityID);
			}
		}
	}

}
