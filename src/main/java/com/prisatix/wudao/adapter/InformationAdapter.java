/*
 * Lists IfBean entries as rows with a thumbnail, title and date. getView reuses rows through a
 * ViewHolder and sizes the thumbnail from the screen width. It then loads the image URL with
 * BitmapUtils and fills the two text fields.
 */
package com.prisatix.wudao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.prisatix_dance.Bean.IfBean;
import com.prisatix.prisatix_dance.R;
import com.prisatix.prisatix_dance.utils.ScreenSize;

import java.util.List;

public class InformationAdapter extends BaseAdapter{
	private Context context;
	private List<IfBean> data;

	public InformationAdapter(Context context, List<IfBean> data) {
		super();
		this.context = context;
		this.data = data;
	}

	/**
	 * This constructor leaves context and data null; getCount and getView dereference data, so
	 * they throw NullPointerException on an instance built this way.
	 */
	public InformationAdapter() {
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public IfBean getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		IfBean data1 = data.get(arg0);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.informationadapter_item,
					null);
			final ImageView img=(ImageView)convertView.findViewById(R.id.ifimg);
			final TextView tx1 = (TextView) convertView.findViewById(R.id.ifname);   
			final TextView tx2 = (TextView) convertView.findViewById(R.id.iftime);
			holder.img = img;
			holder.tx1 = tx1;
			holder.tx2 = tx2;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			ViewGroup.LayoutParams layoutParams = holder.img.getLayoutParams();
			int w=ScreenSize.getwidthsize(context);
			// The thumbnail is a quarter of the width, and its height is that quarter divided by 3
			// and then doubled, truncating at each step; width 1000 gives 250 by 250/3*2 = 83*2 =
			// 166.
			layoutParams.width =w/4;
			layoutParams.height =w/4/3*2;
			
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(holder.img, data1.getImgurl());
			// The edited params object is applied here, after the image request, so the new size
			// takes effect on the next layout pass.
			holder.img.setLayoutParams(layoutParams);
			holder.tx1.setText(data1.getTitle());
			holder.tx2.setText(data1.getDate());
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView tx1;
		TextView tx2; 
	}
}
