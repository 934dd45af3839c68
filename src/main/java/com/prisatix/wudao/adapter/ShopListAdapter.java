/*
 * Fills shoplist_item rows from ShopList entries with a logo, name, address, distance and star
 * rating. Rows are recycled through a ViewHolder tag, and each bind resizes the logo from the
 * screen width before BitmapUtils loads it.
 */
package com.prisatix.wudao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.prisatix_dance.Bean.ShopList;
import com.prisatix.prisatix_dance.R;
import com.prisatix.prisatix_dance.utils.ScreenSize;

import java.util.List;

public class ShopListAdapter extends BaseAdapter {
	// 服务器数据
	private List<ShopList>  data ;
	
	// 上下文
	private Context context;

	public ShopListAdapter(Context context , List<ShopList> data)
	{
		this.context = context ;
		this.data = data;
	}
	@Override
	public int getCount() {
		
		
		return data.size();
	}

	@Override
	public ShopList getItem(int position) {
		
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShopList shopList = data.get(position);
		ViewHolder viewHolder ;
		if( convertView == null )
		{
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.shoplist_item, null);
			ImageView shopLogo =(ImageView)convertView.findViewById(R.id.shoplogo);
			TextView shopName =(TextView)convertView.findViewById(R.id.shopname);
			TextView shopAdrr =(TextView)convertView.findViewById(R.id.shopadrr);
			TextView distanceText =(TextView)convertView.findViewById(R.id.distance);
			RatingBar ratingBar =(RatingBar)convertView.findViewById(R.id.small_ratingbar);

			viewHolder.nameText = shopName ;
			viewHolder.addressText =shopAdrr ;
			viewHolder.logoImage = shopLogo ;
			viewHolder.distanceText = distanceText;
			viewHolder.ratingBar  = ratingBar ; 
	
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The logo is two fifths of the screen width and half that tall, in integer pixels, so a
		// 1080-pixel-wide screen gives 432 by 216.
		int widthPixels = ScreenSize.getwidthsize(context);

		ViewGroup.LayoutParams layoutParams = viewHolder.logoImage.getLayoutParams();
		layoutParams.width=  widthPixels *2/5 ;
		layoutParams.height= widthPixels *2/5 /2  ;
		viewHolder.logoImage.setLayoutParams(layoutParams);

		viewHolder.nameText.setText( shopList.getName());
		viewHolder.addressText.setText(shopList.getAddress());
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(viewHolder.logoImage, shopList.getLogo());
		// The score arrives as a string, is parsed to a double and narrowed to float for the
		// RatingBar; a null or non-numeric score throws here.
		viewHolder.ratingBar.setRating((float)Double.parseDouble(shopList.getScore()));
		// Distance is shown exactly as the string supplied, with nothing added.
		viewHolder.distanceText .setText(shopList.getDistance());
		return convertView;

	}
	class ViewHolder{
		ImageView logoImage ;
		TextView distanceText ;
        TextView nameText ;
		TextView addressText ;
		RatingBar ratingBar ;

	}
}
