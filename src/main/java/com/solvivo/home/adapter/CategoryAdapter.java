/*
 * Shows the bottom menu's categories, each row with a name and an icon picked by the item's
 * isselect flag. A row is inflated only when no recycled view is given, and its views are cached
 * in a ViewHolder kept in the view tag. An int set through setcurrenticon decides whether the last
 * row shows a red dot, and each bind replays a short slide animation.
 */
package com.solvivo.home.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.home.model.Category;
import com.norvevel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 名称：CategoryAdapter（底部菜单界面适配器）
 */
public class CategoryAdapter extends HomeAdapter<Category> {

	/**
	 * The constructor replaces this with the caller's own list, so later edits to that list show
	 * after notifyDataSetChanged.
	 */
	private List<Category> mList = new ArrayList<Category>();
	int current = 0;
	private ColorStateList myColorStateList;

	public CategoryAdapter(Context context, List<Category> values) {
		super(context, values);
		mList = values;

		// Text colors for unselected rows. States are matched in order and the first match wins,
		// so a pressed row is green and an unfocused row is white.
		int[][] states = new int[][] {
				new int[] { android.R.attr.state_pressed },
				new int[] { -android.R.attr.state_focused },
				new int[] { android.R.attr.state_selected,
						android.R.attr.state_pressed }, };

		int[] colors = new int[] { 0XFF00FF00, Color.WHITE, Color.BLUE };
		// 创建ColorStateList对象
		myColorStateList = new ColorStateList(states, colors);
	}

	/**
	 * For example, with five categories and id 1, position 4 shows the dot, and any other id hides
	 * it. notifyDataSetChanged makes the rows rebind so the change appears.
	 */
	public void setcurrenticon(int id) {
		this.current = id;
		this.notifyDataSetChanged();
	}

	@Override
	protected View getItemView(View convertView, int position) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.category_item, null);
			holder = new ViewHolder();
			holder.tv_categoryName = (TextView) convertView
					.findViewById(R.id.category_name);
			holder.iv_categoryImage = (ImageView) convertView
					.findViewById(R.id.category_image);
			holder.icon_red = (ImageView) convertView
					.findViewById(R.id.icon_red);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Category mCategory = mList.get(position);
		holder.tv_categoryName.setText(mCategory.categoryName);

		if (mCategory.isselect) {
			holder.tv_categoryName.setTextColor(mContext.getResources()
					.getColor(R.color.selecttextcolor));
			holder.iv_categoryImage.setImageResource(mCategory.selectimageID);
		} else {
			holder.tv_categoryName.setTextColor(myColorStateList);
			holder.iv_categoryImage.setImageResource(mCategory.unselectimageID);
		}

		if (position == mList.size() - 1 && current == 1) {
			// 最后一项在 current 为 1 时显示红点图标
			holder.icon_red.setVisibility(View.VISIBLE);
		} else {
			holder.icon_red.setVisibility(View.GONE);
		}

		// The values are pixels, so the row slides from 0.1 to 1.0 px across. Fill-after keeps the
		// end offset, and recycled rows replay the slide too.
		Animation animatop = new TranslateAnimation(0.1f, 1.0f, 0f, 0f);
		animatop.setDuration(300);
		animatop.setFillAfter(true);
		convertView.startAnimation(animatop);

		return convertView;
	}

	public class ViewHolder {
		public TextView tv_categoryName;
		public ImageView iv_categoryImage;
		public ImageView icon_red;
	}

}
