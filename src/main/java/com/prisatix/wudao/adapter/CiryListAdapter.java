/*
 * Lists CityID entries as rows showing each name, with the entry whose id is "0" given a different
 * background from the rest. getView inflates the row once and keeps its name text and container in
 * a ViewHolder tag. On every bind it resets both background and text, so recycled rows carry
 * nothing over from a previous item.
 */
package com.prisatix.wudao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisatix.prisatix_dance.R;
import com.prisatix.prisatix_dance.Bean.CityID;

import java.util.ArrayList;

public class CiryListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CityID> data;

	public CiryListAdapter(Context context, ArrayList<CityID> data) {
		super();
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CityID getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0 ;
	}
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		final CityID data1 = data.get(arg0);
		ViewHolder holder ;
		if (convertView==null) {
			holder =new ViewHolder();
		    convertView = View.inflate(context, R.layout.city_item, null);
		    final TextView name=(TextView)convertView.findViewById(R.id.name); 
		    final LinearLayout ly=(LinearLayout)convertView.findViewById(R.id.ly);
		    holder.cityname = name;
		    holder.holderly = ly; 
		    convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		} 
		String id = data1.getId();
		// Both branches set a color because a recycled row may still hold the #CDC9C9 background
		// of an earlier "0" entry; "0".equals also returns false for a null id, which then gets
		// #FFFFFF.
		if("0".equals(id)){
			holder.holderly.setBackgroundColor(Color.parseColor("#CDC9C9"));
		}else{
			holder.holderly.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}
		holder.cityname.setText(data1.getName());
		return convertView;
	}
	class ViewHolder {
		TextView cityname;
		LinearLayout holderly;
	}
}
