/*
 * A base ListView adapter that holds a context, an inflater and a list, and routes getView to the
 * subclass's getItemView without passing the parent view.
 */
package com.solvivo.home.chat.manager.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：子类只需实现 getItemView。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<T> mValues;

	public BaseListAdapter(Context context, List<T> values) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mValues = values;
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return mValues == null ? 0 : mValues.size();
	}

	@Override
	public Object getItem(int position) {
		return mValues.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(convertView, position);
	}

	protected abstract View getItemView(View convertView, int position);

	/**
	 * 以新数据替换并刷新。
	 */
	public void update(List<T> values) {
		// Keeps the passed list itself, so later changes to it appear after the next
		// notifyDataSetChanged.
		mValues = values;
		notifyDataSetChanged();
	}
}
