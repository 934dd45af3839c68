/*
 * Feeds a list view one row per Province in the given list, each row showing only the province's
 * name. The list is kept as passed, not copied, and the position doubles as the item id.
 */
package com.prisatix.wudao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisatix.prisatix_dance.R;
import com.prisatix.prisatix_dance.Bean.Province;

import java.util.List;

/**
 * 地区列表: one row per area showing its name.
 */
public class ProvinceAdapter extends BaseAdapter {
	private Context context;
	private List<Province> data;

	public ProvinceAdapter(Context context, List<Province> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Province getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and only a null convertView inflates the layout. The
		// name text is overwritten on every call, so a reused row never keeps the old name.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.citylist_id, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(data.get(position).getName());
		return convertView;
	}
}
