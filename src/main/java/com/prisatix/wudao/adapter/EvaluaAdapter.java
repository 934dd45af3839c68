/*
 * Displays ReplyList entries as rows of avatar, nickname, date and content. getView inflates the
 * row layout only when no recycled view is given and keeps the four child views in a ViewHolder
 * stored as the view's tag. On every bind it overwrites all of them, so no text or picture from an
 * earlier item remains, and the face URL goes to BitmapUtils for the avatar.
 */
package com.prisatix.wudao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.wudao.img.CircularImage;
import com.prisatix.prisatix_dance.Bean.ReplyList;
import com.prisatix.prisatix_dance.R;

import java.util.List;

public class EvaluaAdapter extends BaseAdapter {
	private Context context;
	private List<ReplyList> data;


	public EvaluaAdapter(Context context, List<ReplyList> data) {
		super();
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ReplyList getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		ReplyList data1 = data.get(arg0);
		ViewHolder holder;
		// A non-null convertView was inflated by this branch earlier, so its tag is always a
		// ViewHolder of this class.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.evaluaadapter_item,
					null);
			final CircularImage faces = (CircularImage) convertView.findViewById(R.id.user_head);
			final TextView tx1 = (TextView) convertView.findViewById(R.id.user_name);
			final TextView tx2 = (TextView) convertView.findViewById(R.id.user_date);
			final TextView tx3 = (TextView) convertView.findViewById(R.id.user_cont);

			holder.faces = faces;
			holder.tx1 = tx1;
			holder.tx2 = tx2;
			holder.tx3 = tx3;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tx1.setText(data1.getNickname());
		holder.tx2.setText(data1.getDate());
		holder.tx3.setText(data1.getContents());
		 
		// 加载图片
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		// A new BitmapUtils is created from the adapter's context on each bind.
		bitmapUtils.display(holder.faces, data1.getFace());

		return convertView;
	}

	class ViewHolder {
		CircularImage faces;
		TextView tx1;
		TextView tx2;
		TextView tx3;
	}

}
