/*
 * Shows a list of image URL strings as square cells, each with a delete button that removes its
 * entry from the list passed in and then refreshes the adapter. getView builds or reuses a row
 * through a ViewHolder and sizes the cell from the screen width. It then either draws a fixed
 * drawable for the entry "1" or loads the URL through BitmapUtils.
 */
package com.prisatix.wudao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.prisatix_dance.R;
import com.prisatix.prisatix_dance.utils.ScreenSize;

import java.util.List;

public class AddImgAdapterList extends BaseAdapter {
	private Context context;
	/**
	 * This is the same list object the caller passed, so a delete in click changes the caller's
	 * list directly.
	 */
	private List<String> data;

	public AddImgAdapterList(Context context, List<String> data) {
		this.context = context;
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
		final String imgurl = data.get(position);
		ViewHolder holder ;
		if (convertView==null) {
			holder =new ViewHolder();
		    convertView = View.inflate(context, R.layout.imglist, null);
		    final ImageView addimg=(ImageView)convertView.findViewById(R.id.addimg); 
		    ImageView delete=(ImageView)convertView.findViewById(R.id.delete); 
		    RelativeLayout rlout=(RelativeLayout)convertView.findViewById(R.id.rlout); 
		    holder.img1 = addimg;
		    holder.r = rlout;
		    holder.deleteimg = delete;
		    convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		int w=ScreenSize.getwidthsize(context);
		ViewGroup.LayoutParams layoutParams = holder.r.getLayoutParams();
		// The cell side is (width minus 70dp in pixels) divided by 5, and the same value is used
		// for both sides; e.g. width 1080 with 70dp = 210px gives (1080-210)/5 = 174px.
		layoutParams.width =(w-ScreenSize.dip2px(context, 70))/5;
		layoutParams.height =(w-ScreenSize.dip2px(context, 70))/5;
		holder.r.setLayoutParams(layoutParams);
		
		// An entry equal to "1" is never loaded as a URL: it gets the drawable, FIT_XY scaling and
		// a hidden delete button, while every other entry shows the button again.
		if ("1".equals(imgurl)) {
			holder.img1.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_bg_card_projection_night_press);
			holder.img1.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.deleteimg.setVisibility(View.GONE);
		} else {
			holder.img1.setScaleType(ImageView.ScaleType.CENTER_CROP);
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(holder.img1, imgurl);
			holder.deleteimg.setVisibility(View.VISIBLE);
		} 
		// A fresh listener is set on every bind, so a recycled row always deletes the position it
		// currently shows rather than the one it was first built for.
		holder.deleteimg.setOnClickListener(new click(position));
		return convertView;
	}
	class  click implements View.OnClickListener{
		private int index;
		public click(int index){
			this.index=index;
		}
		@Override
		public void onClick(View v) {
			data.remove(index);
			AddImgAdapterList.this.notifyDataSetChanged();
		}
		
	}


	class ViewHolder {
		ImageView img1; 
		RelativeLayout r;
		ImageView deleteimg;
	}
}
