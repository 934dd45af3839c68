/*
 * One row per spec group of the product: the group's name and a grid of its values. The grid's
 * adapter is a SpecGridview keyed by the row's position, which is the group index that
 * Coursedetails reads back from Staticdata.getIsSelected().
 */
package com.prisatix.wudao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.prisatix.prisatix_dance.R;
import com.prisatix.prisatix_dance.Bean.SpecBean;

import java.util.ArrayList;

//规格分组适配器
public class SpecListview extends BaseAdapter{
	private ArrayList<SpecBean> data;
	private Context context;
	class ViewHolder{
		TextView nameView;
		GridView valueView;
	}
	public SpecListview(Context context, ArrayList<SpecBean> data) {
		super();
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public SpecBean getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpecBean item=data.get(position);
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=View.inflate(context, R.layout.speclistview_item, null);
			holder.nameView=(TextView) convertView.findViewById(R.id.specname);
			holder.valueView=(GridView) convertView.findViewById(R.id.value);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.nameView.setText(item.getName());
		holder.valueView.setAdapter(new SpecGridview(context, item.getValues(), position));
		return convertView;
	}

}
