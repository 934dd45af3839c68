/*
 * Renders Comments as rows with a name, text, date, round avatar and star rating. getView reuses
 * rows through a ViewHolder, then derives the rating as the mean of the four score strings on each
 * item. The avatar's face URL is handed to BitmapUtils.
 */
package com.prisatix.wudao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.wudao.img.CircularImage;
import com.prisatix.prisatix_dance.Bean.Comments;
import com.prisatix.prisatix_dance.R;

import java.util.List;

public class CommentsAdapter extends BaseAdapter {
	private Context context;
	private List<Comments> data;


	public CommentsAdapter(Context context, List<Comments> data) {
		super();
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Comments getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		Comments data1 = data.get(arg0);
		ViewHolder holder ;
		if (convertView==null) {
			holder =new ViewHolder();
		    convertView = View.inflate(context, R.layout.comments_item, null);
		    final TextView name=(TextView)convertView.findViewById(R.id.name); 
		    final TextView cont=(TextView)convertView.findViewById(R.id.cont); 
		    final TextView date=(TextView)convertView.findViewById(R.id.date);  
		    final CircularImage user_img=(CircularImage)convertView.findViewById(R.id.user_img);   
	     	final RatingBar small_ratingbar1 = (RatingBar)convertView.findViewById(R.id.small_ratingbar1);
		    holder.rg1=small_ratingbar1;
		    holder.headmap=user_img;
		    holder.tx1=name;
		    holder.tx2=cont;
		    holder.tx3=date;
		    convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.tx2.setText(data1.getContents());
		holder.tx3.setText(data1.getDate());
		String productscore = data1.getProductscore();
		String servicescore = data1.getServicescore();
		String deliverscore = data1.getDeliverscore();
		String qualityscore = data1.getQualityscore();
		// Each score must be a numeric string: Double.parseDouble throws NumberFormatException for
		// text or an empty string and NullPointerException for null, and the exception escapes
		// getView.
		final double parseDouble1 = Double.parseDouble(productscore);
		final double parseDouble2 = Double.parseDouble(servicescore);
		final double parseDouble3 = Double.parseDouble(deliverscore);
		final double parseDouble4 = Double.parseDouble(qualityscore);
		Double  totalscore=parseDouble1 +parseDouble2 + parseDouble3 + parseDouble4;
		// This is a plain average of the four scores, cast to float for the RatingBar; e.g. 5, 4,
		// 3 and 4 sum to 16 and give a rating of 4.0.
		float a = (float)(totalscore/4);
		holder.rg1.setRating(a);
		holder.tx1.setText(data1.getName());
		//加载图片
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		// The face URL is passed to a BitmapUtils built from the adapter's context on every bind,
		// so a reused avatar view is always given the current item's picture.
		bitmapUtils.display(holder.headmap, data1.getFace());
		return convertView;
	}
	
	class ViewHolder{
		RatingBar rg1;
		TextView tx1;
		TextView tx2;
		TextView tx3;
		CircularImage headmap;
	}

}
