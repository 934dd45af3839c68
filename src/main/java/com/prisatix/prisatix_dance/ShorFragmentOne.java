/*
 * Shows a shop's introduction text and four averaged rating bars inside a fragment. onCreateView
 * inflates the layout and binds the text view and rating bars. It then fires two independent POST
 * requests keyed by the static ShopDetails.id. The shop detail request supplies the description
 * for the text, and the comment list request supplies per-comment scores that are parsed into
 * CommentsScore objects and averaged per category. Both responses arrive through xUtils callbacks
 * that write straight into the fields bound here, so binding must finish before the requests go
 * out.
 */
package com.prisatix.prisatix_dance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.prisatix_dance.Bean.CommentsScore;
import com.prisatix.prisatix_dance.utils.Staticdata;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShorFragmentOne extends Fragment {

	// -------------上部介绍--------
	private TextView introduction;
	// 评分
	private RatingBar small_ratingbar1;
	private RatingBar small_ratingbar2;
	private RatingBar small_ratingbar3;
	private RatingBar small_ratingbar4;
	private View viewFragment;

	/**
	 * Comment list endpoint, posted with Shopid; it answers with res and an elements array of
	 * score objects.
	 */
	private String url = Staticdata.SERVICESURL + "/json/comment/list.aspx";// 获取评分
	/**
	 * Shop detail endpoint, posted with id; its description field fills the introduction text.
	 */
	private String urls = Staticdata.SERVICESURL + "/json/shop/detail.aspx";// 获取介绍信息

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewFragment = inflater.inflate(R.layout.shorfragmentone, null);
		introduction = (TextView) viewFragment
				.findViewById(R.id.Introduction);
		small_ratingbar1 = (RatingBar) viewFragment
				.findViewById(R.id.small_ratingbar1);
		small_ratingbar2 = (RatingBar) viewFragment
				.findViewById(R.id.small_ratingbar2);
		small_ratingbar3 = (RatingBar) viewFragment
				.findViewById(R.id.small_ratingbar3);
		small_ratingbar4 = (RatingBar) viewFragment
				.findViewById(R.id.small_ratingbar4);
		// initview runs only after every findViewById above, because both response callbacks write
		// into these fields.
		initview();

		return viewFragment;
	}

	private void initview() {
		// The two requests do not depend on each other; whichever answers first updates its own
		// views.
		getintroductiondata();
		getscore();

	}

	private void getscore() {
		String shop_id;
		getActivity();
		shop_id = ShopDetails.id;
		RequestParams params = new RequestParams();
		// 商家ID
		params.addBodyParameter("Shopid", shop_id);

		HttpUtils httpUtils = new HttpUtils();

		// onFailure is empty, so a network failure leaves the bars at their layout defaults.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						ArrayList<CommentsScore> list = new ArrayList<CommentsScore>();
						try {
							JSONObject json = new JSONObject(arg0.result);
							// Any res other than 1 also leaves the bars untouched; only a JSON
							// error resets them to 0.
							if (json.getInt("res") == 1) {
								String elements = json.getString("elements");
								JSONArray jn = new JSONArray(elements);
								for (int i = 0; i < jn.length(); i++) {
									JSONObject jo = jn.getJSONObject(i);
									// Scores are kept as strings here and converted to doubles
									// later in average.
									String productscore = jo
											.getString("productscore");// 商品分数
									String servicescore = jo
											.getString("servicescore");// 服务分数
									String deliverscore = jo
											.getString("deliverscore");// 物流分数
									String qualityscore = jo
											.getString("qualityscore");// 商品质量分数
									CommentsScore score = new CommentsScore(
											productscore, servicescore,
											deliverscore, qualityscore);
									list.add(score);
								}
								average(list);
							}
						} catch (JSONException e) {
							// A missing key or malformed body anywhere in the response lands here
							// and zeroes all four bars, even if some items had already parsed.
							e.printStackTrace();
							small_ratingbar1.setRating(0);
							small_ratingbar2.setRating(0);
							small_ratingbar3.setRating(0);
							small_ratingbar4.setRating(0);
						}

					}
				});
	}

	private void getintroductiondata() {
		String shop_id;
		shop_id = ShopDetails.id;
		RequestParams params = new RequestParams();
		// 商家ID
		params.addBodyParameter("id", shop_id);

		HttpUtils httpUtils = new HttpUtils();

		httpUtils.send(HttpRequest.HttpMethod.POST, urls, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						try {
							JSONObject json;
							json = new JSONObject(arg0.result);
							String description = json.getString("description");// 商家介绍
							// An empty description and a response lacking the field (through the
							// JSONException branch) both show the same placeholder text.
							if ("".equals(description)) {
								introduction.setText("暂无描述");
							} else {
								introduction.setText(description);
							}

						} catch (JSONException e) {
							introduction.setText("暂无描述");
							e.printStackTrace();
						}
					}
				});
	}

	// 取评价平均值

	private void average(ArrayList<CommentsScore> data) {
		// Per-category running sums start at zero, and each comment adds its parsed value to them.
		Double productscore = 0.0, servicescore = 0.0, deliverscore = 0.0, qualityscore = 0.0;
		double product, service, deliver, quality;
		for (int i = 0; i < data.size(); i++) {
			CommentsScore commentsScore = data.get(i);
			String ps = commentsScore.getProductscore();
			product = Double.parseDouble(ps);
			productscore = product + productscore;// 商品
			String sp = commentsScore.getServicescore();
			service = Double.parseDouble(sp);
			servicescore = service + servicescore;// 服务
			String dp = commentsScore.getDeliverscore();
			deliver = Double.parseDouble(dp);
			deliverscore = deliver + deliverscore;// 物流
			String qp = commentsScore.getQualityscore();
			quality = Double.parseDouble(qp);
			qualityscore = quality + qualityscore;// 质量

		}

		double productscore1, servicescore1, deliverscore1, qualityscore1;

		// Example: product scores "4" and "5" sum to 9.0, and dividing by 2 gives 4.5, which
		// becomes rating 4.5f.
		productscore1 = productscore / data.size();
		servicescore1 = servicescore / data.size();
		deliverscore1 = deliverscore / data.size();
		qualityscore1 = qualityscore / data.size();
		Log.e("----------------", productscore1 + "------" + servicescore1
				+ "-----" + deliverscore1 + "-----" + qualityscore1);
		small_ratingbar1.setRating((float) productscore1);// 描述符合度
		small_ratingbar2.setRating((float) servicescore1);// 服务态度
		small_ratingbar3.setRating((float) deliverscore1);// 物流服务质量
		small_ratingbar4.setRating((float) qualityscore1);// 商品质量

	}

}
