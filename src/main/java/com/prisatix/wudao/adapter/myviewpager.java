/*
 * Pages through a fixed list of ready-made views. Each page's key object is the view itself: it is
 * added to the container when the page is created and removed when it is destroyed. That is why
 * isViewFromObject can compare by identity.
 */
package com.prisatix.wudao.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 轮播图/图片浏览的适配器: one page per view in views.
 */
public class myviewpager extends PagerAdapter {
	private ArrayList<View> views;
	private Context context;
	private ArrayList<String> urls;

	public myviewpager(ArrayList<View> views, Context context, ArrayList<String> urls) {
		this.views = views;
		this.context = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view instance returns whenever a position is rebuilt. It can only be added
		// because destroyItem took it out of the container first.
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
