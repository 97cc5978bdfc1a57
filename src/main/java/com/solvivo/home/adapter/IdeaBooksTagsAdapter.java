/*
 * Lists IdeabooksTag entries, one row per tag showing its name, with an image hidden for the entry
 * flagged as last. The row's background marks the chosen tag. setcurrenticon stores that tag's id
 * as a string and refreshes the rows, and getView compares each row's tagid against it. Views are
 * made once and reached again through a ViewHolder in the view tag.
 */
package com.solvivo.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.model.IdeabooksTag;
import com.norvevel.R;

import java.util.List;

public class IdeaBooksTagsAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	List<IdeabooksTag> ideabooksTag;
	/**
	 * This stays null until setcurrenticon runs, so no row is highlighted before then, as long as
	 * each tagid is non-null.
	 */
	private String current;

	public IdeaBooksTagsAdapter(Context ctxt, List<IdeabooksTag> dataSource) {
		super();
		context = ctxt;
		inflater = LayoutInflater.from(context); // 通过context生成inflater实例
		this.ideabooksTag = dataSource;
	}

	public int getCount() {
		return ideabooksTag != null ? ideabooksTag.size() : 0;
	}

	public Object getItem(int position) {
		return ideabooksTag.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setcurrenticon(String id) {
		this.current = id;
		this.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.ideabooks_tags_item, null);
			holder.test_tag = (TextView) convertView
					.findViewById(R.id.test_tag);
			holder.image_tag = (ImageView) convertView
					.findViewById(R.id.image_tag);
			holder.Relative_tag_item = (RelativeLayout) convertView
					.findViewById(R.id.Relative_tag_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		IdeabooksTag data=ideabooksTag.get(position);
		holder.test_tag.setText(data.tagname);
		// islast must not be null. Only the exact string "1" hides the image, so "0" or "true"
		// still show it.
		if (data.islast.equals("1")) {
			holder.image_tag.setVisibility(View.GONE);
		} else {
			holder.image_tag.setVisibility(View.VISIBLE);
		}

		// For example, after setcurrenticon("7"), only rows whose tagid is "7" get tag_ture_press.
		// Every other row is set back to tag_false_press, because a recycled view keeps its old
		// background.
		if (data.tagid.equals(current)) {
			holder.Relative_tag_item.setBackgroundResource(R.color.tag_ture_press);
		} else {
			holder.Relative_tag_item.setBackgroundResource(R.color.tag_false_press);
		}
		return convertView;
	}

	public class ViewHolder {
		public RelativeLayout Relative_tag_item;
		public ImageView image_tag;
		public TextView test_tag;
	}
}
