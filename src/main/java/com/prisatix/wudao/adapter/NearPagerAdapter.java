/*
 * Builds pager pages from registered fragment classes. addTab appends a class and its argument
 * bundle to two parallel lists and refreshes the pager. getItem then creates the fragment for a
 * position by class name, passing that bundle. Both lists only grow together, so each index names
 * one class and one bundle.
 */
package com.prisatix.wudao.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 滑动页的适配器: each page is a fragment of the class given to addTab, made on first use.
 */
public class NearPagerAdapter extends FragmentPagerAdapter {
	private final Context context;
	private final ArrayList<Class<? extends Fragment>> classes = new ArrayList<Class<? extends Fragment>>();
	private final ArrayList<Bundle> args = new ArrayList<Bundle>();

	public NearPagerAdapter(FragmentActivity activity) {
		super(activity.getSupportFragmentManager());
		this.context = activity;
	}

	public void addTab(Class<? extends Fragment> clss, Bundle bundle) {
		classes.add(clss);
		args.add(bundle);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return classes.size();
	}

	@Override
	public Fragment getItem(int position) {
		return Fragment.instantiate(context, classes.get(position).getName(), args.get(position));
	}
}
