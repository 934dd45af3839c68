/*
 * Shows Leavelist message rows with an avatar, nickname, date, text and a grid of attached
 * pictures, and links rows to the Evaluation and ShowImg screens. getView parses the item's
 * imglist JSON into URL strings, picks a grid shape by count and binds an inner imgshow adapter to
 * that grid. imgshow sizes each picture by the same count and opens ShowImg with the whole list
 * and the tapped position. Tapping the pinluen container or the content text starts Evaluation
 * with the Leavelist serialized under one key, after handing two navisdk animation ids to
 * AppTab.set.
 */
package com.prisatix.wudao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prisatix.wudao.img.CircularImage;
import com.prisatix.prisatix_dance.AppTab;
import com.prisatix.prisatix_dance.Bean.Leavelist;
import com.prisatix.prisatix_dance.Evaluation;
import com.prisatix.prisatix_dance.R;
import com.prisatix.prisatix_dance.ShowImg;
import com.prisatix.prisatix_dance.utils.ScreenSize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeavelistAdapter extends BaseAdapter {
	private Context context;
	private List<Leavelist> data;

	public LeavelistAdapter(Context context, List<Leavelist> data) {
		super();
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Leavelist getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		final Leavelist data1 = data.get(arg0);

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.leavelistadapter_item, null);
			final TextView username = (TextView) convertView.findViewById(R.id.name);
			final TextView date = (TextView) convertView.findViewById(R.id.date);
			final TextView cont = (TextView) convertView.findViewById(R.id.cont);
			final LinearLayout pinluen = (LinearLayout) convertView.findViewById(R.id.pinluen);
			final GridView cont_url = (GridView) convertView.findViewById(R.id.cont_url); 
			final CircularImage user_img = (CircularImage) convertView.findViewById(R.id.user_img); 
			holder.faces = user_img;
			holder.tx1 = username;
			holder.tx2 = date;
			holder.tx3 = cont;
			holder.ct_img = cont_url;
			holder.pj = pinluen;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		// 加载图片
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(holder.faces, data1.getFace());

		
		
		   try {
		       List<String>  list = new ArrayList<String>();
		       list.clear();
			   // imglist must be a JSON array of objects, each holding an "imgurl" string; a
			   // non-array, a missing key or a non-object element raises JSONException and parsing
			   // stops there.
			   JSONArray jn = new JSONArray(data1.getImglist());
			   for (int i = 0; i < jn.length(); i++) {
				  JSONObject jn1 = jn.getJSONObject(i);
				  String imgurl = jn1.getString("imgurl");
				  list.add(imgurl);
			   } 
			   int w=ScreenSize.getwidthsize(context);
			   // One picture uses a single column at half the width; any other count, including
			   // zero, uses three columns across the full parent width.
			   if (list.size()==1) {
				   holder.ct_img.setNumColumns(1);
				   ViewGroup.LayoutParams layoutParams = holder.ct_img.getLayoutParams();
					layoutParams.width = w/2;
					holder.ct_img.setLayoutParams(layoutParams); 
			   }else {
				   holder.ct_img.setNumColumns(3);
				   ViewGroup.LayoutParams layoutParams = holder.ct_img.getLayoutParams();
					layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					holder.ct_img.setLayoutParams(layoutParams); 
			    }
			   // A new inner adapter over this row's own list is set on each successful parse, so
			   // a recycled grid does not show the previous item's pictures; after a JSONException
			   // the grid's adapter is cleared and it keeps only its earlier column setting.
			   imgshow imgshow = new imgshow(list);
			   holder.ct_img.setAdapter(imgshow); 
			   
		    } catch (JSONException e) {
			     e.printStackTrace();
			     holder.ct_img.setAdapter(null);
		    }  
		   
		   
		   // This listener captures this bind's holder and item, replacing the one from any
		   // earlier item shown in the recycled row.
		   holder.pj.setOnClickListener(new Onclicks(holder, data1)); 
		   holder.tx1.setText(data1.getNickname());
		   holder.tx2.setText(data1.getDate());
		   holder.tx3.setText(data1.getContents());
		   // This does the same as Onclicks: it opens Evaluation with the item stored under
		   // "Leave_user_data".
		   holder.tx3.setOnClickListener(new View.OnClickListener() {  
			private String SER_KEY ="Leave_user_data"; 
			@Override
			public void onClick(View arg0) { 
				Intent intent = new Intent();
				intent.setClass(context, Evaluation.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable(SER_KEY, data1);      //存入对象
				intent.putExtras(mBundle);
				AppTab.set(com.baidu.navisdk.R.anim.nsdk_anim_rg_down_out, com.baidu.navisdk.R.anim.nsdk_anim_rg_menu_enter);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		CircularImage faces;
		TextView tx1;
		TextView tx2;
		TextView tx3;
		GridView ct_img;
		LinearLayout pj;
	}
	
	/**
	 * 图片显示
	 */
	class imgshow extends BaseAdapter{
		private List<String>  imgdata;
		public imgshow(List<String> imgdata) {
			super();
			this.imgdata = imgdata;
		}
 
		@Override
		public int getCount() {
			return imgdata.size();
		}

		@Override
		public Object getItem(int position) {
			return imgdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final String bmdata = imgdata.get(position);
			ViewHolderImg holder;
			if (convertView == null) {
				holder = new ViewHolderImg();
				convertView = View.inflate(context, R.layout.showimg, null);
				final ImageView imgs = (ImageView) convertView.findViewById(R.id.addimgs);
				holder.sw_img = imgs;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderImg) convertView.getTag();
			}
			int w=ScreenSize.getwidthsize(context);
			int h=ScreenSize.gethighsize(context);
			 // A lone picture gets two fifths of the width and two fifths of the height, so it
			 // keeps the screen's proportions. With more pictures, each cell is a square of (width
			 // minus 80dp in pixels)/3; e.g. (1080-240)/3 = 280 when 80dp is 240px.
			 if (imgdata.size()==1) {
					int i = ScreenSize.px2dip(context, w)/2;
					int i1 = ScreenSize.px2dip(context, h)/2;
					ViewGroup.LayoutParams layoutParams = holder.sw_img.getLayoutParams();
					layoutParams.width = w*2/5;
					layoutParams.height = h*2/5;
					holder.sw_img.setLayoutParams(layoutParams);
				}else{
					int i = (w-ScreenSize.dip2px(context,80))/3;
					ViewGroup.LayoutParams layoutParams = holder.sw_img.getLayoutParams();
					layoutParams.width = i;
					layoutParams.height = i;
					holder.sw_img.setLayoutParams(layoutParams);
				}
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(holder.sw_img, bmdata);
			holder.sw_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				// Opening ShowImg ends with a cast of context to Activity so
				// overridePendingTransition(0,0) can turn off the transition animation, so the
				// adapter must be built with an Activity context.
				Intent intent = new Intent(context, ShowImg.class);
				// The cast holds because the only list given to imgshow is the ArrayList built in
				// getView. The full list is sent, with the tapped index as a string; e.g. the
				// third picture sends "2".
				intent.putExtra("imgurl",(Serializable)imgdata);
				intent.putExtra("position", ""+position);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(0,0); 
 				}
 			 });
			return convertView;
		}
	} 
	class ViewHolderImg{
		ImageView sw_img;
	}
        
	/**
	 * 点击事件
	 */
	class Onclicks implements View.OnClickListener {
		private ViewHolder holder;
		private Leavelist data;
		/**
		 * This is the same key the content-text listener uses, so both paths deliver the item to
		 * Evaluation the same way.
		 */
		private static final String SER_KEY ="Leave_user_data";
			public Onclicks( ViewHolder holder,Leavelist data) {
				this.holder = holder;
				this.data = data;
			}
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.setClass(context, Evaluation.class);
			Bundle mBundle = new Bundle();
			// putSerializable accepts the item only because Leavelist is Serializable.
			mBundle.putSerializable(SER_KEY, data);      //存入对象
			intent.putExtras(mBundle);
			AppTab.set(com.baidu.navisdk.R.anim.nsdk_anim_rg_down_out, com.baidu.navisdk.R.anim.nsdk_anim_rg_menu_enter);
			context.startActivity(intent);
		}
	}
}
