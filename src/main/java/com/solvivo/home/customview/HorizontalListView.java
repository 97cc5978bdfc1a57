package com.solvivo.home.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontally scrolling row. PhotoPreDetailsFragment declares fields of this type but does
 * not use them yet.
 */
public class HorizontalListView extends HorizontalScrollView {

	public HorizontalListView(Context context) {
		super(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
