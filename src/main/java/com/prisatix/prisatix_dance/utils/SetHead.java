/*
 * Sets a given view's height to one twelfth of ScreenSize.gethighsize, with integer division: 1920
 * gives 160 and 1000 gives 83. head must be a View whose layout params already exist.
 */
package com.prisatix.prisatix_dance.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 设置头部控件高度的方法
 */

public class SetHead {

    public static void sethead(Context context, Object head) {
        int h = ScreenSize.gethighsize(context);
        ViewGroup.LayoutParams layoutParams = ((View) head).getLayoutParams();// 取控件当前的布局参数
        layoutParams.height = h / 12;// 控件的高设成屏幕高度的1/12
        ((View) head).setLayoutParams(layoutParams);
    }
}
