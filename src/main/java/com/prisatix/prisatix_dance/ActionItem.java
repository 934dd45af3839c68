/*
 * Holds the title and drawable of one menu action, built from ready values or from resource ids
 * resolved through the given Context.
 */
package com.prisatix.prisatix_dance;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ActionItem {
	public Drawable mDrawable;
	public String mTitle;
	public ActionItem(Drawable drawable,String title) {
        this.mDrawable=drawable;
        this.mTitle=title;
	}
	public ActionItem(Context context,int titleId,int drawableId){
		// getText returns a CharSequence; the cast to String needs the resource to be plain text.
		this.mTitle=(String) context.getResources().getText(titleId);
		this.mDrawable=context.getResources().getDrawable(drawableId);
	}
	public ActionItem(Context context,String title,int drawableId){
		this.mTitle=title;
		this.mDrawable=context.getResources().getDrawable(drawableId);
	}
	
}
