/*
 * Builds a full-width bottom sheet from the chat_video_bottom_pop layout, with an optional title,
 * one button per Item string and an optional cancel button that dismisses it. All item buttons
 * share the caller's itemsOnClick listener, which tells them apart by view id. A touch released
 * above the pop_layout panel dismisses the window. Everything is set up in the constructor, so the
 * caller only has to show it.
 */
package com.solvivo.home.chat.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.home.utils.StringUtils;
import com.norvevel.R;

/**
 * 底部弹出，包含多个Button的PopWindow
 * 
 */
public class BottomPopWindow extends PopupWindow {
	private Button btn_cancel;
	/**多个Item的Id将从这个Id开始，依加1的规则设置它们的ID*/
	public final static int ITEM_ID = 12345;
	private LinearLayout ll_items;
	private TextView tv_tittle;
	private View mMenuView;

	
	/**
	 * A null or empty tittle or cancelItem hides that view instead of showing blank text; Item may
	 * be null or empty, which leaves only the title and cancel button.
	 */
	public BottomPopWindow(Activity context, View.OnClickListener itemsOnClick,
			String tittle, String cancelItem, String... Item) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.chat_video_bottom_pop, null);
		tv_tittle = (TextView) mMenuView.findViewById(R.id.tv_tittle);
		btn_cancel = (Button)mMenuView.findViewById(R.id.btn_cancel);
		ll_items = (LinearLayout) mMenuView.findViewById(R.id.ll_items);
		
		if(!StringUtils.isNullOrEmpty(tittle))
			tv_tittle.setText(tittle);
		else
			tv_tittle.setVisibility(View.GONE);
		
		if(!StringUtils.isNullOrEmpty(cancelItem))
			btn_cancel.setText(cancelItem);
		else
			btn_cancel.setVisibility(View.GONE);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Item buttons get 20dp side and top margins, converted to pixels for this screen.
		lp.leftMargin = StringUtils.dip2px(context, 20);
		lp.rightMargin = StringUtils.dip2px(context, 20);
		lp.topMargin = StringUtils.dip2px(context, 20);
		/*第一个Item需要与Tittle由一段距离*/
		if (Item != null && Item.length > 0) {
			Button bt = new Button(context);
			bt.getPaint().setFakeBoldText(true);//加粗
			// Ids run upward from ITEM_ID by index, so three items get 12345, 12346 and 12347, and
			// a listener can recover the index as v.getId() - ITEM_ID.
			bt.setId(ITEM_ID);
			bt.setText(Item[0]);
			bt.setOnClickListener(itemsOnClick);
			bt.setBackgroundResource(R.drawable.btn_style_alert_dialog_button);
			ll_items.addView(bt, lp);
			
			//设置每个item之间的间隔
			lp.bottomMargin = StringUtils.dip2px(context, 5);
			// Items after the first reuse the same params, which now also carry a 5dp bottom
			// margin.
			for (int i = 1; i < Item.length; i++) {
				bt = new Button(context);
				bt.getPaint().setFakeBoldText(true);
				bt.setId(ITEM_ID+i);
				bt.setText(Item[i]);
				bt.setOnClickListener(itemsOnClick);
				bt.setBackgroundResource(R.drawable.btn_style_alert_dialog_button);
				ll_items.addView(bt, lp);
			}
		} 
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		//点击除下面布局以外的区域，退出布局
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// The top of pop_layout marks where the visible panel starts, so a release above it is
			// a tap on the dim backdrop and dismisses; returning true consumes every touch on the
			// root view.
			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
						
					}
				}
				return true;
			}
		});

	}

}
