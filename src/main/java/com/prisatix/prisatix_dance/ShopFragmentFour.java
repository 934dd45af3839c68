/*
 * Shows a preview of one shop's comments. When the view is created it posts a request for the
 * first comment page of the shop id held in ShopDetails.id. It fills the list with the returned
 * entries and sets four rating bars to the per-category averages of those same entries. The
 * response's elements array is read twice: once by Gson into Comments rows for the adapter, and
 * once by org.json into CommentsScore values that are passed to average. The More label opens the
 * full comment list only after that request has filled a non-empty adapter.
 */
package com.prisatix.prisatix_dance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.wudao.adapter.CommentsAdapter;
import com.prisatix.prisatix_dance.Bean.Comments;
import com.prisatix.prisatix_dance.Bean.CommentsScore;
import com.prisatix.prisatix_dance.utils.SetListviewSize;
import com.prisatix.prisatix_dance.utils.Staticdata;
import com.prisatix.prisatix_dance.utils.iphonedlong;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragmentFour extends Fragment {
	
	private FragmentActivity activity;
	private View viewFragment;
	private ListView lv;
	private TextView More;
	/**
	 * Stays null until the comment request succeeds; the More handler treats null the same as an
	 * empty list.
	 */
	private CommentsAdapter adapter;
	/**
	 * Bars 1 to 4 receive the product, service, delivery and quality averages, in that order, as
	 * average assigns them.
	 */
	private RatingBar small_ratingbar1,small_ratingbar2,small_ratingbar3,small_ratingbar4;

	private String url=Staticdata.SERVICESURL + "/json/comment/list.aspx"; 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewFragment =inflater.inflate(R.layout.shopfragmentfour, null);
		lv = (ListView) viewFragment.findViewById(R.id.lv);
		More = (TextView) viewFragment.findViewById(R.id.More);
		small_ratingbar1 = (RatingBar) viewFragment.findViewById(R.id.small_ratingbar1);
		small_ratingbar2 = (RatingBar) viewFragment.findViewById(R.id.small_ratingbar2);
		small_ratingbar3 = (RatingBar) viewFragment.findViewById(R.id.small_ratingbar3);
		small_ratingbar4 = (RatingBar) viewFragment.findViewById(R.id.small_ratingbar4);
		activity = getActivity();
		// The request starts before the click listener is set; the listener reads adapter only
		// when clicked, and the response may or may not have arrived by then.
		getcomments();
		More.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A click before the response arrives, or after a response with no comments, shows
				// a toast instead of opening the full list.
				if(adapter==null||adapter.getCount()==0){
					iphonedlong.toast(activity, "暂无评论");
				}else {
					Intent intent=new Intent();
					intent.setClass(activity, AllComments.class);
					// Passes the same shop id that the request used; code is always "1" from this
					// screen.
					intent.putExtra("id", ShopDetails.id);
					intent.putExtra("code", "1");
					startActivity(intent);
					activity.overridePendingTransition(R.anim.push_left_ins,R.anim.push_left_outs);		
				}
			
				
			}
		});
		return viewFragment;
	}
	
	 private void getcomments() {
			RequestParams params = new RequestParams();
			// Asks for page 1 (Pn) with a page size of 2 (Ps), so the averages cover only the
			// returned page, not every comment of the shop.
			params.addBodyParameter("Shopid",ShopDetails.id);
			params.addBodyParameter("Ps","2");
			params.addBodyParameter("Pn","1");
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							ArrayList<CommentsScore> list=new ArrayList<CommentsScore>();
							Log.e("----------", arg0.result);
		   					JSONObject json;
							try {
								json = new JSONObject(arg0.result);
								// elements must hold a JSON array; its text is parsed below by
								// both Gson and org.json.
								String elements = json.getString("elements");
									// 生成json解析对象
									Gson gson = new Gson();
									// 得到解析器
									JsonParser parser = new JsonParser();
									// 解析字符串
									JsonArray provincesArray = (JsonArray) parser.parse(elements);
									// The anonymous TypeToken keeps the generic List<Comments>
									// type, so Gson builds Comments objects rather than generic
									// maps.
									List<Comments> ifdata = gson.fromJson(provincesArray,new TypeToken<List<Comments>>(){}.getType());
									adapter = new CommentsAdapter(activity, ifdata);
									lv.setAdapter(adapter);
									// Called after setAdapter so the sizing step sees the new
									// rows.
									SetListviewSize.setListViewHeightBasedOnChildren(lv);
									// This second pass over the same text reads the four score
									// fields as strings. A missing field makes getString throw
									// JSONException, which skips average even though the list is
									// already shown.
									JSONArray jn=new JSONArray(elements);
									for (int i = 0; i < jn.length(); i++) {
										JSONObject jo=jn.getJSONObject(i);
										String productscore = jo.getString("productscore");
										String servicescore = jo.getString("servicescore");
										String deliverscore = jo.getString("deliverscore");
										String qualityscore = jo.getString("qualityscore");
										CommentsScore  score=new CommentsScore(productscore, servicescore, deliverscore, qualityscore);
										list.add(score);
										}								
					                // Runs even when the array is empty; see average for that
					                // case.
					                average(list);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {

						}
					});
		}
	 
	 /**
	  * Sums each score after Double.parseDouble, then divides each sum by the entry count. For
	  * example, product scores "4" and "5" give 9.0 / 2 = 4.5, which the first bar shows as 4.5.
	  * An empty list gives 0/0, which for doubles is NaN rather than an exception.
	  */
	 private void average(ArrayList<CommentsScore> data){
	        Double productscore = 0d;
	        Double servicescore = 0d;
	        Double deliverscore = 0d;
	        Double qualityscore = 0d;
	        // 遍历集合的项目
	        for (int i = 0; i < data.size(); i++) {
	            // 类型转换然后求和 
	            CommentsScore commentsScore = data.get(i);
	            String a = commentsScore.getProductscore();
	            double doublea=Double.parseDouble(a);
	            productscore=productscore+doublea;
	            
	            String b = commentsScore.getServicescore();
	            double doubleb=Double.parseDouble(b);
	            servicescore=servicescore+doubleb;
	            
	            String c = commentsScore.getDeliverscore();
	            double doublec=Double.parseDouble(c);
	            deliverscore=deliverscore+doublec;
	            
	            String d = commentsScore.getQualityscore();
	            double doubled=Double.parseDouble(d);
	            qualityscore=qualityscore+doubled;

	        }  
	        double p=productscore/data.size();
	        double s=servicescore/data.size();
	        double d=deliverscore/data.size();
	        double q=qualityscore/data.size();  
	        Log.e("----------------", p+"------"+s+"-----"+d+"-----"+q);
	        // Cast to float because RatingBar.setRating takes a float.
	        small_ratingbar1.setRating((float)p);
	        small_ratingbar2.setRating((float)s);
	        small_ratingbar3.setRating((float)d);
	        small_ratingbar4.setRating((float)q);
	        
	    }

}
