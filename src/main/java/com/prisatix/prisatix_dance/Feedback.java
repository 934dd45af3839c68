/*
 * Shows the feedback screen without a window title, lets the back image finish the activity with a
 * right-slide animation, and sizes the input area from the screen width. onCreate must inflate the
 * layout and run ViewUtils.inject before initview, because the header and sizing steps use the
 * injected views.
 */
package com.prisatix.prisatix_dance;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.prisatix.prisatix_dance.utils.ScreenSize;
import com.prisatix.prisatix_dance.utils.SetHead;

/**
 * @Descript 用户意见反馈
 */

public class Feedback extends Activity {


    @ViewInject(R.id.fb_fn)
    private ImageView fn = null; //返回

    @ViewInject(R.id.fb_heads)
    private RelativeLayout heads = null;

    @ViewInject(R.id.ed_size)
    private LinearLayout ed_size = null;

    @OnClick(R.id.fb_fn)
    public void HeadOnClick(View view) {
        switch (view.getId()) {
            case R.id.fb_fn:
                finish();
                overridePendingTransition(R.anim.push_right_ins, R.anim.push_right_outs);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedback);
        ViewUtils.inject(this);
        initview();
    }

    private void initview() {
        SetHead.sethead(this, heads);
        inited();
    }

    private void inited() {
        int w = ScreenSize.getwidthsize(this);
        ViewGroup.LayoutParams lp = ed_size.getLayoutParams();
        // The height keeps a 250:480 ratio to the screen width, and multiplying before dividing
        // limits integer truncation; for example, width 720 gives 720*250/480 = 375.
        lp.height = w * 250 / 480;
        ed_size.setLayoutParams(lp);
    }
}
