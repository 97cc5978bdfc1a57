/*
 * Small transparent popup from the call_pop_10s layout, sized by the caller. It exposes its
 * countdown text view as tv_last_time for the caller to update. Unlike PopWin, it is not set
 * focusable.
 */
package com.solvivo.home.chat.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvevel.R;

/**
 * 声音PopupWindow
 */
public class PopWin_10s extends PopupWindow
{
    private View mMenuView;
	public TextView tv_last_time;
    public static ImageView im_left;
    public static ImageView im_right;
    public PopWin_10s(Activity context, View.OnClickListener itemsOnClick, int width,
	    int height)
    {
	super(context);
	LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	mMenuView = inflater.inflate(R.layout.call_pop_10s, null);
	// The field is bound to the view with id tv_last_5s, so callers write the remaining time
	// through tv_last_time.
	tv_last_time = (TextView) mMenuView.findViewById(R.id.tv_last_5s);
	// 设置弹出窗体的View
	this.setContentView(mMenuView);
	// 设置弹出窗体的宽
	this.setWidth(width);
	// 设置弹出窗体的高
	this.setHeight(height);
	// 设置弹出窗体动画效果
	this.setAnimationStyle(R.style.AnimBottom);
	// 实例化一个ColorDrawable颜色为透明
	ColorDrawable dw = new ColorDrawable(0x00000000);
	// 设置弹出窗体的背景
	this.setBackgroundDrawable(dw);
    }
}
