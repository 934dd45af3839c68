/*
 * Shows an order confirmation for the cart items passed in the Intent, lists them with their
 * summed price, and submits them as one order. The user fills in a contact name and number and
 * picks one of two payment checkboxes. OnSubmit needs the adapter to hold rows, and submitorder
 * needs both text fields filled, before memberid, receiver, products and payway are posted. A res
 * of 1 opens PayWeb with the returned orderid, and other results toast the server's msg.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.prisatix.wudao.adapter.SettlementAdapters;
import com.prisatix.prisatix_dance.Bean.CartBean;
import com.prisatix.prisatix_dance.utils.ProgressDilog;
import com.prisatix.prisatix_dance.utils.SetHead;
import com.prisatix.prisatix_dance.utils.SetListviewSize;
import com.prisatix.prisatix_dance.utils.Staticdata;
import com.prisatix.prisatix_dance.utils.iphonedlong;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Settlement extends Activity {

	@ViewInject(R.id.settlement_heads)
	private RelativeLayout head = null;
	@ViewInject(R.id.c_box1)
	private CheckBox c_box1 = null;
	@ViewInject(R.id.c_box2)
	private CheckBox c_box2 = null;
	@ViewInject(R.id.username)
	private TextView username = null;
	@ViewInject(R.id.usernumber)
	private TextView usernumber = null;
	@ViewInject(R.id.settlemt_lv)
	private ListView settlemt_lv = null;
	/**
	 * Static, so setprice can write to it without an instance. It must have been filled by
	 * injection before setprice runs.
	 */
	@ViewInject(R.id.totalprice)
	private static TextView totalprice = null;
	@OnClick({ R.id.settlement_fn })
	private void OnHeadClick(View v) {
		switch (v.getId()) {
		case R.id.settlement_fn:// 返回
			finish();
			overridePendingTransition(R.anim.push_right_ins,
					R.anim.push_right_outs);
			break;
		default:
			break;
		}
	}

	private String suburl = Staticdata.SERVICESURL + "/json/order/add.aspx";
	/**
	 * Cart items from the Intent. The list is also the adapter's data and the source of the total.
	 */
	private List<CartBean> courselist;
	private SettlementAdapters adapter;
	/**
	 * Member id from Staticdata, sent as memberid.
	 */
	private String user_id;

	@OnClick({ R.id.submit })
	private void OnSubmit(View v) {
		switch (v.getId()) {
		case R.id.submit:// 提交订单
			// An empty adapter stops the submit before the contact fields are checked.
			if (adapter.getCount() == 0) {
				iphonedlong.toast(this, "您还没选择课程");
				return;
			} else {
				submitorder();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交订单信息
	 */
	private void submitorder() {
		if (!"".equals(username.getText().toString())
				&& !"".equals(usernumber.getText().toString())) {
			// Name and number are joined with no separator, so "A" and "123" give "A123".
			String receiver = username.getText().toString()
					+ usernumber.getText().toString();
			ArrayList<String> productslist = new ArrayList<String>();
			// The loop runs over courselist but reads from the adapter, so both must hold the same
			// items in the same order.
			for (int i = 0; i < courselist.size(); i++) {
				CartBean item = adapter.getItem(i);
				String productid = item.getProductid();
				String buycount = item.getBuycount();
				String stockid = item.getStockid();
				// Each item becomes productid_buycount_stockid, so 5, 2 and 7 give "5_2_7".
				String product = productid + "_" + buycount + "_" + stockid;
				productslist.add(product);
			}
			RequestParams params = new RequestParams();
			params.addBodyParameter("memberid", user_id);
			params.addBodyParameter("receiver", receiver);
			// ArrayList.toString gives "[5_2_7, 6_1_3]", and stripping the brackets sends "5_2_7,
			// 6_1_3", separated by a comma and a space.
			params.addBodyParameter("products", productslist.toString()
					.replace("[", "").replace("]", ""));
			// payway is 1 for the first checkbox and 2 for the second.
			params.addBodyParameter("payway", c_box2.isChecked() ? "2" : "1");
			ProgressDilog.showdilog(this, "正在下单");
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, suburl, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							ProgressDilog.dismiss();
							iphonedlong.toast(Settlement.this, "下单失败");
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							String result = response.result;
							Log.e("----------", result);
							try {
								JSONObject json = new JSONObject(result);
								int res = json.getInt("res");
								// Only res 1 counts as success. This activity stays open beneath
								// PayWeb.
								if (res == 1) {
									String orderid = json.getString("orderid");
									Intent intent = new Intent();
									intent.putExtra("orderid", orderid);
									intent.setClass(Settlement.this,
											PayWeb.class);
									startActivity(intent);
								} else {
									// A non-1 res shows the server's msg.
									iphonedlong.toast(Settlement.this, json.getString("msg"));
								}
								ProgressDilog.dismiss();
							} catch (JSONException e) {
								e.printStackTrace();
								ProgressDilog.dismiss();
							}
						}
					});
		} else {
			iphonedlong.toast(this, "请先填写联系人和联系方式");
		}
	}

	@OnClick({ R.id.treasure, R.id.unionpay })
	private void OnMethodClick(View v) {
		switch (v.getId()) {
		case R.id.treasure:
			c_box1.setChecked(true);
			break;
		case R.id.unionpay:
			c_box1.setChecked(false);
			break;
		default:
			break;
		}
	}

	private String url = Staticdata.SERVICESURL
			+ "/json/member/info/detail.aspx";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.settlement);
		ViewUtils.inject(this);
		initview();
	}

	private void initview() {
		// user_id is read here, before any submit can use it.
		user_id = Staticdata.getuserid();
		SetHead.sethead(this, head);
		cboxListening();
		getcoursedata();
		// The name prefill skips an empty value and the unset placeholder, leaving the field for
		// the user to fill in.
		if (!"".equals(Staticdata.realname)
				&& !"未设置".equals(Staticdata.realname)) {
			username.setText(Staticdata.realname);
		}
	}

	/**
	 * 读取传入的课程列表并计算总价
	 */
	private void getcoursedata() {
		// Expects a serializable List<CartBean> under this key. Without it, courselist is null and
		// the size loop below throws.
		courselist = (List<CartBean>) getIntent().getSerializableExtra(
				"com.prisatix.prisatix_dance.Bean.CartBean");
		// The adapter shares courselist, which submitorder relies on when it reads the same items
		// by index.
		adapter = new SettlementAdapters(this, courselist, false);
		settlemt_lv.setAdapter(adapter);
		// Runs after setAdapter so the list height is measured from these rows.
		SetListviewSize.setListViewHeightBasedOnChildren(settlemt_lv);
		DecimalFormat df = new DecimalFormat("#.00");
		Double store = 0.0;
		String buycount;
		String currentprice;
		String storecurrentprice;
		// The total is the sum of buycount times currentprice, both parsed as doubles, and a
		// non-numeric value throws NumberFormatException. For example, 2 × 19.9 plus 1 × 5 gives
		// 44.8, which "#.00" formats as "44.80". The same pattern drops the leading zero, so 0.5
		// shows as ".50".
		for (int i = 0; i < courselist.size(); i++) {
			CartBean cartBean = courselist.get(i);
			buycount = cartBean.getBuycount();
			currentprice = cartBean.getCurrentprice();
			Double totalprice = Double.parseDouble(buycount)
					* Double.parseDouble(currentprice);
			store = store + totalprice;
		}
		storecurrentprice = df.format(store);
		setprice(storecurrentprice);
	}

	/**
	 * 支付方式切换(只能选择一种)
	 */
	private void cboxListening() {
		// Keeps the pair exclusive from c_box1's side: checking c_box1 clears c_box2, and clearing
		// c_box1 checks c_box2.
		c_box1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					c_box2.setChecked(false);
				} else {
					c_box2.setChecked(true);
				}
			}
		});
	}

	public static void setprice(String price) {
		// Puts the formatted total between the label prefix and the currency suffix, so "44.80"
		// appears inside that text.
		totalprice.setText("总价 :" + price + "元");
	}
}
