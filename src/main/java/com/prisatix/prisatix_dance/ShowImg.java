/*
 * Full-screen image viewer. onCreate injects the annotated views and reads a list of image URLs
 * and a starting position from the launching intent. It builds one ImageView per URL, loaded
 * through BitmapUtils, and pages through them in a ViewPager. A counter text shows the current
 * page as a one-based index over the total, and tapping an image or the R.id.img view closes the
 * activity.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.prisatix.wudao.adapter.myviewpager;

import java.util.ArrayList;

public class ShowImg extends Activity {

	private myviewpager myviewpager;
	private ArrayList<View> views;
	private ArrayList<String> imgurl;
	private String position;
	private int currentItem = 0;
	@ViewInject(R.id.pvr_user_pager)
	private ViewPager viewpager = null;
	@ViewInject(R.id.tag)
	private TextView tag = null;

	/**
	 * xUtils wires this method to clicks on R.id.img when ViewUtils.inject runs in onCreate.
	 */
	@OnClick({ R.id.img })
	private void OnSmoothImageView(View v) {
		switch (v.getId()) {
		case R.id.img:
			finish();
			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showimg_activity);
		ViewUtils.inject(this);
		getdata();
	}

	private void getdata() {
		// The intent must carry "imgurl" as a serializable ArrayList of strings and "position" as
		// a string holding a zero-based index.
		imgurl = (ArrayList<String>) getIntent().getSerializableExtra("imgurl");
		position = getIntent().getStringExtra("position");
		initviewpage();
	}

	private void initviewpage() {
		views = new ArrayList<View>();
		ImageView iv;
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// Each image view gets its own click listener, so a tap anywhere on an image finishes the
		// activity.
		for (int i = 0; i < imgurl.size(); i++) {
			iv = new ImageView(this);
			iv.setLayoutParams(mParams);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			BitmapUtils bitmapUtils = new BitmapUtils(ShowImg.this);
			bitmapUtils.display(iv, imgurl.get(i));
			views.add(iv);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();

				}
			});

		}

		// position is zero-based, so "0" with three images shows "1/3", and setCurrentItem below
		// opens that same page.
		tag.setText((Integer.parseInt(position) + 1) + "/" + views.size());
		myviewpager = new myviewpager(views, ShowImg.this, imgurl);
		viewpager.setAdapter(myviewpager);
		viewpager.setOnPageChangeListener(new MyPageChangeListener());
		viewpager.setCurrentItem(Integer.parseInt(position));
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps the counter in step with swipes; selecting page index 2 of 5 shows "3/5".
			currentItem = arg0;
			tag.setText((arg0 + 1) + "/" + views.size());
		}

	}

}
