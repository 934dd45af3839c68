/*
 * Shows GoodsList entries as rows with a picture, name, price, enrollment count and a distance
 * from a stored position. getView reuses rows through a ViewHolder and sizes the picture from the
 * screen width. It then parses the item's latitude and longitude strings and passes them, with the
 * coordinates from Staticdata, to Locationutil.getDistance, whose result is printed with a "km"
 * suffix.
 */
package com.prisatix.wudao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.prisatix_dance.Bean.GoodsList;
import com.prisatix.prisatix_dance.R;
import com.prisatix.prisatix_dance.utils.Locationutil;
import com.prisatix.prisatix_dance.utils.ScreenSize;
import com.prisatix.prisatix_dance.utils.Staticdata;

import java.util.List;

public class CourseAdapter extends BaseAdapter {
	private Context context;
	private List<GoodsList> data;

	public CourseAdapter(Context context, List<GoodsList> data) {
		super();
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public GoodsList getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		final GoodsList data1 = data.get(arg0);
		ViewHolder holder ;
		if (convertView==null) {
			holder =new ViewHolder();
		    convertView = View.inflate(context, R.layout.courseadapter, null);
		    final ImageView logo=(ImageView)convertView.findViewById(R.id.goodslogo); 
		    final TextView name=(TextView)convertView.findViewById(R.id.goodsname); 
		    final TextView price=(TextView)convertView.findViewById(R.id.goodsprice);  
		    final TextView adrr=(TextView)convertView.findViewById(R.id.goodsadrr);  
		    final TextView distance=(TextView)convertView.findViewById(R.id.goodsdistance);   
		    holder.tx1=name;
		    holder.tx2=price;
		    holder.tx3=adrr;
		    holder.tx4=distance;
		    holder.img1=logo;
		    convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		int w=ScreenSize.getwidthsize(context);
		ViewGroup.LayoutParams layoutParams = holder.img1.getLayoutParams();
		// The picture is two fifths of the width and half as tall, all in integer division; with
		// width 1080 this gives 1080*2/5 = 432 by 432/2 = 216 pixels.
		layoutParams.width =w*2/5;
		layoutParams.height =w*2/5/2;
		holder.img1.setLayoutParams(layoutParams);
		
		holder.tx1.setText(data1.getName());
		holder.tx2.setText("￥"+data1.getPrice());
		// The text reads "已有N人报名", with N taken from the volume field.
		holder.tx3.setText("已有"+data1.getVolume()+"人报名");
		//  ----------------计算距离-------------------------------- 
		String slat = data1.getLat();
		String slng = data1.getLng();
		// The latitude and longitude strings must parse as numbers; otherwise Double.parseDouble
		// throws and the row is not built.
		double Lat = Double.parseDouble(slat);
		double Lng = Double.parseDouble(slng);
		double lnglat = Staticdata.getlat();
		double lnglng = Staticdata.getlng();
		// The first pair is the stored point and the second is the item's; the returned double is
		// shown unrounded with "km" appended.
		double distance = Locationutil.getDistance(lnglat, lnglng, Lat, Lng);
		holder.tx4.setText(distance+"km");
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(holder.img1, data1.getImgurl());
		return convertView;
	}
	
	class ViewHolder{
		ImageView img1;
		TextView tx1;
		TextView tx2;
		TextView tx3;
		TextView tx4;
	} 
}
