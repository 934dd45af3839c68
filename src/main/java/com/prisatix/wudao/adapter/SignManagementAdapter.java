/*
 * Lists a user's orders, one row each, with a status label, the paid price, a nested list of the
 * order's goods and two buttons. getView parses each order's product list through
 * Smanagmentdatdeal into goodsdetails and hands it to a listmanagment adapter for the row's inner
 * ListView. It then sizes that ListView from its children. Tapping a good opens Coursedetails with
 * its product id. The action button uses the inner click listener, which goes to PayWeb or Review
 * by status. The delete button, shown only for status "1", posts an update and, on success,
 * removes the order from the shared data list and redraws.
 */
package com.prisatix.wudao.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.prisatix_dance.Bean.OrderBean;
import com.prisatix.prisatix_dance.Bean.goodsdetails;
import com.prisatix.prisatix_dance.Coursedetails;
import com.prisatix.prisatix_dance.PayWeb;
import com.prisatix.prisatix_dance.R;
import com.prisatix.prisatix_dance.Review;
import com.prisatix.prisatix_dance.utils.ProgressDilog;
import com.prisatix.prisatix_dance.utils.SetListviewSize;
import com.prisatix.prisatix_dance.utils.Smanagmentdatdeal;
import com.prisatix.prisatix_dance.utils.Staticdata;
import com.prisatix.prisatix_dance.utils.iphonedlong;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//报名管理Adapter
public class SignManagementAdapter extends BaseAdapter {
	/**
	 * The constructor stores the caller's list reference, so the removal in the delete callback
	 * also changes the caller's list.
	 */
	private  List<OrderBean> data;
	private Context context;
	/**
	 * Key under which click stores the whole OrderBean in the Review intent's extras; the
	 * receiving screen must read it with the same key.
	 */
	public static final String SER_R="1111";   // 传递对象的key
	/**
	 * Caches a row's views in its tag so recycled rows skip findViewById.
	 */
	class ViewHolder{
		TextView   statusText;   //状态
		TextView   priceText;    //价格
		TextView   actionText;   //点评或 立即付款
		ListView   listView;
		TextView   deleteButton; //删除
	}
	public SignManagementAdapter(Context context,List<OrderBean> data) {
		super();
		this.context = context;
		this.data =data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public OrderBean getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OrderBean item=data.get(position);
		ViewHolder holder=null;
		// Inflate only when there is no recycled view; otherwise reuse the holder stored as the
		// tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=View.inflate(context, R.layout.signmanagementadapter_item, null);
			holder.statusText=(TextView) convertView.findViewById(R.id.status);
			holder.priceText=(TextView) convertView.findViewById(R.id.totalprice);
			holder.actionText=(TextView) convertView.findViewById(R.id.gsbt);
			holder.deleteButton=(TextView) convertView.findViewById(R.id.delete);
			holder.listView=(ListView) convertView.findViewById(R.id.lv);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		final OrderBean orderBean=item;
		String status=item.getStatus();
		// The raw status code is turned into display text by Smanagmentdatdeal.getstatus; the raw
		// code still drives the button choices below.
		String getstatus=Smanagmentdatdeal.getstatus(status);
		holder.statusText.setText(getstatus);
		holder.priceText.setText("￥"+item.getPayprice());
		// Final so the item click listener below can index into this order's goods.
		final List<goodsdetails> getjsondata = Smanagmentdatdeal.getjsondata(orderBean.getProductlist());
		// A new inner adapter on every bind, so a recycled row never keeps the previous order's
		// goods.
		listmanagment listmanagment = new listmanagment(context, getjsondata,orderBean.getShopname());
		holder.listView.setAdapter(listmanagment);
		holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This position is the row inside the inner goods list, not the order position of
				// getView.
				goodsdetails goodsdetails= getjsondata.get(position);
				String productid=goodsdetails.getProductid();
				Intent intent = new Intent();
				intent.setClass(context, Coursedetails.class);
				intent.putExtra("id", productid);
				context.startActivity(intent);
			}
		});
		// Runs after setAdapter so the helper works from this order's goods.
		SetListviewSize.setListViewHeightBasedOnChildren(holder.listView);
	// The label is chosen by "1", as click routes: "1" pays, any other status opens Review.
	if(!"1".equals(status)){
		holder.actionText.setText("追加点评");
	}else{
		holder.actionText.setText("立即付款");
	}
	// status 1 待付款
     if("1".equals(status)){
		// Setting GONE in the else branch matters because a recycled row may still show the button
		// from an earlier order.
		holder.deleteButton.setVisibility(View.VISIBLE);
	}else{
		holder.deleteButton.setVisibility(View.GONE);
	}
    // A fresh listener on each bind so it carries this row's order.
    holder.actionText.setOnClickListener(new click(context, orderBean));
    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
    	
		@Override
		public void onClick(View v) {
			//正在提交中...
			RequestParams params=new RequestParams();
			String userid=Staticdata.getuserid();
			String id= orderBean.getId();
			params.addBodyParameter("orderid", id);
			params.addBodyParameter("status", "10");
			params.addBodyParameter("memberid", userid);
			// The progress dialog is dismissed in both callbacks, so it stays up until the request
			// ends either way.
			ProgressDilog.showdilog(context, "请稍后...");
			HttpUtils httpUtils=new HttpUtils();
			// url is a field of this anonymous listener, set when the listener is created, so it
			// is ready before any click.
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					//提交结束
					ProgressDilog.dismiss();
					iphonedlong.toast(context, "操作失败");
				}
				@Override
				public void onSuccess(ResponseInfo<String> param) {
					//根据返回的数据返回
					ProgressDilog.dismiss();
					try {
						// The reply must be JSON with an int "res" and a string "msg". When res is
						// 1 the order at the captured position is removed and the list redrawn.
						// msg is shown in every parsed case. If the body is not JSON or a key is
						// missing, the JSONException is printed and no toast appears.
						JSONObject jsonObject=new JSONObject(param.result);
						int res=jsonObject.getInt("res");
						if(res==1){
							//执行成功
							data.remove(position);
							//刷新数据
							SignManagementAdapter.this.notifyDataSetChanged();
						}
						String msg=jsonObject.getString("msg");
						iphonedlong.toast(context, msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
		
				}
			});
		}
		private String url = Staticdata.SERVICESURL+"/json/order/update.aspx";
	});
		return convertView;
	}

	 /**
	  * Reads the order's status at click time. For "1" it opens PayWeb with an orderid extra; for
	  * any other status it opens Review with the order under SER_R.
	  */
	 class  click implements View.OnClickListener{
		private  Context context;   //传递上下文
		private  OrderBean orderBean;
		public click(Context context, OrderBean orderBean) {
			super();
			this.context = context;
			this.orderBean = orderBean;
		}

		@Override
		public void onClick(View v) {
			String status = orderBean.getStatus();
			Intent intent = new Intent();
			if("1".equals(status)){
				String id= orderBean.getId();
				intent.setClass(context, PayWeb.class);
				intent.putExtra("orderid", id);
				context.startActivity(intent);
			}else{
				intent.setClass(context, Review.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable(SER_R, orderBean);
				intent.putExtras(mBundle);
				context.startActivity(intent);
			}
		}
	}
}
