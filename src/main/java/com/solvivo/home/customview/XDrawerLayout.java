package com.solvivo.home.customview;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * The support DrawerLayout under the name the layouts and screens use.
 */
public class XDrawerLayout extends DrawerLayout {

	public XDrawerLayout(Context context) {
		super(context);
	}

	public XDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
