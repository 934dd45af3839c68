/*
 * Shows a list of image URLs in showimg cells and sizes each cell by how many images there are.
 * With a single image, the cell fills the width and is two fifths of the screen height tall. With
 * more than one, each cell is a square sized to fit three per row.
 */
package com.prisatix.wudao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.prisatix_dance.R;
import com.prisatix.prisatix_dance.utils.ScreenSize;

import java.util.List;

public class ShowImgAdapter extends BaseAdapter {
	// 服务器数据
	private List<String>  data ;
	
	// 上下文
	private Context context;

	public ShowImgAdapter(Context context , List<String> data)
	{
		this.context = context ;
		this.data = data;
	}
	@Override
	public int getCount() {
		
		
		return data.size();
	}

	@Override
	public String getItem(int position) {
		
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String bmdata = data.get(position);
		ViewHolderImg viewHolder ;
		if( convertView == null )
		{
			viewHolder = new ViewHolderImg();
			convertView = View.inflate(context, R.layout.showimg, null);
			ImageView addBm =(ImageView)convertView.findViewById(R.id.addimgs);
			viewHolder.image = addBm;

			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolderImg) convertView.getTag();
		}
		int widthsize = ScreenSize.getwidthsize(context);
		int highsize = ScreenSize.gethighsize(context);
		
		// The single-image rule is decided on each bind from the whole list size, so adding or
		// removing items changes every cell's size at the next refresh.
		if( data.size()==1 )
		{
			int px2dip = ScreenSize.px2dip(context, widthsize)/2 ;
			int px2dip2 = ScreenSize.px2dip(context, highsize)/2 ;

			  
			
			ViewGroup.LayoutParams layoutParams = viewHolder.image.getLayoutParams();
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = highsize *2/5 ;
			viewHolder.image.setLayoutParams(layoutParams);
		}
		else{
			// Forty dp of horizontal space is taken off before dividing by three. If dip2px yields
			// 120 on a 1080-pixel-wide screen, each cell is (1080 - 120) / 3 = 320 pixels square.
			int dip2px = ScreenSize.dip2px(context, 40.0F);
			int px = (widthsize-dip2px) / 3 ;
			ViewGroup.LayoutParams layoutParams = viewHolder.image.getLayoutParams();
			layoutParams.width = px;
			layoutParams.height= px;
			viewHolder.image.setLayoutParams(layoutParams);
		}
		
		// BitmapUtils loads the URL into the recycled ImageView only after its size has been set.
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(viewHolder.image, bmdata );
		
		return convertView;

	}
	class ViewHolderImg{
		ImageView image ;
	}



}
