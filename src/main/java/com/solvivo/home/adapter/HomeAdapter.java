/*
 * A generic list adapter for home screen lists that adds nothing to BaseListAdapter; subclasses
 * implement getItemView.
 */
package com.solvivo.home.adapter;

import android.content.Context;

import com.solvivo.home.chat.manager.tools.BaseListAdapter;

import java.util.List;

/**
 * 主界面列表适配器基类，同 BaseListAdapter。
 */
public abstract class HomeAdapter<T> extends BaseListAdapter<T> {

	public HomeAdapter(Context context, List<T> values) {
		super(context, values);
	}
}
