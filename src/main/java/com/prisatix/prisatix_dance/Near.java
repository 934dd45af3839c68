/*
 * Three-tab screen: a ViewPager of three fragments supplied by NearPagerAdapter, three labels that
 * jump to their tab, and a cursor image that slides under the selected label. initImagerView must
 * run before the pager gets its listener because it computes offset and bmpw, which the listener
 * uses to place the cursor; currentindex remembers the last page so each slide starts from the
 * right place.
 */
package com.prisatix.prisatix_dance;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.prisatix.wudao.adapter.NearPagerAdapter;
import com.prisatix.prisatix_dance.utils.SetHead;

public class Near extends FragmentActivity {
	@ViewInject(R.id.near_heads)
	private RelativeLayout head = null;
	@ViewInject(R.id.vPager)
	private ViewPager vPager = null;
	private NearPagerAdapter nearPagerAdapter;
	@ViewInject(R.id.text1)
	private TextView text1 = null;
	@ViewInject(R.id.text2)
	private TextView text2 = null;
	@ViewInject(R.id.text3)
	private TextView text3 = null;

	private ImageView cursor;
	/**
	 * Left margin that centres the cursor within one third of the screen width.
	 */
	private int offset;
	/**
	 * Page the cursor now sits under, used as the start point of the next slide.
	 */
	private int currentindex = 0;
	private int bmpw;

	@OnClick(R.id.near_fn)
	private void OnHeadClick(View v) {
		switch (v.getId()) {
		case R.id.near_fn:
			this.finish();
			this.overridePendingTransition(R.anim.push_right_ins,
					R.anim.push_right_outs);
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.near);
		ViewUtils.inject(this);
		initview();
	}

	private void initview() {
		SetHead.sethead(this, head);
		initImagerView();
		nearPagerAdapter = new NearPagerAdapter(this);
		initData();
		InsetClick();

	}

	private void InsetClick() {
		text1.setOnClickListener(new MyOnClickListener(0));
		text2.setOnClickListener(new MyOnClickListener(1));
		text3.setOnClickListener(new MyOnClickListener(2));
	}

	/**
	 * Each instance carries a fixed tab index and switches the pager to it.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			vPager.setCurrentItem(index);
		}
	};

	private void initData() {
		// setOnPageChangeListener replaces the previous listener, so only the
		// ViewPagerChangeListener set at the end of initData stays active.
		vPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});
		nearPagerAdapter.addTab(FragmentOne.class, null);
		nearPagerAdapter.addTab(FargmentTwo.class, null);
		nearPagerAdapter.addTab(FargmentThree.class, null);
		vPager.setAdapter(nearPagerAdapter);
		vPager.setCurrentItem(0);
		vPager.setOnPageChangeListener(new ViewPagerChangeListener());
	}

	public void initImagerView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		// The cursor width is taken from the bitmap width of drawable a.
		bmpw = BitmapFactory.decodeResource(getResources(), R.drawable.a)
				.getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// For example a 720px screen and a 60px bitmap give a third of 240 and offset (240-60)/2 =
		// 90.
		offset = (screenW / 3 - bmpw) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		System.out.println(offset + "位移");
		cursor.setImageMatrix(matrix);
	}

	class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			// one is the distance between neighbouring tab positions: with the numbers above
			// 90*2+60 = 240, so two = 480.
			int one = offset * 2 + bmpw;
			int two = one * 2;
			switch (position) {
			case 0:
				if (currentindex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currentindex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			case 1:
				if (currentindex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currentindex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				break;
			case 2:
				if (currentindex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currentindex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				break;
			}
			// Recorded before starting the animation so the next selection slides from this page.
			currentindex = position;
			// fillAfter keeps the cursor at the end position after the 150 ms slide.
			animation.setFillAfter(true);
			animation.setDuration(150);
			cursor.startAnimation(animation);
		}

	}

}
