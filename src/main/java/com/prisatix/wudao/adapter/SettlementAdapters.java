/*
 * Shows the CartBean entries chosen for checkout as settlement_item rows with an image, name,
 * shop, price, editable quantity and a delete icon. Unlike the cart adapter it has no selection,
 * so every row counts toward the total. Quantity edits and deletes change only the local list and
 * then call getprice, which passes the sum to Settlement.setprice; nothing here contacts the
 * server.
 */
package com.prisatix.wudao.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.prisatix_dance.Bean.CartBean;
import com.prisatix.prisatix_dance.R;
import com.prisatix.prisatix_dance.Settlement;
import com.prisatix.prisatix_dance.custom.NumberoPeration;

import java.text.DecimalFormat;
import java.util.List;

public class SettlementAdapters extends BaseAdapter {
	private Context context;
	private List<CartBean> data;
	private Boolean isshow;
	public SettlementAdapters( Context context,List<CartBean> data ,Boolean isshow )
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
			convertView = View.inflate(context, R.layout.settlement_item, null);
			ImageView logoImage = (ImageView) convertView.findViewById(R.id.my_course_img); 
			TextView goodsnameText =(TextView)convertView.findViewById(R.id.goodsname);
			TextView shopnametext = (TextView) convertView.findViewById(R.id.shopnames);
			TextView priceText= (TextView)convertView.findViewById(R.id.price);
			ImageView deleteImage = (ImageView) convertView.findViewById(R.id.delete);
			NumberoPeration numberOperation = (NumberoPeration) convertView.findViewById(R.id.numberoperation);
			EditText numberText =(EditText)numberOperation.findViewById(R.id.number);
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
		// Setting the count fires the row's watcher, so each bind stores the text back into the
		// bean and recomputes the total.
		viewHolder.numberWatcher.index = position;
		viewHolder.numberEdit.setText(mycartBean.getBuycount());
		viewHolder.deleteImage.setOnClickListener(new DeleteClickListener(mycartBean,position) );
		return convertView;
	}
	class ViewHolder{
		ImageView logoImage ;
		ImageView deleteImage ;
        TextView nameText ;
		TextView shopNameText ;
		TextView priceText ;
		NumberoPeration numberOperation ;
		EditText numberEdit;
		NumberTextWatcher numberWatcher;

	}
	class NumberTextWatcher implements TextWatcher 
	{
		private int index;
		private Boolean isShow ;
		public NumberTextWatcher( int index ,Boolean isShow )
		{
			this.index= index ;
			this.isShow =isShow ;
		}
		/**
		 * Runs on every text change regardless of isShow: it stores the text as the new count,
		 * then recomputes the total.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			CartBean mycartBean = data.get(index);
			mycartBean.setBuycount(""+s);
			getprice();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {

		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {

		}

	};


	/**
	 * Sums buycount times currentprice over all rows. Both values are strings parsed with
	 * Double.parseDouble; an empty quantity field counts as 0.
	 */
	public void  getprice()
	{
		DecimalFormat decimalFormat = new DecimalFormat("#.00");

		Double store = 0.0;
		for (int i = 0 ; i <getCount() ; i++) {
			CartBean item = data.get(i);
			String buycount = item.getBuycount();
			String currentprice = item.getCurrentprice();
			Double totalprice = Double.parseDouble("".equals(buycount) ? "0" : buycount)*Double.parseDouble(currentprice);
			store = totalprice + store;
		}
		// The total is sent as Double's plain string form, without the two-decimal format the cart
		// uses, so 2 at 15.5 plus 1 at 9 becomes "40.0".
		Settlement.setprice( "" + store );

	}
	class DeleteClickListener implements View.OnClickListener{
		private CartBean bean ;
		private int index ;
		public DeleteClickListener(  CartBean bean ,int index )
		{
			this.bean = bean ;
			this.index=index ;
		}

		@Override
		public void onClick(View v) {
			// Removes the item at the position captured at bind time, refreshes the list, then
			// recomputes the total over what remains; an empty list yields "0.0".
			data.remove(index);
			notifyDataSetChanged();
			getprice();
		}

	}
}
