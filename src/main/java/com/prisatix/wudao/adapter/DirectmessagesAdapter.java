package com.prisatix.wudao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisatix.prisatix_dance.Bean.MesBean;
import com.prisatix.prisatix_dance.R;

import java.util.List;

//系统消息Adapter
public class DirectmessagesAdapter extends BaseAdapter {
	private List<MesBean> data;
	private Context context;

	class ViewHolder {
		TextView sender; // 发送者
		TextView senddate; // 发送时间
		TextView message; // 内容
	}

	public DirectmessagesAdapter(Context context, List<MesBean> data) {
		super();
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public MesBean getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MesBean item = data.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.directmessagesadapter_item, null);
			holder.sender = (TextView) convertView.findViewById(R.id.name);
			holder.senddate = (TextView) convertView.findViewById(R.id.date);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.sender.setText(item.getSender());
		holder.senddate.setText(item.getSenddate());
		holder.message.setText(item.getMessage());
		return convertView;
	}
}
