/*
 * Shows images in a list, one row per URL string in the given list. Each row's ImageView is handed
 * to xUtils' BitmapUtils with that string, and the position doubles as the item id.
 */
package com.prisatix.wudao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.prisatix_dance.R;

import java.util.List;

/**
 * 资讯详情的图片列表: one image row per url.
 */
public class ZiXunImgAdapter extends BaseAdapter {
	private Context context;
	private List<String> data;

	public ZiXunImgAdapter(Context context, List<String> data) {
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.zixunimgadapter_item, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.img);
		// Every call, whether the row was recycled or not, creates a BitmapUtils and points the
		// row's ImageView at this position's URL.
		new BitmapUtils(context).display(img, data.get(position));
		return convertView;
	}
}
