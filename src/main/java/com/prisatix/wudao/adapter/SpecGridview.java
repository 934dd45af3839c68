/*
 * Shows one group of spec values as a grid of tappable labels and tracks which value is chosen in
 * that group. The choice lives in the map from Staticdata.getIsSelected(), keyed by the group
 * index. Adapters built with different indexes share that one map, but each reads and writes only
 * its own key. A tap stores the value under the index and redraws this adapter: the chosen label
 * gets one background and the rest another.
 */
package com.prisatix.wudao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisatix.prisatix_dance.R;
import com.prisatix.prisatix_dance.utils.Staticdata;

import java.util.List;

//规格适配器
public class SpecGridview extends BaseAdapter{
	private List<String> data;
	private Context context;
	/**
	 * Key into the shared selection map; fixed for this adapter's life.
	 */
	private int index; //根据这个属性确定是第几个view
	class ViewHolder{
		TextView valueView;
	}
	public SpecGridview(Context context, List<String> data,int index) {
		super();
		this.index=index;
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
		String item=data.get(position);
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=View.inflate(context, R.layout.specgridview, null);
			holder.valueView=(TextView) convertView.findViewById(R.id.v);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// The match is by string equality, so if data holds the same text twice, both labels show
		// as selected.
		String nameid = Staticdata.getIsSelected().get(index);
		if(nameid.equals(item)){
			holder.valueView.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_left_side);
		}else{
			holder.valueView.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_bridge);
		}
		holder.valueView.setText(item);
		// A new listener on each bind captures this label's own value.
		holder.valueView.setOnClickListener(new Onclick(index,item));
		return convertView;
	}
	class  Onclick implements View.OnClickListener{
		private int index;
		private String value;
		public Onclick(int index, String value) {
			super();
			this.index = index;
			this.value = value;
		}
		@Override
		public void onClick(View v) {
			// Only this adapter redraws; adapters for other groups keep their current look until
			// they are bound again.
			Staticdata.getIsSelected().put(index, value);
			notifyDataSetChanged();//刷新适配器
		}
	}

}
