/*
 * Collects four star ratings and a text comment for one order detail and posts them to the comment
 * endpoint. initview reads the OrderBean passed under extra key "1111". submit builds the form
 * from the rating bars, the text field, the current member id and that bean's id. It then shows
 * the server's outcome and closes the screen on success.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.prisatix.prisatix_dance.Bean.OrderBean;
import com.prisatix.prisatix_dance.utils.ProgressDilog;
import com.prisatix.prisatix_dance.utils.SetHead;
import com.prisatix.prisatix_dance.utils.Staticdata;
import com.prisatix.prisatix_dance.utils.iphonedlong;

import org.json.JSONException;
import org.json.JSONObject;

public class Review extends Activity {
	
	/**
	 * Order detail being reviewed; initview sets it from the launching intent, so submit needs the
	 * activity to be started with that extra.
	 */
	private OrderBean data;
	private String url=Staticdata.SERVICESURL+"/json/comment/add.aspx";
	@ViewInject(R.id.review_heads)
	private RelativeLayout head=null;          //头部布局
	@ViewInject(R.id.ratingBar1)
	private RatingBar productscore=null;
	@ViewInject(R.id.ratingBar2)
	private RatingBar servicescore=null; 
	@ViewInject(R.id.ratingBar3)
	private RatingBar deliverscore=null;
	@ViewInject(R.id.ratingBar4)
	private RatingBar qualityscore=null;
	@ViewInject(R.id.review_ed)
	private EditText ed_text=null;
	
	
	/**
	 * The back control closes the screen with the same right-slide animation that Registered uses.
	 */
	@OnClick(R.id.review_fn)
	private void OnfnClick(View v){
		switch (v.getId()) {
		case R.id.review_fn:
			finish();
			overridePendingTransition(R.anim.push_right_ins, R.anim.push_right_outs);
			break;

		default:
			break;
		}
	}
	@OnClick(R.id.submit)
	private void OnsubmitClick(View v){
		switch (v.getId()) {
		case R.id.submit:
			submit();
			break;

		default:
			break;
		}
	}
	/**
	 * Each rating is sent in its float string form; for example three and a half stars becomes
	 * "3.5" and four stars "4.0".
	 */
	private void submit(){
		float rating_productscore=productscore.getRating();
		float rating_servicescore=servicescore.getRating();
		float rating_deliverscore=deliverscore.getRating();
		float rating_qualityscore=qualityscore.getRating();
		String cont=ed_text.getText().toString();
		// Memberid comes from Staticdata.getuserid, while data.getId fills Detailid.
		String getuserid=Staticdata.getuserid();
		RequestParams params=new RequestParams();
		
		params.addBodyParameter("productscore", rating_productscore+"");
		params.addBodyParameter("servicescore", rating_servicescore+"");
		params.addBodyParameter("deliverscore", rating_deliverscore+"");
		params.addBodyParameter("qualityscore", rating_qualityscore+"");
		params.addBodyParameter("Contents", cont);
		params.addBodyParameter("Memberid", getuserid);
		params.addBodyParameter("Detailid", data.getId());
		
		
		// The progress dialog stays up until a callback dismisses it, whether on failure, on any
		// parsed reply, or on a parse error.
		ProgressDilog.showdilog(Review.this, "请稍后...");
		HttpUtils httpUtils=new HttpUtils();

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				iphonedlong.toast(Review.this, "请求失败,请检查网络");
				ProgressDilog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject json=new JSONObject(arg0.result);
					int res=json.getInt("res");
					// res 1 closes the screen without the slide animation used by the back
					// control; other values show the server's msg and keep the input for another
					// try.
					if(res==1){
						iphonedlong.toast(Review.this, "评论成功");
						Review.this.finish();
					}else{
						String msg=json.getString("msg");
						iphonedlong.toast(Review.this, msg);
					}
					ProgressDilog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					ProgressDilog.dismiss();
				}
			}
		});		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.review);
		ViewUtils.inject(this);
		initview();
	}
	
	private void initview(){
		SetHead.sethead(this, head);
		// The key "1111" must match the extra the caller puts; getSerializableExtra returns null
		// when that extra is absent.
		data=(OrderBean) getIntent().getSerializableExtra("1111");
	}
}
