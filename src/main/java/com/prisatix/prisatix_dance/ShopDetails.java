/*
 * Shows one shop's details as four fragment pages in a ViewPager, with four tab labels and a
 * sliding cursor underline. The launching Intent supplies the shop id, logo and name; the id goes
 * into a static field that getshopid returns. Tapping a label moves the pager. Selecting a page
 * recolours the labels and animates the cursor from the previous page's x position to the new one,
 * using currentindex as the shared state between calls. initview creates the adapter before
 * initviewpage fills it, and the share button opens a ShareSDK share dialog.
 */
package com.prisatix.prisatix_dance;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.prisatix.wudao.adapter.NearPagerAdapter;
import com.prisatix.prisatix_dance.utils.ScreenSize;
import com.prisatix.prisatix_dance.utils.SetHead;
import com.prisatix.prisatix_dance.utils.Staticdata;

import java.util.List;

public class ShopDetails extends FragmentActivity {
	protected static final int START_ONE = 0;
	private String url = Staticdata.SERVICESURL + "/json/shop/detail.aspx";
	private String goodsurl = Staticdata.SERVICESURL + "/json/product/list.aspx";
	private NearPagerAdapter nearPagerAdapter;
	@ViewInject(R.id.tx1)
	private TextView t1 = null;
	@ViewInject(R.id.tx2)
	private TextView t2 = null;
	@ViewInject(R.id.tx3)
	private TextView t3 = null;
	@ViewInject(R.id.tx4)
	private TextView t4 = null;
	private ImageView cursor;
	/**
	 * Stays 0 in this class, so animations leaving page 0 start at x 0.
	 */
	private int offset = 0;
	private List<View> views;
	private int bmpw;// 获取图片宽度
	/**
	 * Holds the previously selected page until onPageSelected has built its animation.
	 */
	private int currentindex = 0;// 获取当前页的编号
	/**
	 * Static, so it is shared by every instance and the last shop opened overwrites it.
	 */
	public static String id;
	  @ViewInject(R.id.shop_heads)
	    private RelativeLayout head=null;
	@ViewInject(R.id.shopimg)  
	    private ImageView shopimg=null;
	    @ViewInject(R.id.headname)
	    private TextView headname=null;
	    @ViewInject(R.id.pvr_user_pager)
	    private ViewPager mPager  = null;
   @OnClick(value={R.id.shop_fn,R.id.shop_fx})
	private void OnHeadClick(View v){
		switch (v.getId()) {
		case R.id.shop_fn:
			 finish();
			 overridePendingTransition(R.anim.push_right_ins, R.anim.push_right_outs);
			break;
		case R.id.shop_fx:
			showShare();
			break;

		}
   }
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	     requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shopdetails);
		ViewUtils.inject(this);
		initview();

	}

	private void initview() {
		nearPagerAdapter = new NearPagerAdapter(this);
		SetHead.sethead(this, head);
		Intent intent = getIntent();
		// Null when the launching Intent carries no "id" extra.
		id = intent.getStringExtra("id");
		String logo = intent.getStringExtra("logo");
		String name = intent.getStringExtra("name");
		headname.setText(name);
		BitmapUtils bitmapUtils=new BitmapUtils(this);
		bitmapUtils.display(shopimg, logo);
		initviewpage();

		InitTextView();// 初始化标题
		initImagerView();
	}

	/*
	 * 初始化标题
	 */
	private void InitTextView() {
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));
		t4.setOnClickListener(new MyOnClickListener(3));
	}
    
	private void initviewpage() {
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
		});

		// Tabs are added in order, so pages 0–3 match labels t1–t4 and the MyOnClickListener
		// indexes.
		nearPagerAdapter.addTab(ShorFragmentOne.class, null);
		nearPagerAdapter.addTab(ShopFragmentTwo.class, null);
		nearPagerAdapter.addTab(ShopFragmentThree.class, null);
		nearPagerAdapter.addTab(ShopFragmentFour.class, null);

		mPager.setAdapter(nearPagerAdapter);
		mPager.setCurrentItem(0);
		// This listener drives label recolouring and cursor movement on every page change.
		mPager.setOnPageChangeListener(new ViewPagerChangeListener());
	}
	
	/**
	 * 设置头部图片尺寸
	 */
	private void setheadimgsize() {
		// Sets the header image to the full screen width and a fifth of screen height; for
		// example, 1920 px tall gives 384 px.
		int w = ScreenSize.getwidthsize(this);
		int h = ScreenSize.gethighsize(this);
		ViewGroup.LayoutParams params = shopimg.getLayoutParams();
		params.width = w;
		params.height = h / 5;
		shopimg.setLayoutParams(params);
	}

	public void initImagerView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		int width = ScreenSize.getwidthsize(this);// 获取屏幕的分辨率
		int plus = ScreenSize.dip2px(this, 20);
		int H = ScreenSize.dip2px(this, 3);
		// 设置高分宽分
		ViewGroup.LayoutParams params = cursor.getLayoutParams();
		// The cursor is a quarter of the screen width less 20dp. For example, at 1080 px and 20dp
		// = 40 px it is 270 − 40 = 230 px wide and 3dp tall, and it is shifted right by the same
		// 20dp through the image matrix.
		params.width = width / 4 - plus;
		params.height = H;
		cursor.setLayoutParams(params);
		Matrix matrix = new Matrix();
		matrix.postTranslate(plus, 0);// 设置初始化坐标
		cursor.setImageMatrix(matrix);// 设置初始化的动画效果
	}

	/*
	 * 
	 * @param id 传回来的值
	 */
	public void setcolor(int id) {// 修改字体颜色
		// The label at index id gets R.color.head and the other three get R.color.tx; values
		// outside 0–3 leave every colour unchanged.
		if (id == 0) {
			t1.setTextColor(getResources().getColor(R.color.head));
			t2.setTextColor(getResources().getColor(R.color.tx));
			t3.setTextColor(getResources().getColor(R.color.tx));
			t4.setTextColor(getResources().getColor(R.color.tx));
		} else if (id == 1) {
			t1.setTextColor(getResources().getColor(R.color.tx));
			t2.setTextColor(getResources().getColor(R.color.head));
			t3.setTextColor(getResources().getColor(R.color.tx));
			t4.setTextColor(getResources().getColor(R.color.tx));
		} else if (id == 2) {
			t1.setTextColor(getResources().getColor(R.color.tx));
			t2.setTextColor(getResources().getColor(R.color.tx));
			t3.setTextColor(getResources().getColor(R.color.head));
			t4.setTextColor(getResources().getColor(R.color.tx));
		} else if (id == 3) {
			t1.setTextColor(getResources().getColor(R.color.tx));
			t2.setTextColor(getResources().getColor(R.color.tx));
			t3.setTextColor(getResources().getColor(R.color.tx));
			t4.setTextColor(getResources().getColor(R.color.head));
		}

	}

	public String getshopid() {
		return id;
	}

	/**
	 * 点击数字跳转的页面
	 * 
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int position) {
			// The index is fixed at construction; setCurrentItem then fires onPageSelected, which
			// updates colours and the cursor.
			index = position;
		}

		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	
		/**
		 * 动画切换的页面
		 * 
		 */
		public class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {

			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {

				int width = ScreenSize.getwidthsize(ShopDetails.this);// 获取屏幕的分辨率
				// Page x positions are multiples of a quarter width: at 1080 px they are 0, 270,
				// 540 and 810. Moving from page 0 to page 2 animates from offset 0 to 540.
				int w = width / 4;// 每组间的间隔
				int plus = ScreenSize.dip2px(ShopDetails.this, 10);
				int one = w;
				int two = w * 2;
				int three = w * 3;

				Animation anim = null;
				ShopDetails.this.setcolor(position);//改变字体颜色
				// The start point comes from currentindex (the old page) and the end point from
				// position (the new page).
				switch (position) {
				case 0: // 第一页
					if (currentindex == 1) { // 第二页
						anim = new TranslateAnimation(one, 0, 0, 0);
					} else if (currentindex == 2) { // 第三页
						anim = new TranslateAnimation(two, 0, 0, 0);
					} else if (currentindex == 3) { // 第四页
						anim = new TranslateAnimation(three, 0, 0, 0);
					}
					break;
				case 1:
					if (currentindex == 0) { // 第一页
						anim = new TranslateAnimation(offset, one, 0, 0);
					} else if (currentindex == 2) {// 第三页
						anim = new TranslateAnimation(two, one, 0, 0);
					} else if (currentindex == 3) {
						anim = new TranslateAnimation(three, one, 0, 0);
					}
					break;
				case 2:
					if (currentindex == 0) { // 第一页
						anim = new TranslateAnimation(offset, two, 0, 0);
					} else if (currentindex == 1) { // 第二页
						anim = new TranslateAnimation(one, two, 0, 0);
					} else if (currentindex == 3) { // 第四页
						anim = new TranslateAnimation(three, two, 0, 0);
					}
					break;
				case 3:
					if (currentindex == 0) { // 第一页
						anim = new TranslateAnimation(offset, three, 0, 0);
					} else if (currentindex == 1) { // 第二页
						anim = new TranslateAnimation(one, three, 0, 0);
					} else if (currentindex == 2) {// 第三页
						anim = new TranslateAnimation(two, three, 0, 0);
					}
					break;
				}

				// Updated after the animation is chosen, so the next change starts from this
				// page's position.
				currentindex = position;
				Log.e("-----------", "------" + currentindex + "===" + offset
						+ "--" + one + "--" + two + "--" + three);
				// Fill-after keeps the cursor at the end point once the 150 ms translation
				// finishes, rather than jumping back.
				anim.setFillAfter(true);// true图片停在动画结束位置
				anim.setDuration(150);// 设置动画时间
				cursor.startAnimation(anim);// 调用动画效果

			}
		}
	
	 @SuppressWarnings("deprecation")
	private void showShare() {
	    	// The SDK is initialised before the OnekeyShare is built. The same app page address is
	    	// used for the title link, text, WeChat url and site url, with a fixed comment string
	    	// and icon image.
	    	ShareSDK.initSDK(this);
	    	OnekeyShare oks = new OnekeyShare();
	    	//关闭sso授权
	    	oks.disableSSOWhenAuthorize();
	    	// 分享时Notification的图标和文字
	    	 oks.setNotification(R.drawable.icon, getString(R.string.app_name));
	    	// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
	    	 oks.setTitle(getString(R.string.share));
	    	// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
	    	 oks.setTitleUrl("http://www.appstore.example/app/appInfo.aspx?id=5663");
	    	// text是分享文本，所有平台都需要这个字段
	    	 oks.setText("http://www.appstore.example/app/appInfo.aspx?id=5663");
	    	// url仅在微信（包括好友和朋友圈）中使用
	    	 oks.setUrl("http://www.appstore.example/app/appInfo.aspx?id=5663");
	    	// comment是我对这条分享的评论，仅在人人网和QQ空间使用
	    	 oks.setComment("我是测试评论文本");
	    	// site是分享此内容的网站名称，仅在QQ空间使用
	    	  oks.setSite(getString(R.string.app_name));
	    	// siteUrl是分享此内容的网站地址，仅在QQ空间使用
	    	  oks.setSiteUrl("http://www.appstore.example/app/appInfo.aspx?id=5663");
	    	// imageUrl是图片的网络地址
	         oks.setImageUrl("http://appstore.example/Upload/APP/ICON/201503091735003986.png");
	    	// 启动分享GUI
	    	 oks.show(this);
	 }

}
