/*
 * Renders the goods of one order as rows showing name, spec, price, shop name, quantity and image.
 * SignManagementAdapter creates one of these per order row, passing the goods parsed from that
 * order and the order's shop name. Every row shows the same shop name from the constructor. Images
 * load through xUtils BitmapUtils into each row's ImageView.
 */
package com.prisatix.wudao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.prisatix_dance.Bean.goodsdetails;
import com.prisatix.prisatix_dance.R;

import java.util.List;

//报名管理 -- 商家列表
public class listmanagment extends BaseAdapter{
	private Context context;
	private List<goodsdetails> data;
	/**
	 * Shared by all rows, since one list holds the goods of a single order.
	 */
	private String shopname;

	public listmanagment(Context context,List<goodsdetails> data,String shopname) {
		super();
		this.shopname=shopname;
		this.context = context;
		this.data =data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public goodsdetails getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		goodsdetails item=data.get(position);
		ViewHolder holder=null;
		// Views are looked up once, when a row is inflated, and kept in the tag holder; recycled
		// rows reuse them.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=View.inflate(context, R.layout.listmangeement_item, null);
			TextView nameText=(TextView) convertView.findViewById(R.id.gsname);
			TextView attributeText=(TextView) convertView.findViewById(R.id.gsattribute);
			TextView priceText=(TextView) convertView.findViewById(R.id.price);
			TextView shopText=(TextView) convertView.findViewById(R.id.shopname);
			TextView countText=(TextView) convertView.findViewById(R.id.gsnumber);
			ImageView goodslogo=(ImageView) convertView.findViewById(R.id.gslogo);
			
			holder.nameText=nameText;
			holder.attributeText=attributeText;
			holder.priceText=priceText;
			holder.shopText=shopText;
			holder.countText=countText;
			holder.goodslogo=goodslogo;
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.nameText.setText(item.getName());
		holder.attributeText.setText(item.getSpec());
		// Price and count are shown as the bean returns them, only prefixed with ￥ and ×, with no
		// number formatting.
		holder.priceText.setText("￥"+item.getPrice());
		holder.shopText.setText(shopname);
		holder.countText.setText("×"+item.getBuycount());
		// A new BitmapUtils on each bind. Passing the row's ImageView with this item's URL means a
		// recycled row loads the new item's image.
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(holder.goodslogo, item.getImgurl());
		return convertView;
	}

	 class ViewHolder{
		 TextView nameText;     //课程名称
		 TextView attributeText;//属性
		 TextView priceText;//价格
		 TextView shopText;       //商家
		 TextView countText;   //该物品被选择的数量
		 ImageView goodslogo;   //该物品的图片
	}

}
