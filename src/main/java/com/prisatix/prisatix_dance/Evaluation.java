/*
 * Shows one posted item passed in through the launching Intent, together with its replies, and
 * lets the user post a new reply. onCreate inflates the layout and injects the annotated views.
 * The item is then read from the extra stored under Leave_KEY, and its face, name, date, text and
 * image grid are filled in. The reply list is requested as JSON, parsed with Gson and handed to
 * timeHandler, which rebuilds the list. Posting sends the typed text with the current user id and
 * the item id; on success it clears the input and reloads the replies.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.prisatix.wudao.adapter.EvaluaAdapter;
import com.prisatix.wudao.adapter.ShowImgAdapter;
import com.prisatix.wudao.img.CircularImage;
import com.prisatix.prisatix_dance.Bean.Leavelist;
import com.prisatix.prisatix_dance.Bean.ReplyList;
import com.prisatix.prisatix_dance.utils.MyGridView;
import com.prisatix.prisatix_dance.utils.ProgressDilog;
import com.prisatix.prisatix_dance.utils.ScreenSize;
import com.prisatix.prisatix_dance.utils.SetHead;
import com.prisatix.prisatix_dance.utils.SetListviewSize;
import com.prisatix.prisatix_dance.utils.Staticdata;
import com.prisatix.prisatix_dance.utils.iphonedlong;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Evaluation extends Activity{
	/**
	 * Endpoint that returns the replies of one item. It is called with articleid only.
	 */
	private String url=Staticdata.SERVICESURL+"/json/member/reply/list.aspx";
	/**
	 * Extra key under which the caller must put a Serializable Leavelist. initdata and both
	 * requests dereference data, so the extra has to be present.
	 */
	private static final String Leave_KEY="Leave_user_data";
	/**
	 * The item being shown. It is set once in getSerializabledata and read by both requests for
	 * its id.
	 */
	private Leavelist data=null;
	/**
	 * Backing list for the reply ListView. Each reload replaces its contents rather than appending
	 * to them.
	 */
	private List<ReplyList> replylist=new ArrayList<ReplyList>();
	@ViewInject(R.id.evalu_heads)private RelativeLayout head=null;
	@ViewInject(R.id.user_imgs)private CircularImage headimg=null;
	@ViewInject(R.id.l_name)private TextView l_name=null;
	@ViewInject(R.id.l_date)private TextView l_date=null;
	@ViewInject(R.id.l_cont)private TextView l_cont=null;
	@ViewInject(R.id.cont)private EditText cont=null;
	@ViewInject(R.id.l_url)private MyGridView l_url=null;
	@ViewInject(R.id.ly_lv)private ListView ly_lv=null;
	/**
	 * Endpoint for adding a reply. It takes memberid, articleid and contents as body parameters.
	 */
	private String sendurl=Staticdata.SERVICESURL+"/json/member/reply/add.aspx";
	/**
	 * Closes the screen with a slide-right animation. overridePendingTransition is called after
	 * finish so the animation applies to this exit.
	 */
	@OnClick(R.id.evalu_fn)private void OnheadClick(View v){
		switch (v.getId()) {
		case R.id.evalu_fn:
			finish();
			overridePendingTransition(R.anim.push_right_ins, R.anim.push_right_outs);
			break;

		default:
			break;
		}
	}
	@OnClick(R.id.sendleave)private void OnSendClick(View v){
		switch(v.getId()){
		case R.id.sendleave:
			sendleavedata();
			break;
		}
	}
	/**
	 * Posts the text box contents as a reply to the shown item on behalf of the user id from
	 * Staticdata, then refreshes the replies through getuserevaluation.
	 */
	private void sendleavedata(){
		String contvalue=cont.getText().toString();
		final String getuserid=Staticdata.getuserid();
		RequestParams params=new RequestParams();
		params.addBodyParameter("memberid", getuserid);
		params.addBodyParameter("articleid", data.getId());
		params.addBodyParameter("contents", contvalue);
		// The progress dialog opened here is dismissed on every outcome below: network failure,
		// either result code, or a response that is not valid JSON.
		ProgressDilog.showdilog(this, "请稍后...");
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, sendurl, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ProgressDilog.dismiss();
				iphonedlong.toast(Evaluation.this, "操作失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json=new JSONObject(responseInfo.result);
					int res=json.getInt("res");
					// For this endpoint, res==1 means the reply was stored and any other value
					// comes with a msg to show. The list endpoint reads its code the other way
					// round, treating res==0 as the error.
					if(res==1){
						// The input is cleared before the reload so the posted text is not left in
						// the box. START then replaces the whole reply list, so the new reply
						// appears.
						cont.setText("");
						getuserevaluation(START);
					}else{
						String msg=json.getString("msg");
						iphonedlong.toast(Evaluation.this, msg);
					}
					ProgressDilog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					ProgressDilog.dismiss();
					iphonedlong.toast(Evaluation.this, "操作失败");
				}
			}
		});
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		setContentView(R.layout.evaluation);
		// Must run after setContentView so the @ViewInject fields can find their views; initview
		// uses them immediately afterwards.
		ViewUtils.inject(this);
		
		initview();
	}

	private void initview() {
		SetHead.sethead(this, head);
		getSerializabledata();
	}
	/**
	 * Message code for a full reload of the replies, and the only case timeHandler acts on.
	 */
	protected static final int START=0;
	/**
	 * Fetches every reply for the item and passes the parsed list to timeHandler, tagged with
	 * what. A network failure or res==0 shows a dialog and leaves the current list as it is; a
	 * JSONException is only logged.
	 */
	private void getuserevaluation(final int what){
		RequestParams params=new RequestParams();
		HttpUtils httpUtils=new HttpUtils();
		params.addBodyParameter("articleid", data.getId());
		httpUtils.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				iphonedlong.showdilog(Evaluation.this, "获取评论失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json=new JSONObject(responseInfo.result);
					int res=json.getInt("res");
					if(res==0){
						String msg=json.getString("msg");
						iphonedlong.showdilog(Evaluation.this, msg);
					}else{
						String elements=json.getString("elements");
						Gson gson=new Gson();
						JsonParser parser = new JsonParser(); // 创建JSON解析器
						// elements holds a JSON array. It is parsed into a JsonArray so Gson can
						// map it onto List<ReplyList>.
						JsonArray provincesArray = (JsonArray) parser.parse(elements); // 创建JsonArray对象
						List<ReplyList> ifdata=gson.fromJson(provincesArray,new TypeToken<List<ReplyList>>(){}.getType());
						
						Message message=Message.obtain();
						message.what=what;
						message.obj=ifdata;
						timeHandler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Applies a loaded reply list to the screen; the message's what selects the action.
	 */
	private Handler timeHandler =new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			
			List<ReplyList> result=(List<ReplyList>)msg.obj;
			super.handleMessage(msg);
			switch (msg.what) {
			case START:
				// clear followed by addAll keeps replylist as the same object while swapping its
				// rows; a new adapter is then built over it.
				replylist.clear();
				replylist.addAll(result);
				EvaluaAdapter adapter=new EvaluaAdapter( Evaluation.this, replylist);
				ly_lv.setAdapter(adapter);
				// Recomputes the ListView height from its rows after each reload.
				SetListviewSize.setListViewHeightBasedOnChildren(ly_lv);
				break;
			}
		}
	};
	//获取序列化数据
	private void getSerializabledata(){
		data=(Leavelist) getIntent().getSerializableExtra(Leave_KEY);
		// Order matters here: data is assigned first because both initdata and getuserevaluation
		// read it.
		initdata(data);
		getuserevaluation(START);
	}
	
	private void initdata(Leavelist data){
		BitmapUtils bitmapUtils=new BitmapUtils(this);
		bitmapUtils.display(headimg, data.getFace());
		l_name.setText(data.getNickname());
		l_date.setText(data.getDate());
		l_cont.setText(data.getContents());
		setimglist(data.getImglist());
	}
	/**
	 * imglist is a JSON array of objects, each with an imgurl field. For example, two entries
	 * yield two URLs and a three-column grid.
	 */
	private void setimglist(String imglist){
		try {
			final List<String> list=new ArrayList<String>();
			JSONArray jn=new JSONArray(imglist);
			for(int i=0;i<jn.length();i++){
				JSONObject json=jn.getJSONObject(i);
				String imgurl=json.getString("imgurl");
				list.add(imgurl);
			}
			int w=ScreenSize.getwidthsize(this);
			// A single image gets one column whose width is the screen width less 30, so a width
			// of 1080 gives 1050. Zero or several images use three columns at the parent's full
			// width.
			if(list.size()==1){
				l_url.setNumColumns(1);
				ViewGroup.LayoutParams lParams=l_url.getLayoutParams();
				lParams.width=w-30;
				l_url.setLayoutParams(lParams);
			}else{
				l_url.setNumColumns(3);
				ViewGroup.LayoutParams lParams=l_url.getLayoutParams();
				lParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
				l_url.setLayoutParams(lParams);
			}
			ShowImgAdapter adapter=new ShowImgAdapter(this, list);
			l_url.setAdapter(adapter);
			l_url.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Intent intent=new Intent(Evaluation.this, ShowImg.class);
					// The whole URL list is passed along, and the tapped index is sent as a String
					// rather than an int.
					intent.putExtra("imgurl", (Serializable)list);
					intent.putExtra("position", String.valueOf(arg2));
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
