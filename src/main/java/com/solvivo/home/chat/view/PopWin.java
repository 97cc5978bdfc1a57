/*
 * Popup shown while a voice message is recorded, built from the call_pop layout on a transparent
 * background. Its image and hint views are kept in static fields. This lets the static show
 * methods switch between the recording, cancel-pending, too-short and timed-out states without a
 * reference to the window. A PopWin must be constructed before any of them is called, and each new
 * one replaces the views they act on.
 */
package com.solvivo.home.chat.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.voicerecord.VoiceEncoder;
import com.norvevel.R;

/**
 * 声音PopupWindow
 */
public class PopWin extends PopupWindow
{
    private View mMenuView;
    public static ImageView im_left;
    public static ImageView im_right;
    public static AnimationDrawable animationDrawable;
    public static TextView tv_tishi;
    public VoiceEncoder mVoiceEncoder;
    public PopWin(Activity context, View.OnClickListener itemsOnClick, int width,
	    int height)
    {
	super(context);
	LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	mMenuView = inflater.inflate(R.layout.call_pop, null);
	im_left = (ImageView) mMenuView.findViewById(R.id.iv_left);
	im_right = (ImageView) mMenuView.findViewById(R.id.iv_right);
	// The right image uses the record_anim drawable, which changVoice later reads back as an
	// AnimationDrawable.
	im_right.setImageResource(R.anim.record_anim);
	tv_tishi = (TextView) mMenuView.findViewById(R.id.tv_tishi);
	// 设置弹出窗体的View
	this.setContentView(mMenuView);
	// 设置弹出窗体的宽
	this.setWidth(width);
	// 设置弹出窗体的高
	this.setHeight(height);
	// 设置弹出窗体可获得焦点
	this.setFocusable(true);
	// 设置弹出窗体动画效果
	this.setAnimationStyle(R.style.AnimBottom);
	// 实例化一个ColorDrawable颜色为透明
	ColorDrawable dw = new ColorDrawable(0x00000000);
	// 设置弹出窗体的背景
	this.setBackgroundDrawable(dw);

    }

    /**
     * Stores im_right's current drawable in animationDrawable. It throws ClassCastException if
     * that drawable has been replaced by one that is not an AnimationDrawable.
     */
    static public void changVoice(int vd)
    {
	animationDrawable = (AnimationDrawable) im_right.getDrawable();

    }

    public void setVoiceEncoder(VoiceEncoder ve)
    {
	this.mVoiceEncoder = ve;
    }

    /**
     * The too-short and timed-out states share the error icon and differ only in text; only the
     * recording state shows the animated right image.
     */
    static public void showTooShort()
    {
	im_left.setBackgroundResource(R.drawable.res_time_err);
	im_right.setVisibility(View.GONE);
	tv_tishi.setText("录入时间过短");
    }
    
    static public void showRecording()
    {
	im_left.setBackgroundResource(R.drawable.pop_say);
	im_right.setVisibility(View.VISIBLE);
	tv_tishi.setText("手指上滑 取消发送");
    }
    
    static public void showCancelPending()
    {
	im_left.setBackgroundResource(R.drawable.say_cancle);
	im_right.setVisibility(View.GONE);
	tv_tishi.setText("松开手指 取消发送");
    }
    
    static public void showTimedOut()
    {
	im_left.setBackgroundResource(R.drawable.res_time_err);
	im_right.setVisibility(View.GONE);
	tv_tishi.setText("录入时间超时");
    }
}
