/*
 * Binds a list of CartBean cart entries to mycourse_item rows, each with an image, name, shop
 * name, price, editable quantity, an optional checkbox and a delete icon. Which rows are selected
 * is kept outside the adapter, in the Integer-to-Boolean map from Staticdata.getcourseSelected(),
 * keyed by list position, so the map and the data list must match in length and order. Checkbox
 * clicks and quantity edits both write into this shared state and then call getprice, which totals
 * the selected rows and passes the text to MyCourse.setprice. Delete first asks the server, and
 * only changes the list and the map after the server answers res 1.
 */
package com.prisatix.wudao.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prisatix.prisatix_dance.Bean.CartBean;
import com.prisatix.prisatix_dance.MyCourse;
import com.prisatix.prisatix_dance.R;
import com.prisatix.prisatix_dance.custom.NumberoPeration;
import com.prisatix.prisatix_dance.utils.ProgressDilog;
import com.prisatix.prisatix_dance.utils.Staticdata;
import com.prisatix.prisatix_dance.utils.iphonedlong;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCourseAdapter extends BaseAdapter {
	private Context context;
	private List<CartBean> data;
	/**
	 * When true, rows show the checkbox and quantity edits are written back into the bean and the
	 * total; when false, the checkbox is hidden and edits are not written back.
	 */
	private Boolean isshow;
	public MyCourseAdapter( Context context,List<CartBean> data ,Boolean isshow )
	{
		this.isshow= isshow;
		this.context = context;
		this.data = data ;
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CartBean getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CartBean mycartBean = data.get(position);
		ViewHolder viewHolder ;
		if( convertView == null )
		{
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.mycourse_item, null);
			CheckBox c_box = (CheckBox) convertView.findViewById(R.id.c_box);
			ImageView logoImage = (ImageView) convertView.findViewById(R.id.my_course_img); 
			TextView goodsnameText =(TextView)convertView.findViewById(R.id.goodsname);
			TextView shopnametext = (TextView) convertView.findViewById(R.id.shopnames);
			TextView priceText= (TextView)convertView.findViewById(R.id.price);
			ImageView deleteImage = (ImageView) convertView.findViewById(R.id.delete);
			NumberoPeration numberOperation = (NumberoPeration) convertView.findViewById(R.id.numberoperation);
			EditText numberText =(EditText)numberOperation.findViewById(R.id.number);
			viewHolder.checkBox= c_box;
			viewHolder.logoImage = logoImage ;
			viewHolder.deleteImage = deleteImage ;
			viewHolder.nameText = goodsnameText;
			viewHolder.shopNameText =shopnametext;
			viewHolder.priceText =priceText ;
			viewHolder.numberOperation= numberOperation;
			viewHolder.numberEdit=numberText;
			
			// The watcher stays with the row's holder and is given the row's position on each bind.
			viewHolder.numberWatcher = new NumberTextWatcher(position,isshow);
			viewHolder.numberEdit.addTextChangedListener(viewHolder.numberWatcher ) ;


			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(viewHolder.logoImage, mycartBean.getImgurl() );
		viewHolder.nameText.setText(mycartBean.getName());
		viewHolder.shopNameText.setText("机构:"+mycartBean.getShopname());
		viewHolder.priceText.setText("￥"+mycartBean.getCurrentprice());
		// A new listener is set on every bind, so a click records the selection under the position
		// the row currently shows.
		viewHolder.checkBox.setOnClickListener(new CheckBoxClickListener(context,position,viewHolder) );

		// Setting this text fires the row's NumberTextWatcher, so in isshow mode every bind also
		// writes the count back into a bean and recomputes the total.
		viewHolder.numberWatcher.index = position;
		viewHolder.numberEdit.setText(mycartBean.getBuycount());
		if( isshow )
		{
			viewHolder.checkBox.setVisibility(View.VISIBLE);

			// Recycled rows still carry the previous checkbox state, so it is reset here from the
			// shared map; the map must already hold an entry for every position before the list is
			// drawn in this mode.
			if( Staticdata.getcourseSelected().get(position))
			{
				viewHolder.checkBox.setChecked(true);
			}
			else{
				viewHolder.checkBox.setChecked(false);
			}
		}else{
			viewHolder.checkBox.setVisibility(View.GONE);
		}
		viewHolder.deleteImage.setOnClickListener(new DeleteClickListener(mycartBean,position) );
		Log.e("-----------", "3");
		return convertView;
	}
	class ViewHolder{
		CheckBox checkBox ; 
		ImageView logoImage ;
		ImageView deleteImage ;
        TextView nameText ;
		TextView shopNameText ;
		TextView priceText ;
		NumberoPeration numberOperation ;
		EditText numberEdit;
		NumberTextWatcher numberWatcher;

	}
	/**
	 * Stores the edited quantity text in the bean exactly as typed, then recomputes the total;
	 * getprice later parses that text as a double.
	 */
	class NumberTextWatcher implements TextWatcher 
	{
		private int index;
		private Boolean isShow ;
		public NumberTextWatcher( int index ,Boolean isShow )
		{
			this.index= index ;
			this.isShow =isShow ;
		}
		@Override
		public void afterTextChanged(Editable s) {
			if( isShow )
			{
				CartBean mycartBean = getItem(index);
				mycartBean.setBuycount(""+s);
				getprice();
			}

		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {

		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {

		}

	};

	/**
	 * 点击复选
	 */
	class CheckBoxClickListener implements View.OnClickListener
	{

		private Context context ;
		private int index;
		private ViewHolder holder;
		public CheckBoxClickListener(  Context context ,int index ,  ViewHolder viewHolder  )
		{
			this.context = context ;
			this.index=index ;
			this.holder = viewHolder ;
		}
		@Override
		public void onClick(View v) {
			// The checkbox has already toggled by the time onClick runs, so isChecked() gives the
			// new state to store.
			Staticdata.getcourseSelected().put(index, holder.checkBox.isChecked() );
			getprice();
		}

	}
	/**
	 * Walks keys 0 to size-1 of the selection map and adds buycount times currentprice for each
	 * selected row, then formats the sum with two decimals. For example, selected rows of 2 at
	 * 15.5 and 1 at 9 give 31 + 9 = 40, which is sent as "40.00".
	 */
	public void  getprice()
	{
		Log.e("计算执行次数....", "11111111111");
		DecimalFormat decimalFormat = new DecimalFormat("0.00");

		Double store = 0.0;
		HashMap<Integer, Boolean> selected = Staticdata.getcourseSelected();
		if( selected.size() != 0 )
		{
			for (int i = 0 ; i <selected .size() ; i++) {
				Boolean isSelected = selected.get(i);
				if(isSelected){
					CartBean item = getItem(i);
					String buycount = item.getBuycount();
					String currentprice = item.getCurrentprice();
					Double totalprice = Double.parseDouble("".equals(buycount) ? "0" : buycount)*Double.parseDouble(currentprice);
					store = totalprice + store;
				}
			}
			String  storecurrentprice = decimalFormat.format(store);
			MyCourse.setprice(storecurrentprice);
		}
		else{
			// With an empty map the total stays 0.0 and is sent unformatted as "0.0".
			MyCourse.setprice( "" + store );
		}

	}
	class DeleteClickListener implements View.OnClickListener{
		private CartBean bean ;
		private int index ;
		/**
		 * Deletion endpoint under the configured service root; the cart entry's id is posted as
		 * the form field id.
		 */
		private String url = Staticdata.SERVICESURL+"/json/member/shoppingcar/delete.aspx" ;
		public DeleteClickListener(  CartBean bean ,int index )
		{
			this.bean = bean ;
			this.index=index ;
		}

		@Override
		public void onClick(View v) {

			RequestParams params = new RequestParams();
			params.addBodyParameter("id", bean.getId());
			// The progress dialog is dismissed on every outcome: a failed request, a parsed
			// response, or a body that is not valid JSON.
			ProgressDilog.showdilog(context, "请稍后...");
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					ProgressDilog.dismiss();
					iphonedlong.toast(context, "操作失败");

				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					JSONObject json;
					try {
						json = new JSONObject(arg0.result);
						int res = json.getInt("res");
						if (res == 1) {
							// Removing the list entry shifts every later row up one position, so
							// the position-keyed map would no longer line up with the list. It is
							// therefore replaced by a fresh map with each remaining position set
							// to false, which clears all selections.
							Staticdata.getcourseSelected().remove(index );
							data.remove(index);
							HashMap<Integer, Boolean> stockSelected = new HashMap<Integer, Boolean>();
							Staticdata.setcourseSelected(stockSelected);
							for (int i = 0; i < getCount(); i++) {
								Staticdata.getcourseSelected().put(i, false);
							}
							notifyDataSetChanged();

						}
						// The server's msg is shown whether or not res was 1, and a missing res or
						// msg field falls into the catch branch.
						String msg = json.getString("msg");
						iphonedlong.toast(context, msg);
						ProgressDilog.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
						ProgressDilog.dismiss();
						iphonedlong.toast(context, "操作失败");
					}

				}

			});
		}

	}
}
